/*
 * Holds index-aligned lists of images, labels, long data and group ids, and builds one vertical
 * image-over-label view per item for an AdapterView. Each item view carries its position as a tag,
 * and its touch listener passes that position with the event to a shared gesture listener. That
 * listener updates the shared selection index and reports taps, double taps and drag starts to
 * native code, using registered command ids and the window handle. The selected item is tinted
 * translucent blue. When selection is not persistent, or the selected item is tapped again, a
 * delayed task clears the tint and the selection.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LJImageSelectionListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount reads only this list's size, so labels, datas and groupIDs must keep the same
	 * length or getView and the getters can index past their end.
	 */
	private ArrayList<ImageResource> imageIDs;
	private ArrayList<String> labels;
	private ArrayList<Long> datas;
	private ArrayList<Integer> groupIDs;
	private int itemWidth;
	private int itemHeight;
	private int textViewHeight;
	/**
	 * -1 means nothing is selected. It is written by setSelected, by the gesture callbacks and by
	 * the delayed clear task in getView.
	 */
	private int iSelected;
	/**
	 * Handed back unchanged as the first argument of every native call.
	 */
	private long pWindow;
	private ListGestureListener gestureListener;
	/**
	 * Each command id starts at -1, and native calls are made only when the id is above 0, so 0 or
	 * any negative value also disables that event.
	 */
	private int iSelChangeCommandId;
	private int iItemClickCommandId;
	private int iDoubleTapCommandId;
	private int iBeginDragCommandId;
	private Handler handler;
	private boolean bIsPersistentSelection;
	/**
	 * Set when an already-selected item is tapped again, so getView schedules the highlight clear
	 * even when selection is persistent.
	 */
	private boolean bHighlightSelected;

	private static final int SELECTION_DELAY_MS = 300;
	private static final int DEFAULT_ITEM_WIDTH = 85;
	private static final int DEFAULT_ITEM_HEIGHT = 85;
	/**
	 * Also used, cast to int (12), as the initial label height in pixels.
	 */
	private static final float DEFAULT_TEXT_SIZE = 12;

	static {
		// Loads the library that provides the two native methods before any instance can call
		// them.
		System.loadLibrary("native-activity");
	}
	/**
	 * Either a drawable resource id or a bitmap. getView prefers the bitmap when it is non-null.
	 */
	private class ImageResource {
		public Integer id;
		public Bitmap bmp;

		public ImageResource(int id)
		{
			this.id = id;
		}

		public ImageResource(Bitmap bmp)
		{
			this.bmp = bmp;
			// Bitmap items report id 0, so getImage returns 0 for them rather than a resource id.
			this.id = 0;
		}
	}
	public LJImageSelectionListAdapter(Context c, long pWindow, boolean bIsPersistentSelection) 
	{
        context = c;
        imageIDs = new ArrayList<ImageResource>();
        labels = new ArrayList<String>();
        datas = new ArrayList<Long>();
        groupIDs = new ArrayList<Integer>();
        itemWidth = DEFAULT_ITEM_WIDTH;
        itemHeight = DEFAULT_ITEM_HEIGHT;
        textViewHeight = (int)DEFAULT_TEXT_SIZE;
        iSelected = -1;
        // ListGestureListener builds its GestureDetector from the context field, so the context
        // must be assigned before this line.
        gestureListener = new ListGestureListener();
        iSelChangeCommandId = -1;
        iItemClickCommandId = -1;
        iDoubleTapCommandId = -1;
        iBeginDragCommandId = -1;
        this.pWindow = pWindow;
        this.bIsPersistentSelection = bIsPersistentSelection;
        bHighlightSelected = false;
        // The no-argument Handler binds to the constructing thread's Looper, which then runs the
        // delayed highlight-clear tasks.
        handler = new Handler();
    }
	
	//Adds an image to this list. Returns the index of the new item.
	//iImageID: id of the image in the res drawable folder to be added
	//sLabel: text to accompany the image
	public int addItem(String sLabel, int iImageID, long data)
	{
		imageIDs.add(new ImageResource(iImageID));
        labels.add(sLabel);
        datas.add(data);
        // An item added without a group id is in group -1, so groupIDs stays aligned with items.
        if (groupIDs.size() < labels.size())
            groupIDs.add(-1);
        notifyDataSetChanged();
        // The new item is always last. For example, adding to a list of two items returns 2.
        return getCount()-1;
	}

	//Adds an image to this list. Returns the index of the new item.
	//bmp: image to be added
	//sLabel: text to accompany the image
	public int addItem(String sLabel, Bitmap bmp, long data)
	{
		imageIDs.add(new ImageResource(bmp));
		labels.add(sLabel);
		datas.add(data);
		if (groupIDs.size() < labels.size())
			groupIDs.add(-1);
		notifyDataSetChanged();
		return getCount()-1;
	}
	
	//See above
	//iGroupID: The group ID this item belongs to
	public int addItem(String sLabel, int iImageID, long data, int iGroupId)
	{
		// The group ID is appended before the item, so the overload below adds no -1 for it.
		groupIDs.add(iGroupId);
		return addItem(sLabel, iImageID, data);
	}
	
	//See above
	//iGroupID: The group ID this item belongs to
	public int addItem(String sLabel, Bitmap bmp, long data, int iGroupId)
	{
		groupIDs.add(iGroupId);
		return addItem(sLabel, bmp, data);
	}
	
	public void clear()
	{
		imageIDs.clear();
        labels.clear();
        datas.clear();
        groupIDs.clear();
		this.notifyDataSetChanged();
	}

	public void deleteItem(int iIndex) {
		// Out-of-range indexes are ignored. All four lists are shortened together to keep them
		// aligned.
		if (iIndex < 0 || iIndex >= getCount()) return;

		imageIDs.remove(iIndex);
		labels.remove(iIndex);
		datas.remove(iIndex);
		groupIDs.remove(iIndex);

		notifyDataSetChanged();
	}

	public void replaceImage(int iIndex, Bitmap bmp) {
		if (iIndex < 0 || iIndex >= imageIDs.size()) return;

		imageIDs.set(iIndex, new ImageResource(bmp));
		this.notifyDataSetChanged();
	}

	public boolean replaceText(int iIndex, String sText) {
		if (iIndex < 0 || iIndex >= labels.size()) return false;

		labels.set(iIndex, sText);
		this.notifyDataSetChanged();
		return true;
	}

	public int getImage(int iIndex) {
		// Returns -1 when the index is out of range and 0 for bitmap items.
		if (iIndex < 0 || iIndex >= imageIDs.size()) return -1;
		
		return imageIDs.get(iIndex).id;
	}
	
	/**
	 * Registers the command id sent to native code on selection change. A value of 0 or less
	 * leaves the event unreported.
	 */
	public void handleSelChange(int iCommandId) {
		iSelChangeCommandId = iCommandId;
	}
	
	public void handleItemClick(int iCommandId) {
		iItemClickCommandId = iCommandId;
	}
	
	public void handleDoubleTap(int iCommandId) {
		iDoubleTapCommandId = iCommandId;
	}
	
	public void handleBeginDrag(int iCommandId) {
		iBeginDragCommandId = iCommandId;
	}
	
	public long getItemData(int iID) {
		// An out-of-range index returns 0, which cannot be told apart from stored data of 0.
		if (iID < 0 || iID >= datas.size()) return 0;
		return datas.get(iID);
	}
	
	public void setItemData(int iID, long iData) {
		if (iID < 0 || iID >= datas.size()) return;
		datas.set(iID, iData);
	}

	/**
	 * A width or height of 0 or less falls back to 85. The size is applied only to views created
	 * afterwards, because recycled views keep their ImageView layout.
	 */
	public void setItemSize(int iWidth, int iHeight) {
		if (iWidth > 0)
			itemWidth = iWidth;
		else
			itemWidth = DEFAULT_ITEM_WIDTH;
		if (iHeight > 0)
			itemHeight = iHeight;
		else
			itemHeight = DEFAULT_ITEM_HEIGHT;
	}

	public void setTextViewHeight(int iHeight) {
		// Not validated, and applied only to newly created item views.
		textViewHeight = iHeight;
	}

	public void setSelected(int iIndex)
	{
		// An out-of-range index clears the selection. For example, setSelected(5) on three items
		// stores -1 and reports -1 to native code.
		if (iIndex < 0 || iIndex >= getCount())
			iIndex = -1;
		if (iSelected != iIndex) {
			iSelected = iIndex;
			this.notifyDataSetChanged();
		}
		// Native code is notified even when the selection did not change.
		if (iSelChangeCommandId > 0)
			nativeOnSelectionChange(pWindow, iSelChangeCommandId, iSelected);
	}

	public void setSelected(String sItem)
	{
		// Matches the first item with an equal label. Unlike the int overload, it never notifies
		// native code and always refreshes the views.
		int iIndex = labels.indexOf(sItem);
		if (iIndex < 0 || iIndex >= getCount())
			iSelected = -1;
		else
			iSelected = iIndex;
		this.notifyDataSetChanged();
	}

	@Override
    public int getCount() 
	{
        return imageIDs.size();
    }

    public Object getItem(int iPosition) 
    {
        // The position itself serves as the item, boxed as an Integer.
        return iPosition;
    }

    public long getItemId(int iPosition) 
    {
        return iPosition;
    }

	public int getItemId(String sItem)
	{
		// Returns the position of the first item whose label equals sItem, or -1 when none
		// matches.
		int iItemID = labels.indexOf(sItem);
		if (iItemID < 0 || iItemID >= getCount())
			return -1;
		else
			return iItemID;
	}
    public int getSelected()
    {
    	return iSelected;
    }

	public String getSelectedString()
	{
		return getString(iSelected);
	}

	public String getString(int iID)
	{
		// An out-of-range index yields an empty string rather than null.
		if (iID < 0 || iID >= getCount())
			return new String();

		return labels.get(iID);
	}
   
    public int getGroupID(int iIndex)
    {
    	if (iIndex < 0 || iIndex >= getCount())
    		return -1;
    	else
    		return groupIDs.get(iIndex);
    }

	public int getGroupID(String sItem)
	{
		// An unknown label gives indexOf -1, which the range check turns into -1.
		return getGroupID(labels.indexOf(sItem));
	}

	public boolean isPersistentSelection()
	{
		return bIsPersistentSelection;
	}
    
    // create a new item view (image and label) for each item referenced by the Adapter
    public View getView(int iPosition, View convertView, ViewGroup parent) 
    {
    	LinearLayout linViewToReturn;
    	
    	if (convertView == null) {  // if it's not recycled, initialize some attributes
    		linViewToReturn = new LinearLayout(context);
    		// Stacks the image above the label.
    		linViewToReturn.setOrientation(LinearLayout.VERTICAL);
    		linViewToReturn.setGravity(Gravity.CENTER);
    		linViewToReturn.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
    		
   			ImageView iv = new ImageView(context);
   			iv.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
   			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
   			// The ids 0 and 1 let a recycled view find its image and label children through
   			// findViewById below.
   			iv.setId(0);
   			linViewToReturn.addView(iv);
   			
   			TextView textView = new TextView(context);
   			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, textViewHeight));
   			textView.setTextSize(DEFAULT_TEXT_SIZE);
   			textView.setGravity(Gravity.CENTER_HORIZONTAL);
   			textView.setMinWidth(0);
   			textView.setId(1);
   			linViewToReturn.addView(textView);
   			
   			//Adding the gesture handler. 
   			linViewToReturn.setOnTouchListener( new View.OnTouchListener() {
   				
   				public boolean onTouch(View v, MotionEvent event) {
                  	
                  //Tag has the current item index associated with it.
              	  Integer mCurrentItem = (Integer) v.getTag();
              	  // The tag is set during binding before the view is returned, so it holds this
              	  // view's current position when a touch arrives.
              	  return gestureListener.onTouch(mCurrentItem, event);
              	  
                }
            });
   			
   			
		}
    	else {  // just use the view we already have
        	linViewToReturn = (LinearLayout) convertView;
        }
    	
    	ImageView imageView = linViewToReturn.findViewById(0);
    	ImageResource resource = imageIDs.get(iPosition);
    	// Bitmap items take precedence. Otherwise the stored drawable resource id is loaded.
    	if (resource.bmp != null)
            imageView.setImageBitmap(resource.bmp);
        else
    	    imageView.setImageResource(resource.id);

    	TextView textView = linViewToReturn.findViewById(1);
        textView.setText(labels.get(iPosition));

	    //Set the item index (needed for finding this item on a gesture).
	    linViewToReturn.setTag(iPosition);

    	// Add highlight if it is selected
    	if (iPosition == iSelected)
    	{
    		//Blue
    		imageView.setColorFilter(0x7f5050ff);
    		// The same translucent blue is applied as an image tint and as the row background.
    		linViewToReturn.setBackgroundColor(0x7f5050ff);

    		// A non-persistent selection, or a re-tap of the selected item, is shown only briefly.
    		// After 300 ms the task clears the tint and background directly and resets iSelected
    		// to -1 without refreshing the adapter.
    		if (!bIsPersistentSelection || bHighlightSelected)
    		{
				// The anonymous Runnable needs an effectively final reference to the layout.
				final LinearLayout layoutClearBackground = linViewToReturn;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						imageView.clearColorFilter();
						layoutClearBackground.setBackgroundDrawable(null);
						bHighlightSelected = false;
						iSelected = -1;
					}
				}, SELECTION_DELAY_MS);
			}
    	}
    	else
    	{
    		// Recycled views may still carry the highlight from the position they showed before,
    		// so the highlight is cleared explicitly.
    		imageView.clearColorFilter();
    		linViewToReturn.setBackgroundDrawable(null);
    	}

    	return linViewToReturn;
    }
    
    
    /**
     * Turns raw touches on item views into tap, double-tap, scroll and long-press callbacks
     * through one GestureDetector, which also receives double-tap events.
     */
    private class ListGestureListener extends GestureDetector.SimpleOnGestureListener  {
    	
		private GestureDetector gestureDetector;
    	private int iLastItemIndex;
    	private int iCurrentItemIndex;
    	
    	public ListGestureListener() {
    		gestureDetector = new GestureDetector(context, this);
    		gestureDetector.setOnDoubleTapListener(this);
    		iLastItemIndex = -1;
    		iCurrentItemIndex = -1;
    	}
    	
    	public boolean onTouch(int iItemIndex, MotionEvent e) {
    		
    		// The index is recorded before the event goes to the detector, so onDown can capture
    		// the item that the gesture started on.
    		iLastItemIndex = iItemIndex; 
    		
    		//Heads up- we are returning the output of gestureDetector.  
    		return gestureDetector.onTouchEvent(e);
    	}
    	
    	public boolean onDown(MotionEvent e) {

        	// Latches the item for the whole gesture. The later callbacks act on
        	// iCurrentItemIndex, not on whatever view the finger is over.
        	iCurrentItemIndex = iLastItemIndex;
        	
        	//Return TRUE once you find events you can handle.
        	return true;
    	}
    	
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	    		
        	//Skip if they tap an empty part of the list
    		if (iCurrentItemIndex < 0)
    			return true;

    		// Tapping the selected item again sets the flag, so the refresh below schedules the
    		// highlight clear.
    		if (iSelected == iCurrentItemIndex)
    			bHighlightSelected = true;
    		SelectCurrentItem();
    		LJImageSelectionListAdapter.this.notifyDataSetChanged();

           	// Both the click and the selection-change ids are sent through nativeOnTouchEvent with
           	// the same index, click first.
           	if (iItemClickCommandId > 0)
        		nativeOnTouchEvent(pWindow, iItemClickCommandId, iCurrentItemIndex);

    		if (iSelChangeCommandId > 0)
    			nativeOnTouchEvent(pWindow, iSelChangeCommandId, iCurrentItemIndex);

    		// Resetting the index makes any later callback in the same gesture return early until
    		// the next onDown.
    		iCurrentItemIndex = -1;

       	    return true;
        }
        
        public boolean onDoubleTap(MotionEvent e) {
        	
        	//Skip if they tap an empty part of the list
    		if (iCurrentItemIndex < 0)
    			return true;
    				    		
    		if (iSelected == iCurrentItemIndex)
    			bHighlightSelected = true;
    		SelectCurrentItem();
    		LJImageSelectionListAdapter.this.notifyDataSetChanged();

    		if (iDoubleTapCommandId > 0)
    			nativeOnTouchEvent(pWindow, iDoubleTapCommandId, iCurrentItemIndex);

    		if (iSelChangeCommandId > 0)
    			nativeOnTouchEvent(pWindow, iSelChangeCommandId, iCurrentItemIndex);

    		iCurrentItemIndex = -1;

       	    return true;
        }
        
    	/**
    	 * Only the first scroll callback of a gesture reports a drag start, because the index is
    	 * reset afterwards. No refresh is done, so the selection is not redrawn here.
    	 */
    	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	
        	//Skip if they tap an empty part of the list
    		if (iCurrentItemIndex < 0)
    			return true;
    		
    		SelectCurrentItem();

    		if (iBeginDragCommandId > 0)
    			nativeOnTouchEvent(pWindow, iBeginDragCommandId, iCurrentItemIndex);

    		iCurrentItemIndex = -1;

       	    return true;
        }
    	
    	/**
    	 * Selects the item and reports a drag start with the same command id used for scrolling.
    	 */
    	public void onLongPress(MotionEvent event) {
        	
        	//Skip if they tap an empty part of the list
    		if (iCurrentItemIndex < 0)
    			return;
    		
    		SelectCurrentItem();

    		if (iBeginDragCommandId > 0)
    			nativeOnTouchEvent(pWindow, iBeginDragCommandId, iCurrentItemIndex);

    		iCurrentItemIndex = -1;
       	    
        }
    	
    	/**
    	 * Copies the latched index into the adapter's selection. A negative latched index leaves
    	 * the selection unchanged.
    	 */
    	public void SelectCurrentItem() {
    		
    		if (iCurrentItemIndex < 0)
    			return;
    		
    		if (iSelected != iCurrentItemIndex)
				iSelected = iCurrentItemIndex;
    	}
    }
    
    
    /**
     * Receives the window handle, the registered command id and the affected item's position.
     */
    private native void nativeOnTouchEvent(long pWindow, int iCommandId, int iDataPosition);
	private native void nativeOnSelectionChange(long pWindow, int iCommandId, int iDataPosition);
}
