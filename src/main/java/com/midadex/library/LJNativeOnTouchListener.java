/*
 * Hands each touch event on a view to native code with a drag-source handle. The native boolean is
 * returned as the consumed flag, so native code decides whether the view keeps getting the
 * gesture.
 */
package com.midadex.library;

import android.view.MotionEvent;
import android.view.View;

public class LJNativeOnTouchListener implements View.OnTouchListener {
	private long pDragSource;
	
	public LJNativeOnTouchListener(long pSource) {
		pDragSource = pSource;
	}
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return nativeOnTouch(pDragSource, view, motionEvent);
	}
	public native boolean nativeOnTouch(long pDragSource, View view, MotionEvent motionEvent);
	  static 
	    {
	     System.loadLibrary("native-activity");
	    } 		
};
