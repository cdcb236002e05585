/*
 * Follows the disarmable pattern of LJNativeTimerTask for a handle not tied to a window. Run calls
 * native HdlTimer with the handle and timer index until Destroy sets the handle to 0.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeTimerTaskNonWindow implements Runnable
{
	private View mView;
	private long	pTimerHandlerNonWindow;
	private int		iTimer;
	private long	ms;
	
	public LJNativeTimerTaskNonWindow(View view, long pTimer, int iTmr, long ms)
	{
		mView = view;
		pTimerHandlerNonWindow = pTimer;
		iTimer = iTmr;
		this.ms = ms;
	}
	public void Destroy()
	{
		pTimerHandlerNonWindow = 0;
	}

	public void run()
	{
		// 0 marks a destroyed task, so this check keeps a cancelled task from calling native code.
		if (pTimerHandlerNonWindow != 0)
		{
			HdlTimer(pTimerHandlerNonWindow, iTimer);
		}
	}    
	
	public native void HdlTimer(long pTimer, int iTmr);
	
	static 
	{
		System.loadLibrary("native-activity");
	}
}
