/*
 * Keeps the list adapter's current selection in step with the widget, then notifies native code of
 * the change with the view, window handle and ID.
 */
package com.midadex.library;

import android.view.View;
import android.widget.AdapterView;

public class LJNativeListViewOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

  static {
    System.loadLibrary("native-activity");
  }

  private long pWindow;
  private int  iID;

  public LJNativeListViewOnItemSelectedListener(long pWindow, int iID) {
    this.pWindow = pWindow;
    this.iID     = iID;
  }

  /**
   * The adapter is cast to LJListAdapter, and the selection it stores is one below the widget
   * position, so widget position 0 becomes -1.
   */
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    ((LJListAdapter)adapterView.getAdapter()).setCurSelected(position - 1);

    nativeListViewOnItemSelected(view, pWindow, iID);
  }

  public void onNothingSelected(AdapterView<?> adapterView) {
    // do nothing
  }

  public native void nativeListViewOnItemSelected(View v, long pWindow, long iController);

}
