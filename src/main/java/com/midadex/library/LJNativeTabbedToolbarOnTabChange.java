/*
 * Signals native code for a tabbed toolbar whenever the checked radio button changes. It passes an
 * int window handle and the construction-time command id, not which button is checked.
 */
package com.midadex.library;

import android.widget.RadioGroup;

public class LJNativeTabbedToolbarOnTabChange implements RadioGroup.OnCheckedChangeListener {
	private final int INVALID_POSITION = -1;
	
	private int pWindow;
	private int iCommandID;

	public LJNativeTabbedToolbarOnTabChange(int window, int iCommand) {
		this.pWindow = window;
		iCommandID = iCommand;
	}
	 public void onCheckedChanged(RadioGroup group, int checkedId) {
		nativeTabbedToolbarOnTabChange(pWindow, iCommandID);
	 }
	 public native void nativeTabbedToolbarOnTabChange(int pWindow, int iCommand);
		  static 
		    {
		     System.loadLibrary("native-activity");
		    } 	
};
