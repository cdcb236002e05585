/*
 * Throws LJModalLoopInterruptException out of the dispatching looper for any message it handles.
 */
package com.midadex.library;

import android.os.Handler;
import android.os.Message;

class LJDialogExcHandler extends Handler
{
	@Override public void handleMessage(Message message) 
	{        
		throw new LJModalLoopInterruptException();
	}
}
