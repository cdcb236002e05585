/*
 * A Runnable that fires a native timer callback for a handler handle and timer index, and can be
 * disarmed with Destroy.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeTimerTask implements Runnable {
	private View mView;
	private long pTimerHandler;
	private int	iTimer;
	private long ms;
	public LJNativeTimerTask(View view, long pTimer, int iTmr, long ms) {
		mView = view;
		pTimerHandler = pTimer;
		iTimer = iTmr;
		this.ms = ms;
	}
	
	public void Destroy()
	{
		// Zeroing the handle turns later run calls into no-ops, so a task already posted still
		// runs but no longer reaches native code.
		pTimerHandler = 0;
	}


    public void run() {
    	if (pTimerHandler != 0) {
    		HdlTimer(pTimerHandler, iTimer);
    	}
    }    
	public native void HdlTimer(long pTimer, int iTmr);
	  static 
	    {
	     System.loadLibrary("native-activity");
	    } 
}
