/*
 * Reports long presses found by a GestureDetector to native code as the window handle, a command
 * id and the press position in view coordinates.
 */
package com.midadex.library;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class LJOnControlGestureListener extends GestureDetector.SimpleOnGestureListener {
	private long pWindow = 0;
	private int iCmdLongPress = 0;
	private Handler handler;

	public LJOnControlGestureListener(long window) {
		this.pWindow = window;
		handler = new Handler();
	}

	public void SetLongPressCommand(int iCmd) {
		iCmdLongPress = iCmd;
	}
	
	/**
	 * After this, onLongPress stops calling native code.
	 */
	public void Destroy() {
		pWindow = 0;
	}
	
    @Override
    public void onLongPress(MotionEvent e) {
   	 	 // A cleared window or a command id still at its 0 default suppresses the event, so
   	 	 // SetLongPressCommand needs a non-zero id first.
   	 	 if (pWindow == 0) return;
   	 	 if (iCmdLongPress == 0) return;
    	 nativeOnLongPress(pWindow, iCmdLongPress, e.getX(), e.getY());
     }
	  public native void nativeOnLongPress(long pWindow, int iCmdLongPres, float fx, float fy);
	  static 
	    {
	     System.loadLibrary("native-activity");
	    } 	
}
