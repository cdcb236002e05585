/*
 * Forwards a tab button click to native code with an int window handle and the command id fixed at
 * construction.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeTabbedToolbarOnTabButtonClicked implements View.OnClickListener {
	private int pWindow;
	private int iCommandID;

	public LJNativeTabbedToolbarOnTabButtonClicked(int window, int iCommand) {
		this.pWindow = window;
		iCommandID = iCommand;
	}
	 public void onClick(View view) {
		 // The flag is true only while the native call below runs, so a click delivered again
		 // before that call returns is dropped rather than nested.
		 if (isTouchHandlerActive)
		 {
			 // debounce the input
			return;
		 }
		 isTouchHandlerActive = true;
		 nativeTabbedToolbarOnTabButtonClicked(pWindow, iCommandID);
		 isTouchHandlerActive = false;
	 }
	 public boolean isTouchHandlerActive;
	 public native void nativeTabbedToolbarOnTabButtonClicked(int pWindow, int iCommand);
		  static 
		    {
		     System.loadLibrary("native-activity");
		    } 	
};
