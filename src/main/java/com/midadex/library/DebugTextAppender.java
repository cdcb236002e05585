/*
 * Runnable for the UI thread that appends a line break and then the given text to the debug
 * panel's text field. The field must already exist.
 */
package com.midadex.library;

class DebugTextAppender implements Runnable
{
  final LJNativeActivity activity;
  final String text;
  DebugTextAppender(
      LJNativeActivity activity,
      String text)
  {
    this.activity = activity;
    this.text = text;
  }
  
  @Override
  public void run()
  {
    activity.mDebugTextEdit.append( "\n" );
    activity.mDebugTextEdit.append( text );
  }
};
