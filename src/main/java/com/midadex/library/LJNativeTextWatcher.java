/*
 * Notifies native code when text content changes, in one of two modes chosen by
 * setNotifyAfterTextChanged. By default each onTextChanged fires the native callback at once. In
 * delayed mode, afterTextChanged restarts a timer so the callback fires only after edits pause for
 * uDelayMs.
 */
package com.midadex.library;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;
import java.util.TimerTask;

public class LJNativeTextWatcher implements TextWatcher
{
	private long pWindow;
	private int iID;
	private boolean bNotifyAfterTextChanged = false;
	
	
	public LJNativeTextWatcher(long window, int iID)
	{
		this.pWindow = window;
		this.iID = iID;
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}
	
	private Timer timer = new Timer();
	private long uDelayMs = 1000;
	
	public void onTextChanged( CharSequence s, int start, int before, int count)
	{
		if (bNotifyAfterTextChanged) return;
		nativeOnTextChanged(pWindow, iID);
	}

	public void afterTextChanged(Editable editable)
	{
		if (!bNotifyAfterTextChanged) return;
		// A cancelled Timer cannot schedule again, so a new one is built each time. With the
		// default 1000 ms, edits at 0, 400 and 900 ms give one native call at about 1900 ms.
		timer.cancel();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
            	// Runs on the Timer's own background thread, not the UI thread.
            	nativeOnTextChanged(pWindow, iID);
            }
        };
        timer.schedule(timerTask, uDelayMs);
	}
	
	public void setNotifyAfterTextChanged(boolean bNotifyAfterTextChanged)
	{
		this.bNotifyAfterTextChanged = bNotifyAfterTextChanged;
	}
	
	public void setNotifyAfterTextChangedDelay(long uDelayMs)
	{
		this.uDelayMs = uDelayMs;
	}
	
	public native void nativeOnTextChanged(long pWindow, int iID);
	
	static 
	{
		System.loadLibrary("native-activity");
	}
}
