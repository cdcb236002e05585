/*
 * A Handler that sends every message it handles to native code, together with the native pointer
 * captured at construction.
 */
package com.midadex.library;

import android.os.Handler;
import android.os.Message;

public class LJQueuedNotifyDataHandler extends Handler {
    
    private long jlThreadQueuedNotify;

    @Override
    public void handleMessage(Message msg) {
        // Runs on the handler's looper thread.
        nativeHandleMessage(jlThreadQueuedNotify, msg);
    }
    
    static {
        System.loadLibrary( "native-activity" );
    }
    
    public LJQueuedNotifyDataHandler(long jlThreadQueuedNotify) {
        this.jlThreadQueuedNotify = jlThreadQueuedNotify;
    }
    
    public void Destroy() {
        // Later messages are still forwarded, but with a zero pointer.
        jlThreadQueuedNotify = 0;
    }

    public native void nativeHandleMessage(long jlThreadQueuedNotify, Object msg);
}
