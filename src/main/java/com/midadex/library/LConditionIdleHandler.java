/*
 * Idle hook that asks native code whether the condition with the id from SetCheckId has stopped;
 * when it has, it sends one message to LJDialogExcHandler and unregisters itself by returning
 * false.
 */
package com.midadex.library;

import android.os.Message;
import android.os.MessageQueue;

class LConditionIdleHandler implements MessageQueue.IdleHandler {

    private LJDialogExcHandler handler;
    private long Id;

    LConditionIdleHandler() {
        handler = new LJDialogExcHandler();
        Id = 0;
    }

    void SetCheckId(long Id) {
        this.Id = Id;
    }

    @Override
    public boolean queueIdle() {

        boolean isStop = nativeConditionStop(this.Id);

        if (isStop) {
            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
        }

        return !isStop;
    }

    public native boolean nativeConditionStop(long id);

    static {
        System.loadLibrary("native-activity");
    }
}
