/*
 * A Runnable with no state; running it calls native code once to refresh the purchases GUI.
 */
package com.midadex.library;

public class LJPurchasesGUIUpdateRunnable implements Runnable {

    static {
        System.loadLibrary("native-activity");
    }

    public LJPurchasesGUIUpdateRunnable () {
    }

    @Override
    public void run() {
        nativePurchasesGUIUpdate();
    }

    public native void nativePurchasesGUIUpdate();
}
