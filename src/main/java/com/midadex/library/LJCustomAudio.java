/*
 * A screen that lists audio from the media store in groups (buckets), lets the user open a bucket,
 * select buckets or files, and return the chosen URIs. iCurrentBucket sets the mode. While it is
 * BUCKET_NONE, the list shows one row per bucket; otherwise it shows the files of that bucket.
 * ImageAdapter takes its row count from BucketManager and binds rows through ViewHolder, and
 * ThumbGestureListener turns taps on a row's text into opening a bucket or toggling a selection.
 * Selections are cleared whenever the mode changes. The select button returns every selected URI,
 * each followed by a pipe, as the paths extra with RESULT_OK.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midadex.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class LJCustomAudio extends Activity 
{
	/**
	 * While iCurrentBucket holds this value, the list shows buckets rather than the files of one
	 * bucket.
	 */
	private static final int BUCKET_NONE = -1;
	
   	private BucketManager bucketManager;
   	private int iCurrentBucket;
   	private ImageAdapter imageAdapter;
   	
   	private Bitmap bmpVideo;
   	private Bitmap bmpNoThumbnail;
   	
   	/* Bucket => an album or category */
   	public boolean isBucketMode()
   	{
   		return (iCurrentBucket == BUCKET_NONE);
   	}
   	
   	public int getCurrentBucket()
   	{
   		return iCurrentBucket;
   	}
   	
   	public void setCurrentBucket(int bucket)
   	{
   		iCurrentBucket = bucket;
   	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio);
      
    	bmpVideo = ((BitmapDrawable)getResources().getDrawable(R.drawable.gallery_video_thumb)).getBitmap();
    	bmpNoThumbnail = ((BitmapDrawable)getResources().getDrawable(R.drawable.gallery_no_thumbnail)).getBitmap();
        
    	iCurrentBucket = BUCKET_NONE;
        
        bucketManager = new BucketManager();
        
        ListView imagegrid = findViewById(R.id.galleryImageGrid);

        // The adapter checks isBucketMode on every count and bind, so changing iCurrentBucket and
        // notifying is enough to switch what the list shows.
        imagegrid.setAdapter(imageAdapter = new ImageAdapter());
        
        Button b = findViewById(R.id.gallerySelectBtn);
        b.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	// One pipe-terminated URI for each selected file, taken from all buckets.
            	String paths = bucketManager.getSelectedUriList();
            	
            	// With nothing selected the list is empty and fails this check, so a warning
            	// appears and the screen stays open.
            	if (paths.length() < 2)
            	{
            		Toast msg = Toast.makeText(getApplicationContext(), R.string.L_LJCUSTOMGALLERYWarning, Toast.LENGTH_SHORT);
            		msg.show();
            		return;
            	}
            	
            	Intent returnIntent = new Intent();
            	returnIntent.putExtra("paths", paths);
            	setResult(RESULT_OK, returnIntent);    
            	
            	finish();
            }
        });
        
    }
    
    @Override
    public void onBackPressed()
    {
    	// if in image mode, change to bucket mode
    	resetData();
    	
    	// In bucket mode, back leaves the activity; inside a bucket, it returns to the bucket list
    	// and refreshes it.
    	if (isBucketMode())
    		super.onBackPressed();
    	else
    	{
    		setCurrentBucket(BUCKET_NONE);
    		resetData();
    		
            imageAdapter.notifyDataSetChanged();
    	}
    }
    
    public void resetData()
    {
    	bucketManager.unselectAll();
    }
    
    /**
     * A group of files with a whole-group selection flag alongside per-file flags; subclasses set
     * name and create files.
     */
    private abstract class MediaBucket
    {
    	public String name;
        public boolean bSelected;
        public ArrayList<MediaFile> files;
    	
    	public abstract String getTitle();
    	public abstract String getItemTitle(int iItem);
    	
        public void addItem(MediaFile item)
    	{
    		files.add(item);
    	}
    	
    	public int getCount()
    	{
    		return files.size();
    	}
    	
    	public MediaFile getItem(int i)
    	{
    		return files.get(i);
    	}
    	
    	/**
    	 * A selected bucket contributes every file; otherwise only files whose own flag is set are
    	 * included. Example: with the bucket flag set and three files, this yields three URIs,
    	 * each followed by a pipe.
    	 */
    	public String getSelectedUriList()
    	{
    		String ret = "";
    		
    		for (int i=0; i<files.size(); ++i)
    		{
    			if (bSelected || files.get(i).bSelected)
    				ret = ret + files.get(i).uri.toString() + "|"; 
    		}
    		
    		return ret;
    	}
    	
    	/**
    	 * Linear scan by id; returns null when no file matches.
    	 */
    	public MediaFile findById(int id)
    	{
    		for (int i=0; i < files.size(); ++i)
    		{
    			if ( files.get(i).id == id)
    				return files.get(i);
    		}
    		
    		return null;
    	}
    }
    
    private class MediaStoreAudio extends MediaBucket
    {
        private String bucketId;
        
        public MediaStoreAudio(String bucketId, String name)
    	{
        	this.bucketId = bucketId;
        	this.name = name;
        	files = new ArrayList<MediaFile>();
    	}

        public String getTitle()
        {
        	return name;
        }
        
        public String getItemTitle(int iItem)
        {
        	// These files have no titles, so item rows hide their text view.
        	return null;
        }
    }
    
    private class MediaFile
    {
    	public boolean bSelected;
    	public int id;
    	public Uri uri;
    	public String path;
    	
    	public MediaFile(int id, Uri uri, String path)
    	{
    		this.bSelected = false;
    		this.uri = uri;
    		this.path = path;
    		this.id = id;
    	}
    }

    private class BucketManager
    {
    	private ArrayList<MediaBucket> buckets;
    	
    	public BucketManager()
    	{
    		buckets = new ArrayList<MediaBucket>();
    		
    		// Buckets are filled once, when the manager is built in onCreate.
    		loadMediaStoreAudio();
    	}
    	
        private void loadMediaStoreAudio()
        {
        	HashMap<String, MediaStoreAudio> map = new HashMap<String, MediaStoreAudio>();
        	MediaStoreAudio audio;
        	
        	String [] proj={MediaStore.Audio.Media.DATA,
        			MediaStore.Audio.Media._ID,
        			MediaStore.Audio.Media.DISPLAY_NAME};

        	// Rows are sorted by _ID, and managedQuery leaves the cursor's lifecycle to the
        	// activity.
        	Cursor cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Audio.Media._ID);
        	int count = cursor.getCount();
        	int ixAudio_Id = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        	int ixAudio_Name = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
        	int ixAudio_Path = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        	// The cursor starts on the first row and is stepped count times with moveToNext.
        	cursor.moveToFirst();
 		 
        	for (int i = 0; i < count; i++) 
        	{
        		// Rows are grouped by their _ID column value. A bucket is created the first time a
        		// value appears and is named after that row's display name.
        		String bucketId = cursor.getString(ixAudio_Id);

        		if (map.containsKey(bucketId))
        			audio = map.get(bucketId);
        		else
        		{
        			String name = cursor.getString(ixAudio_Name);
           			audio = new MediaStoreAudio(bucketId, name);
           			map.put(bucketId, audio);
        		}

    			int id = cursor.getInt(ixAudio_Id);
    			// Content URI for this row, built from the external audio URI and the numeric id.
    			Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
    			String path = cursor.getString(ixAudio_Path);
    			audio.addItem(new MediaFile(id, uri, path));

    			cursor.moveToNext();
        	}
        	
        	// Buckets end up in HashMap iteration order, not in the query's sort order.
        	Collection<MediaStoreAudio> audios = map.values();
        	
        	for (MediaStoreAudio a : audios)
        	{
        		buckets.add(a);
        	}
        }

        public int getBucketCount()
        {
            return buckets.size();
        }
        
        public MediaBucket getBucket(int iBucket)
        {
        	return buckets.get(iBucket);
        }
        
    	public String getSelectedUriList()
    	{
    		String ret = "";
    		
    		for (int i=0; i<buckets.size(); ++i)
    		{
    			ret = ret + buckets.get(i).getSelectedUriList();
    		}
    	
    		return ret;
    	}
    	
    	/**
    	 * Clears both bucket and file flags; this runs on every mode change and on back.
    	 */
    	public void unselectAll()
    	{
    		for (int i=0; i<buckets.size(); ++i)
    		{
    			buckets.get(i).bSelected = false;
    			int iSize =  buckets.get(i).files.size(); 
    			
    			for (int j=0; j<iSize; ++j)
    			{
    				buckets.get(i).files.get(j).bSelected = false;
    			}
    		}
    	}
    	
    	public boolean toggleSelection(int iBucket)
    	{
    		buckets.get(iBucket).bSelected = !buckets.get(iBucket).bSelected;
    		return buckets.get(iBucket).bSelected;
    	}
    	
    	public boolean toggleSelection(int iBucket, int iItem)
    	{
    		boolean bRet = false;
    		
    		  // An item index past the end changes nothing and returns false.
    		  if (iItem < buckets.get(iBucket).files.size())
    			{
    				buckets.get(iBucket).files.get(iItem).bSelected = !buckets.get(iBucket).files.get(iItem).bSelected;
    				bRet = buckets.get(iBucket).files.get(iItem).bSelected;
    			}
    		  
    		  return bRet;
    	}
    	
    	public boolean isSelected(int iBucket)
    	{
    		return buckets.get(iBucket).bSelected;
    	}

    	public boolean isSelected(int iBucket, int iItem)
    	{
    		boolean bRet = false;
    		
  		  if (iItem < buckets.get(iBucket).files.size())
  		  {
  			  bRet = buckets.get(iBucket).files.get(iItem).bSelected;
  		  }
  		  
  		  return bRet;    		
    	}
    	
    	public String getBucketTitle(int iItem)
    	{
            return buckets.get(iItem).getTitle();
    	}

    	public String getItemTitle(int iBucket, int iItem)
    	{
            return buckets.get(iBucket).getItemTitle(iItem);
    	}

        public int getBucketSize(int iBucket)
        {
            return buckets.get(iBucket).getCount();
        }
        
        public String getBucketName(int iBucket)
        {
            return buckets.get(iBucket).name;
        }
        
        public Uri getUri(int iBucket, int iItem)
        {
        	Uri ret = null;
        	
        	// An item index past the end gives null; getPath below follows the same rule.
        	if (iItem < buckets.get(iBucket).files.size())
        	{
        		ret = buckets.get(iBucket).files.get(iItem).uri;
        	}
        	
        	return ret;
        }
        
        public String getPath(int iBucket, int iItem)
        {
        	String ret = null;
        	
        	if (iItem < buckets.get(iBucket).files.size())
        	{
        		ret = buckets.get(iBucket).files.get(iItem).path;
        	}
        	
        	return ret;
        }
    }
    
    /**
     * A confirmed single tap opens a bucket in bucket mode or toggles a file in item mode; a
     * double tap only opens a bucket.
     */
    private class ThumbGestureListener extends GestureDetector.SimpleOnGestureListener
    {
    	private GestureDetector gestureDetector;

    	private LJCustomAudio.ViewHolder activeItem;
    	
    	public ThumbGestureListener()
    	{
    		gestureDetector = new GestureDetector(getApplicationContext(), this);
            gestureDetector.setOnDoubleTapListener(this);
    	}
    	
        public boolean onTouch(View v, MotionEvent event)
        { 
        	// Remembers the touched row, because the tap callbacks receive only the event and need
        	// to know their target.
        	activeItem = (LJCustomAudio.ViewHolder)((View)v.getParent()).getTag();
            return gestureDetector.onTouchEvent(event);
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
			// Claiming the down event makes the detector report true, so the view keeps receiving
			// the gesture and taps can be recognised.
			return true;
        }        

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			if (activeItem == null)
			{
				return true;
			}
			
			if (isBucketMode())
			{
				resetData();
				setCurrentBucket(activeItem.iItem);
				imageAdapter.notifyDataSetChanged();
			}

			// Cleared after handling, so a callback with no new touch behind it does nothing.
			activeItem = null;
			
			return true;
		} 

        /**
         * Fires only after the double-tap timeout passes without a second tap, so a double tap
         * never also toggles.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
			if (activeItem == null)
			{
				return true;
			}
			
			if (isBucketMode())
			{
				resetData();
				setCurrentBucket(activeItem.iItem);
				imageAdapter.notifyDataSetChanged();
			}
			else
			{
				activeItem.toggleSelection();
			}

			activeItem = null;
			
			return true;
        }    	
    }

    private class ImageAdapter extends BaseAdapter 
    {
        private LayoutInflater mInflater;
        
        private ThumbGestureListener gestureListener;
        
        public ImageAdapter() 
        {
        	mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	gestureListener = new ThumbGestureListener();
        }
        
        public int getCount() 
        {
        	// Bucket mode counts buckets; otherwise the count is the number of files in the
        	// current bucket.
        	if (isBucketMode())
        	{
            	return bucketManager.getBucketCount();        		
        	}
        	else
        	{
            	return bucketManager.getBucketSize(getCurrentBucket());
        	}
        }
        
        public Object getItem(int position) 
        {
            // Rows are identified by their position alone.
            return position;
    }
    
        public long getItemId(int position) 
        {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	ViewHolder holder;
        	
        	if (convertView == null) 
        	{
        		convertView = mInflater.inflate(R.layout.audio_item, null);        		
        		holder = new ViewHolder(convertView, gestureListener); 
        	    convertView.setTag(holder);
        	    
        	}
        	else
        	{
        		holder = (ViewHolder)convertView.getTag();
        	}
        	
        	// Set returns false after binding new content, and only then is the checkbox refreshed
        	// from the manager.
        	boolean bSet = holder.Set(getCurrentBucket(), position);
        	
        	if (!bSet)
        	{
        		holder.setSetCheckStatus();
        	}
            
            return convertView;
        }
    }
    
    private class ViewHolder
    {
	    public CheckBox check;
	    public TextView textView;
	    
	    public int iBucket = BUCKET_NONE;
	    public int iItem = -1;
	    /**
	     * Starting unbound means the first Set call always binds, even for bucket BUCKET_NONE at a
	     * matching index.
	     */
	    public boolean bSet = false;
	    
	    public ThumbGestureListener gestureListener;
	    
	    public ViewHolder(View base, ThumbGestureListener listener)
	    {
		    check = base.findViewById(R.id.galleryItemCheckBox);
		    textView  = base.findViewById(R.id.galleryItemTextView);
		    gestureListener = listener;
		    // The text is a direct child of the row, whose tag is this holder.
		    textView.setOnTouchListener(new View.OnTouchListener()
		    {
			    @Override
			    public boolean onTouch(View v, MotionEvent event)
			    {
				    return gestureListener.onTouch(v, event);
			    }
		    });
	    }
	    
	    public boolean Set(int iBucket, int iItem)
	    {
	    	// returns true if this holder already shows the given item
	    	if ((this.iBucket == iBucket) && (this.iItem == iItem) && bSet)
	    		return true;
	    	
	    	bSet = true;
	    	
	    		this.iBucket = iBucket;
	    		this.iItem = iItem;
	    		
	    		check.setId(iItem);
	    		textView.setId(this.iItem);

	    		// display bucket title or item title if available

	    		if (isBucketMode())
	    		{
	    			textView.setVisibility(View.VISIBLE);
	    			// In bucket mode, iItem is a bucket index.
	    			textView.setText(bucketManager.getBucketTitle(this.iItem));
	    		}
	    		else
	    		{
	    			String path = bucketManager.getItemTitle(this.iBucket, this.iItem);

	    			if (path != null)
	    			{
		    			textView.setVisibility(View.VISIBLE);
		    			textView.setText(path);
	    			}
	    			else
	    			{
	    				textView.setVisibility(View.INVISIBLE);
	    			}
	    		}
	    	
			// The listener is reattached on each bind, and it finds its holder through the row
			// tag.
			check.setOnClickListener( new View.OnClickListener() 
			{  
				@Override
				public void onClick(View v) 
				{  
					ViewHolder holder = (ViewHolder)((View) v.getParent()).getTag();
					holder.toggleSelection();
				}  
			
			});
			
			return false;
	    }
	    
	    public void toggleSelection()
	    {
    		boolean bSelected;
    		
	    	if (isBucketMode())
	    	{
	        	// Rows are buckets here, so the row index is passed as the bucket index.
	        	bSelected = bucketManager.toggleSelection(iItem);
	    	}
	    	else
	    	{
	        	bSelected = bucketManager.toggleSelection(iBucket, iItem);
	    	}
	    	
	    	// The checkbox has already toggled itself on click; this sets it to the manager's
	    	// stored state so the two agree.
	    	check.setChecked(bSelected);
	    }
	    
	    public void setSetCheckStatus()
	    {
    		boolean bSelected;
    		
	    	if (isBucketMode())
	    	{
	        	bSelected = bucketManager.isSelected(iItem);
	    	}
	    	else
	    	{
	        	bSelected = bucketManager.isSelected(iBucket, iItem);
	    	}
	    	
	    	check.setChecked(bSelected);
	    }
    }
    
    static
    {
        System.loadLibrary("native-activity");
    }

}
