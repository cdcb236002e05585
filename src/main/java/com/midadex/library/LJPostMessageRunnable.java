/*
 * A Runnable that carries a native view pointer, a message id and two long data values. When run,
 * it delivers them unchanged to native code as an inter-window message.
 */
package com.midadex.library;

public class LJPostMessageRunnable implements Runnable {
    
    private long lView;
    private int iMessageId;
    private long Data1;
    private long Data2;

    static {
        System.loadLibrary( "native-activity" );
    }
    
    public LJPostMessageRunnable(long lView, int iMessageId, long Data1, long Data2) {
        this.lView = lView;
        this.iMessageId = iMessageId;
        this.Data1 = Data1;
        this.Data2 = Data2;
    }

    @Override
    public void run() {
        HdlInterWinMessage(lView, iMessageId, Data1, Data2);
    }

    /**
     * Each argument is exactly the value captured at construction.
     */
    public native void HdlInterWinMessage(long lView, int iMessageId, long Data1, long Data2);
}
