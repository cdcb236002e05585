/*
 * When the debug scroll view gains focus, it scrolls to the bottom so the newest log lines are in
 * view.
 */
package com.midadex.library;

import android.view.View;

class DebugFocusListener implements View.OnFocusChangeListener
{
  final DebugLogLoader owner;
  DebugFocusListener(
      DebugLogLoader owner)
  {
    this.owner = owner;
  }

  @Override
  public void onFocusChange(
      View v, 
      boolean hasFocus)
  {
    if (hasFocus)
    {
      owner.nativeActivity.mDebugScrollView.fullScroll(View.FOCUS_DOWN);
    }
  }
};
