/*
 * Handles popup menu item clicks by posting the item ID to native code on the handler's thread and
 * reporting the click as handled at once. Native code therefore runs after the menu callback
 * returns, and its boolean result is ignored.
 */
package com.midadex.library;

import android.os.Handler;
import android.view.MenuItem;
import android.widget.PopupMenu;

public class LJNativeOnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

  static {
    System.loadLibrary("native-activity");
  }

  private long	   pWindow;
  private Handler  handler;

  public LJNativeOnMenuItemClickListener(long pWindow) {
    this.pWindow = pWindow;
    this.handler = new Handler();
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    final int itemId = item.getItemId();
    Runnable runnable = new Runnable() {

      @Override
      public void run() {
        nativeOnMenuItemClick(pWindow, itemId);
      }

    };

    handler.post(runnable);
    return true;
  }

  public native boolean nativeOnMenuItemClick(long pWindow, int itemId);

}
