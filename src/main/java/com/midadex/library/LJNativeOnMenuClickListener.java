/*
 * Forwards each click on a menu view to native code together with the window handle and ID fixed
 * at construction.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeOnMenuClickListener implements View.OnClickListener {

  static {
    System.loadLibrary("native-activity");
  }

  private long pWindow;
  private int  iID;

  public LJNativeOnMenuClickListener(long pWindow, int iID) {
    this.pWindow = pWindow;
    this.iID     = iID;
  }

  @Override
  public void onClick(View view) {
    nativeOnMenuClick(view, pWindow, iID);
  }

  public native void nativeOnMenuClick (View v, long pWindow, int iID);

}
