/*
 * Forwards list item clicks to native code with the window handle, the command ID given at
 * construction and the raw adapter position, with no offset applied.
 */
package com.midadex.library;

import android.view.View;
import android.widget.AdapterView;

public class LJNativeISLOnItemClickListener implements AdapterView.OnItemClickListener {

  static {
    System.loadLibrary("native-activity");
  }

  private long pWindow;
  private int  iCommandID;

  public LJNativeISLOnItemClickListener(int pWindow, int iCommandID) {
    this.pWindow    = pWindow;
    this.iCommandID = iCommandID;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    nativeOnItemClick(pWindow, iCommandID, position);
  }

  public native void nativeOnItemClick(long pWindow, int iCommandID, int position);

}
