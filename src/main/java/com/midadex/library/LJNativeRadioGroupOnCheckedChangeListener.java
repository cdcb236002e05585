/*
 * Tells native code that the checked radio button in a group changed. It sends only the window
 * handle and the command id fixed at construction, not the checked button's id.
 */
package com.midadex.library;

import android.widget.RadioGroup;

public class LJNativeRadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
	private final int INVALID_POSITION = -1;
	
	private long pWindow;
	private int iCommandID;

	public LJNativeRadioGroupOnCheckedChangeListener(long window, int iCommand) {
		this.pWindow = window;
		iCommandID = iCommand;
	}
	 public void onCheckedChanged(RadioGroup group, int checkedId) {
		nativeRadioGroupOnCheckedChange(pWindow, iCommandID);
        
	 }
	 public native void nativeRadioGroupOnCheckedChange(long pWindow, int iCommand);
		  static 
		    {
		     System.loadLibrary("native-activity");
		    } 	
};
