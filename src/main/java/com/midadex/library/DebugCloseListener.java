/*
 * Click handler for the debug panel's close button. It hides the panel and clears the opened flag,
 * so the next debug text loads the log again.
 */
package com.midadex.library;

import android.view.View;

class DebugCloseListener implements View.OnClickListener
{
  final DebugLogLoader owner;
  
  DebugCloseListener(
      DebugLogLoader owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick( 
      View v )
  {
    owner.nativeActivity.layoutDebugControl( false );
    owner.nativeActivity.mHasDebugControlBeenOpened = false;
  }
};
