/*
 * Handles list item clicks and can tell a single click from a double click before notifying native
 * code. Positions are shifted down by one, so position 0 is never reported and both the adapter
 * and native code see zero-based indices. With double clicks off, a click is handled at once. With
 * them on, the first click is remembered and a delayed runnable delivers it as a single click,
 * unless a second click on an equal item arrives first.
 */
package com.midadex.library;

import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

public class LJNativeListViewOnItemClickListener implements AdapterView.OnItemClickListener {

  static {
    System.loadLibrary("native-activity");
  }

  private long		  pWindow;
  private LJListAdapter   adapter;

  private int		  iID;
  private int		  iIDDoubleClick;

  private boolean	  isDoubleClickEnabled;
  private int		  doubleClickTimeoutMs;
  /**
   * Item from a first click that is still waiting out its timeout, or null when no click is
   * pending. It is guarded by this instance's monitor, which the posted runnable also takes.
   */
  private Object	  clickedItem;
  private Handler	  handler;

  public LJNativeListViewOnItemClickListener(long pWindow, int iID, LJListAdapter adapter) {
    this.pWindow  = pWindow;
    this.iID      = iID;
    iIDDoubleClick = -1;
    this.adapter  = adapter;

    // The Handler is bound to the constructing thread's looper, so delayed single clicks run on
    // that thread.
    handler = new Handler();
    
    doubleClickTimeoutMs = ViewConfiguration.getDoubleTapTimeout();
    isDoubleClickEnabled = false;
  }

  public void setDoubleClickTimeoutMs(int timeout) {
    doubleClickTimeoutMs = timeout;
  }

  public void enableDoubleClick(int iIDDoubleClick, boolean isDoubleClickEnabled) {
    this.iIDDoubleClick		     = iIDDoubleClick;
    this.isDoubleClickEnabled = isDoubleClickEnabled;
  }

  public void onItemClick(AdapterView<?> parent, final View view, final int pos, long id) {
    if (pos <= 0)
      return;

    if (!isDoubleClickEnabled) {
      triggerNativeClick(pos);
      return;
    }

    synchronized(this) {
      // A second click on an item equal to the pending one arrived within the timeout. Clearing it
      // means the queued runnable finds nothing and does not also fire a single click.
      if (clickedItem != null && clickedItem.equals(adapter.getItem(pos - 1))) {
	clickedItem = null;

	adapter.setOnItemClick(pos - 1);

        if (!adapter.isStyleGridView() && adapter.isStyleCheckWhenItemClicked() && adapter.isStyleCheck())
	  adapter.setCheck(pos - 1, !adapter.getCheck(pos - 1));

	if (pWindow != 0 && iIDDoubleClick >= 0) {
	  nativeListViewOnItemDoubleClick(pWindow, iIDDoubleClick, pos - 1);
	}

	return;
      }

      handler.postDelayed(new Runnable() {

	@Override
	public void run() {
	  synchronized(LJNativeListViewOnItemClickListener.this) {
	    // Only the click this runnable was posted for; a later click has its own.
	    if (clickedItem != null && clickedItem.equals(adapter.getItem(pos - 1))) {
	      clickedItem = null;
	      triggerNativeClick(pos);
	    }
	  }
	}

      }, doubleClickTimeoutMs);

      clickedItem = adapter.getItem(pos - 1); // remember the first clicked item

    } // synchronized()
  }

  private void triggerNativeClick(int pos) {
    if (pos <= 0)
      return;

    adapter.setOnItemClick(pos - 1);

    if (!adapter.isStyleGridView() && adapter.isStyleCheckWhenItemClicked() && adapter.isStyleCheck())
      adapter.setCheck(pos - 1, !adapter.getCheck(pos - 1));

    if (pWindow != 0 && iID >= 0)
      nativeListViewOnItemClick(pWindow, iID, pos - 1);
  }

  public native void nativeListViewOnItemClick(long pWindow, int iID, int position);

  public native void nativeListViewOnItemDoubleClick(long pWindow, int iID, int position);

}
