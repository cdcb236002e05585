/*
 * Passes each touch event on a view to native code with the view, a window handle and an id. The
 * native result is returned, so native code decides whether the event is consumed.
 */
package com.midadex.library;

import android.view.MotionEvent;
import android.view.View;

public class LJNativeViewOnTouchListener implements View.OnTouchListener
{
	private long pWindow;
	private int iID;

	public LJNativeViewOnTouchListener(long window, int iID)
	{
		this.pWindow = window;
		this.iID = iID;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{		
		return nativeOnTouch(view, pWindow, iID, event);
	}

	public native boolean nativeOnTouch(View view, long pWindow, int iID, MotionEvent event);
	
	static
	{
		System.loadLibrary("native-activity");
	}
};
