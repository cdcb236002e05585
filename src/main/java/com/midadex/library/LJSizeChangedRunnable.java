/*
 * Packages a native window handle with new and old x and y values as a Runnable; run passes all
 * five unchanged to the native HdlSizeChanged.
 */
package com.midadex.library;

public class LJSizeChangedRunnable implements Runnable {
    private long lWindow;
    int xNew;
    int yNew;
    int xOld;
    int yOld;
    public LJSizeChangedRunnable(long lWind, int xNew, int yNew, int xOld, int yOld) {
        this.lWindow = lWind;
        this.xNew = xNew;
        this.yNew = yNew;
        this.xOld = xOld;
        this.yOld = yOld;
    }

    @Override
    public void run() {
        HdlSizeChanged(lWindow, xNew, yNew, xOld, yOld);
    }

    static {
        // The native library loads at class initialisation, before any run can reach the native
        // method.
        System.loadLibrary("native-activity");
    }
    public native void HdlSizeChanged(long lWindow, int xNew, int yNew, int xOld, int yOld);
}
