/*
 * Forwards view scroll changes to native code, tagging each with the window handle and a command
 * id that stays -1 until setCommandId is called.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeOnScrollChangeListener {
	private long pWindow;
	private int iCommandId;
	public void setCommandId(int i) {iCommandId = i;}
	public LJNativeOnScrollChangeListener(long window) {
		pWindow = window;
		iCommandId = -1;
	}
	
    public void onScrollChange(View v, int scrollX, int scrollY,
    		 int oldScrollX, int old_scrollY) {
		// The new and old offsets are passed through unfiltered, with whatever command id is
		// current.
		nativeOnScrollChange(pWindow, iCommandId, scrollX, scrollY, oldScrollX, old_scrollY);
    }
	public native void nativeOnScrollChange(long pWindow,int iCommandId,int scrollX,int scrollY,int oldScrollX,int oldScrollY);
	  static 
	    {
	     System.loadLibrary("native-activity");
	    } 	
};
