/*
 * Forwards each click on the attached view to native code, passing the view together with the
 * window handle and ID fixed at construction.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeDisclosureTriangleOnClickListener implements View.OnClickListener {

  static {
    System.loadLibrary("native-activity");
  }

  private long pWindow;
  private int iID;

  public LJNativeDisclosureTriangleOnClickListener(long pWindow, int iID) {
    this.pWindow = pWindow;
    this.iID     = iID;
  }

  @Override
  public void onClick (View v) {
    nativeOnClick(v, pWindow, iID);
  }

  public native void nativeOnClick (View v, long pWindow, int iID);

}
