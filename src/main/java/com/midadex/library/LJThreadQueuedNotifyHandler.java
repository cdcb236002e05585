/*
 * A Handler that ignores message contents and, for each message, passes its stored native handle
 * to nativeHandleMessage on the handler's thread.
 */
package com.midadex.library;

import android.os.Handler;
import android.os.Message;

public class LJThreadQueuedNotifyHandler extends Handler {

    private long jlThreadQueuedNotify=0;

    public LJThreadQueuedNotifyHandler(long ThreadQNotify) {
        jlThreadQueuedNotify = ThreadQNotify;
    }

    /**
     * Clears the handle, so messages handled afterwards pass 0 to native code.
     */
    public void Destroy() { jlThreadQueuedNotify = 0;}

    @Override
    public void handleMessage(Message msg)
    {
        nativeHandleMessage(jlThreadQueuedNotify);
    }

    static {
        System.loadLibrary("native-activity");
    }
    public native void nativeHandleMessage(long nThreadQueueNotify);
}
