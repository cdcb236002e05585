/*
 * Dismisses an alert dialog when one of its items is chosen, then reports the command ID mapped to
 * that item's index to native code.
 */
package com.midadex.library;

import android.content.DialogInterface;

public class LJNativeOnAlertDialogItemClickListener implements DialogInterface.OnClickListener {

  static {
    System.loadLibrary("native-activity");
  }

  private long pWindow;
  private Integer[] arIDs;

  public LJNativeOnAlertDialogItemClickListener(long pWindow, int iCount, Integer[] arIDs) {
    this.pWindow = pWindow;
    // Only the first iCount entries are copied, so the caller's array must hold at least that
    // many.
    this.arIDs   = new Integer[iCount];

    for (int i = 0; i < iCount; i++) {
      this.arIDs[i] = arIDs[i];
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
    {
	dialog.dismiss();
	nativeOnAlertDialogItemClick(pWindow, arIDs[which]);
    }

  public native boolean nativeOnAlertDialogItemClick(long pWindow, int iID);

}
