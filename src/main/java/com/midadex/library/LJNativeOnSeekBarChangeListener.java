/*
 * Relays seek bar events for one window to native code, with separate command ids for progress
 * changes and for the end of a drag.
 */
package com.midadex.library;

import android.widget.SeekBar;

public class LJNativeOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	private long pWindow;
	private int iCommandOnChange;
	private int iCommandOnEnd;
	public LJNativeOnSeekBarChangeListener(long window) {
		this.pWindow = window;
		iCommandOnChange = -1;
		iCommandOnEnd = -1;
	}
	public void setCommandOnChange(int iCommand) {
		iCommandOnChange = iCommand;
	}
	public void setCommandOnEnd(int iCommand) {
		iCommandOnEnd = iCommand;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// A command id left at its -1 default disables that event, and programmatic changes
		// (fromUser false) are skipped, so only user drags report progress.
		if (iCommandOnChange < 0) return;
		if (!fromUser) return;
		nativeOnSeekBarChange(pWindow, iCommandOnChange, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (iCommandOnEnd < 0) return;
		// The end-of-drag event sends 0 in place of the final progress.
		nativeOnSeekBarChange(pWindow, iCommandOnEnd, 0);
	}
	public native void nativeOnSeekBarChange(long pWindow, int iCommand, int progress);
	  static 
	    {
	     System.loadLibrary("native-activity");
	    } 	
};
