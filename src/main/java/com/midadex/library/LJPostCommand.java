/*
 * A Runnable that holds a native view pointer and two ints, and passes them unchanged to native
 * code when it runs.
 */
package com.midadex.library;

public class LJPostCommand implements Runnable {
    
    private long lView;
    private int Data1;
    private int Data2;

    static {
        System.loadLibrary( "native-activity" );
    }
    
    public LJPostCommand(long lView, int Data1, int Data2) {
        this.lView = lView;
        this.Data1 = Data1;
        this.Data2 = Data2;
    }

    @Override
    public void run() {
        HdlPostCommand(lView, Data1, Data2);
    }

    /**
     * Receives the values captured at construction.
     */
    public native void HdlPostCommand(long lView, int Data1, int Data2);
}
