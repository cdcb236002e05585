/*
 * Passes alert dialog button clicks and checkbox changes to native code along with the pointer
 * values given at construction. Destroy zeroes the modal loop pointer, after which clicks are
 * ignored; checkbox changes are still forwarded with the alert box pointer.
 */
package com.midadex.library;

import android.content.DialogInterface;
import android.widget.CompoundButton;

public class LJNativeAlertDialogOnClickListener implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
    static {
        // Loaded when the class is first initialized, so the native methods below can be bound.
        System.loadLibrary("native-activity");
    }

    public LJNativeAlertDialogOnClickListener(long pModalLoop, long pReturnValue, int iButtonID, long pAlertBox) {
        this.pModalLoop = pModalLoop;
        this.pReturnValue = pReturnValue;
        this.iButtonID = iButtonID;
        this.pAlertBox = pAlertBox;
    }

    public void Destroy() {
        pModalLoop = 0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (pModalLoop != 0) {
            nativeAlertDialogOnClick(dialog, pModalLoop, pReturnValue, iButtonID);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The state is read from the button itself and kept in bChecked before it is forwarded.
        bChecked = buttonView.isChecked();
        nativeCheckboxOnCheckedChange(pAlertBox, bChecked);
    }

    public native void nativeAlertDialogOnClick(DialogInterface dialog, long pModalLoop, long pReturnValue, int iButtonID);

    public native void nativeCheckboxOnCheckedChange(long pAlertBox, boolean bChecked);

    private long pModalLoop;
    private long pReturnValue;
    private int iButtonID;
    private long pAlertBox;
    private boolean bChecked;
}
