/*
 * Forwards dialog cancellation to native code with the window pointer until Destroy zeroes it,
 * after which cancels are dropped.
 */
package com.midadex.library;

import android.content.DialogInterface;

public class LJNativeDialogOnCancelListener implements DialogInterface.OnCancelListener{
    static {
        System.loadLibrary("native-activity");
    }

    public LJNativeDialogOnCancelListener(long pWindow)
    {
        this.pWindow = pWindow;
    }

    public void Destroy()
    {
        pWindow = 0;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(pWindow!=0)
            nativeOnCancel(dialog,pWindow);
    }

    public native void nativeOnCancel(DialogInterface dialog, long pWindow);

    private long pWindow;
}
