/*
 * Forwards list item long presses to native code, shifting the position down by one so position 0
 * is never reported.
 */
package com.midadex.library;

import android.view.View;
import android.widget.AdapterView;

public class LJNativeListViewOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

  static {
    System.loadLibrary("native-activity");
  }

  private long		pWindow;
  private int		iID;

  private LJListAdapter adapter;

  public LJNativeListViewOnItemLongClickListener(long pWindow, int iID, LJListAdapter adapter) {
    this.pWindow = pWindow;
    this.iID	 = iID;
    this.adapter = adapter;
  }

  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    if (pWindow != 0 && iID >= 0 && position > 0)
      nativeListViewOnItemLongClick(pWindow, iID, position - 1);
    // The long press is marked as consumed even when nothing was forwarded.
    return true;
  }

  public native void nativeListViewOnItemLongClick(long pWindow, int iID, int position);

}
