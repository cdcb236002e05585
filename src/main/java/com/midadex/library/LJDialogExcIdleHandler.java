/*
 * Posts interrupt messages to an LJDialogExcHandler, either after a delay in milliseconds or
 * whenever its message queue goes idle; Clear drops any pending ones.
 */
package com.midadex.library;

import android.os.Message;
import android.os.MessageQueue;

class LJDialogExcIdleHandler implements MessageQueue.IdleHandler 
{
	public LJDialogExcIdleHandler() {
		
		// The handler binds to the looper of the thread that constructs this object.
		handler = new LJDialogExcHandler();
	}
	
	void SendInterruptMessageDelayed(int iTime) {

		Message message = handler.obtainMessage();

		handler.sendMessageDelayed(message, iTime);
		
	}
	
	void Clear() {

		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean queueIdle() {
		
		Message message = handler.obtainMessage();
		
		handler.sendMessage(message);
		
		// Returning true keeps this idle handler registered, so each idle period posts another
		// message.
		return true;
	}
	
	private	LJDialogExcHandler		handler;
}
