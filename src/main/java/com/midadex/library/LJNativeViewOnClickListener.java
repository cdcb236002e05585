/*
 * Forwards clicks on a view to native code along with the view itself, a window handle and an id.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeViewOnClickListener implements View.OnClickListener
{
	private long pWindow;
	private int iID;

	public LJNativeViewOnClickListener(long window, int iID)
	{
		this.pWindow = window;
		this.iID = iID;
	}

	@Override
	public void onClick(View view)
	{
		// isTouchHandlerActive is true only during the native call, so a click arriving while it
		// runs returns early. The field is public, so other code can also set it to block clicks.
		if (isTouchHandlerActive)
		{
			// debounce the input
			return;
		}
		isTouchHandlerActive = true;
		nativeOnClick(view, pWindow, iID);
		isTouchHandlerActive = false;
	}
	public boolean isTouchHandlerActive;
	public native void nativeOnClick(View view, long pWindow, int iID);
	
	static
	{
		System.loadLibrary("native-activity");
	}
};
