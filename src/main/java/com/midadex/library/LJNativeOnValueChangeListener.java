/*
 * Reports number picker value changes to native code as a window handle plus a fixed id, without
 * the old or new value.
 */
package com.midadex.library;

import android.widget.NumberPicker;

public class LJNativeOnValueChangeListener implements NumberPicker.OnValueChangeListener {
	private long pWindow;
	private int iID;
	public LJNativeOnValueChangeListener(long window, int iID) { 
		pWindow = window;
		this.iID = iID;
	}
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Skips the native call when LJUtility.isDialogPtrValid rejects this picker and window
		// pair.
		if (!LJUtility.isDialogPtrValid(picker, pWindow))
		{
			return;
		}
		nativeOnValueChange(pWindow, iID);

	}
	public native void nativeOnValueChange(long pWindow, int iID);
	  static 
	    {
	     System.loadLibrary("native-activity");
	    } 
}
