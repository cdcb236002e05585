/*
 * Tells native code that an item was clicked, sending only the window handle and ID, so which item
 * was clicked is not passed on.
 */
package com.midadex.library;

import android.view.View;
import android.widget.AdapterView;

public class LJNativeOnItemClickListener implements AdapterView.OnItemClickListener {

  static {
    System.loadLibrary("native-activity");
  }

  private long pWindow;
  private int  iID;

  public LJNativeOnItemClickListener(long pWindow, int iID) {
   this.pWindow = pWindow; 
   this.iID = iID;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    nativeOnItemClick(pWindow, iID);
  }

  public native void nativeOnItemClick(long pWindow, long iID);

}
