/*
 * Notifies native code for a window each time the selected tab changes; the tab id is dropped and
 * only the window handle is sent.
 */
package com.midadex.library;

import android.widget.TabHost;

public class LJNativeOnTabChangeListener implements TabHost.OnTabChangeListener {
	private long pWindow;
	public LJNativeOnTabChangeListener(long window) {
		this.pWindow = window;
	}
    public void onTabChanged(String tabId) {
		nativeOnTabChangeListener(pWindow);
    }
	public native void nativeOnTabChangeListener(long pWindow);
	  static 
	    {
	     System.loadLibrary("native-activity");
	    } 	
};
