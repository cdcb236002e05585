/*
 * A Runnable that calls the native timer handler with the handler and window handles captured at
 * construction, each time it is run.
 */
package com.midadex.library;

public class LJNativeTimerCallbackTask implements Runnable {
	private long pTimerHandler;
	private long lWindow;
	private long ms;
	public LJNativeTimerCallbackTask(long pTimerHandler, long lWindow, long ms) {
		this.pTimerHandler = pTimerHandler;
		this.lWindow = lWindow;
		this.ms = ms;
	}

    public void run() {
    		HdlTimer(pTimerHandler, lWindow);
    }    
	public native void HdlTimer(long pTimerHandler, long lWindow);
	  static 
	    {
	     System.loadLibrary("native-activity");
	    } 
}
