/*
 * Reports focus gain and loss of a view to native code and switches the soft keyboard mode for
 * text fields. The controller ID sent depends on the direction of the change, and the setters can
 * replace it later. A value of -1 for either direction suppresses the native call for that
 * direction.
 */
package com.midadex.library;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class LJNativeFocusChangeListener implements View.OnFocusChangeListener {

  static {
    System.loadLibrary("native-activity");
  }

  private Activity activity;

  private long pWindow;
  private int iFocusID;
  private int iLostFocusID;

  public LJNativeFocusChangeListener(Activity activity, long pWindow, int iFocusID, int iLostFocusID) {
    this.activity    = activity;
    this.pWindow     = pWindow;
    this.iFocusID    = iFocusID;
    this.iLostFocusID = iLostFocusID;
  }


  public void setFocusID(int iFocusID) {
    this.iFocusID = iFocusID;
  }

  public void setLostFocusID(int iLostFocusID) {
    this.iLostFocusID = iLostFocusID;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // A zero window handle skips only the native report; the keyboard mode below is still
    // switched.
    if (pWindow != 0) {
      int iController = hasFocus ? iFocusID : iLostFocusID;
      if (iController != -1)
        nativeFocusChangeListener(pWindow, iController);
    }

    if (v instanceof EditText) {
      if (hasFocus)
        activity.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      else
        activity.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

  }

  public native void nativeFocusChangeListener (long pWindow, int iID);

}
