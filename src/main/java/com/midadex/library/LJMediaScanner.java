/*
 * Runs a media scan over files found on the storage drives. Create collects the drives and builds
 * a FilePickerThread and a MediaScannerProxy that share one concurrent queue, then binds the proxy
 * to a MediaScannerConnection. Start launches the picker thread and posts two delayed messages to
 * the main-thread handler: START_SCANNER asks the proxy to scan its next path, and UPDATE_ACTIVITY
 * runs Update. Update re-posts itself every 80 ms until the work is finished, then flags the
 * activity to finish, refreshes the UI one last time and calls Destroy. Create must succeed before
 * Start is called.
 */
package com.midadex.library;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/// Model class, encapsulates the main program logic, wraps MediaScanner and FilePicker facilities.
final class LJMediaScanner
{
	/// Setups MediaScanner
	boolean Create(LJMediaScannerActivity parentActivity)
	{
		// Reset before the early return so IsActivityToFinish reads false even when Create fails.
		bFinishActivity = false;
		
		storageDevices = new StorageDevices();
		GetStorageDevices().CollectStorageDevices();
		// Fails when no drive is found or none is mounted; activity, thread, handler and proxy
		// then stay null, which Destroy tolerates because it null-checks each of them.
		if (GetStorageDevices().GetDrives().length == 0 || !GetStorageDevices().IsAnyStorageMounted())
		{
			return false;
		}
		activity = parentActivity; 
		
		// The picker thread and the proxy both receive this same queue, and neither keeps a
		// reference to this class.
		ConcurrentLinkedQueue<FilePickerResult> filePickerOutputQueue = new ConcurrentLinkedQueue<FilePickerResult>();
		
		filePickerThread = new FilePickerThread(GetStorageDevices(), filePickerOutputQueue);
		handler = new MyHandler();
		mediaScannerProxy = new MediaScannerProxy(handler, filePickerOutputQueue);
		// The proxy is both the connection's client and the holder of the connection, so the two
		// refer to each other.
		GetMediaScannerProxy().SetMediaScanner(new MediaScannerConnection(activity, GetMediaScannerProxy()));		
		
		return true;
	}
	
	/// Releases allocated resources.
	void Destroy()
	{
		if (activity != null)
		{	
			activity = null;
		}
		if (GetMediaScannerProxy() != null)
		{
			GetMediaScannerProxy().Stop();
			mediaScannerProxy = null;
		}
		if (handler != null)
		{
			// Dropping pending UPDATE_ACTIVITY and START_SCANNER messages keeps them from running
			// against the fields nulled here.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (GetFilePickerThread() != null)
		{
			// Interrupt then join blocks the caller until the picker thread exits; an
			// InterruptedException is swallowed and the reference is dropped anyway.
			GetFilePickerThread().interrupt();
			try
			{
				GetFilePickerThread().join();
			}
			catch (InterruptedException e)
			{	
			}
			filePickerThread = null;
		}
	}
	    
	void Start()
	{
		// A Thread can be started only once, so Start may run only once after each successful
		// Create.
		GetFilePickerThread().start();
	    
	    //	Post delayed message to trigger the start of the scanning process.
		handler.sendEmptyMessageDelayed(MyHandler.START_SCANNER, Constants.tDataUpdateInterval);

	    // The first UI update (80 ms) comes before the scanner starts (200 ms).
	    handler.sendEmptyMessageDelayed(MyHandler.UPDATE_ACTIVITY, Constants.tActivityUpdateInterval);
	}
	
	StorageDevices GetStorageDevices()
	{
		return storageDevices;				
	}
	
	FilePickerThread GetFilePickerThread()
	{
		return filePickerThread;
	}
	
	MediaScannerProxy GetMediaScannerProxy()
	{
		return mediaScannerProxy;
	}
	
	boolean IsActivityToFinish()
	{
		return bFinishActivity;
	}
	
		// Constant values, configure the behavior of the app.
	static final class Constants
	{
			// Time period between two consecutive file search updates (on background) 
			// in milliseconds.
		static final long tDataUpdateInterval = 200;
		
			//	Time period between two consecutive activity (UI or COs ones) updates 
			//	in milliseconds. 
		static final long tActivityUpdateInterval = 80;
		
		static final File mainStorageFile = new File("/storage");
		static final File emulatedStorageFile = new File("/storage/emulated");
		
			// Tweak for MediaScannerConnection.startScan method.
		static final long tUiBlockTimeout = 30;
		
		static final long tMediaScannerUnresponsiveTimeout = 10 * 1000;
		
		private Constants(){};		
	}
	
	private void Update()
	{
		if (IsActivityToFinish())
		{	
			return;
		}
		GetMediaScannerProxy().Update();
		GetStorageDevices().UpdateMountedState();
		
		// While unfinished, refresh the UI and re-post, which forms the periodic loop; when
		// finished, the flag is set before UpdateUI so the activity shows its finished state, and
		// nothing is re-posted.
		if (!IsFinished())
		{
			activity.UpdateUI(); 
			handler.sendEmptyMessageDelayed(MyHandler.UPDATE_ACTIVITY, Constants.tActivityUpdateInterval);
		}
		else
		{
			bFinishActivity = true;
			activity.UpdateUI();
			Destroy();
		}
	}
	
	private void StartScanning()
	{
		// The proxy is null if Destroy ran before the delayed START_SCANNER message arrived.
		if (GetMediaScannerProxy() != null && !IsActivityToFinish())
		{
			GetMediaScannerProxy().ScanNextPath();
		}
	}
	
	private boolean IsFinished()
	/// Signals if work is finished.
	{
		// Since && binds tighter than ||, this is finished when the flag is set, or when the proxy
		// waits for data and the picker thread has terminated, or when no storage is mounted at
		// all.
		return (IsActivityToFinish() || 
				GetMediaScannerProxy().GetState() == MediaScannerProxy.State.WAIT_DATA && 
				GetFilePickerThread().getState() == Thread.State.TERMINATED)
				|| !GetStorageDevices().IsAnyStorageMounted();
	}
	
	/**
	 * Non-static inner handler created on the thread that calls Create, so both messages run on
	 * that thread's looper and can reach the model's private methods.
	 */
	final class MyHandler extends Handler
	{
		static final int UPDATE_ACTIVITY = 1;
		static final int START_SCANNER = 2;
		
		@Override
	    public void handleMessage(Message msg) 
		{
			switch(msg.what) 
		    {
			    case UPDATE_ACTIVITY:
			    {
			     	Update();
			    	break;
			    }
			    case START_SCANNER:
			    {
			    	StartScanning();
			    	break;
			    }
		    }
	    }
	}

	private LJMediaScannerActivity activity;
	private FilePickerThread filePickerThread;
	private MediaScannerProxy mediaScannerProxy;
	private MyHandler handler;
	private StorageDevices storageDevices;
	private boolean bFinishActivity;
}
