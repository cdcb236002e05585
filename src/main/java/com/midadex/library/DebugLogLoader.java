/*
 * Runnable for the UI thread. On its first run it builds the debug panel: a scroll view wrapping
 * an editable text field, plus a close button, both added over the activity's content and kept
 * hidden. Each run then reads the device log once with "logcat -d", keeps only the newest part in
 * the text field and shows the panel. If the log is empty or cannot be read, this runnable leaves
 * the panel hidden. The panel widgets live in fields of the activity, which layoutDebugControl
 * later positions.
 */
package com.midadex.library;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class DebugLogLoader implements Runnable
{
  /**
   * Cap in characters. A 150000-character dump loses its first 50000 characters, so the newest
   * 100000 remain.
   */
  static final int iDebugMaxOutputSize = 100000;

  final LJNativeActivity nativeActivity;
  DebugLogLoader(
      LJNativeActivity nativeActivity)
  {
    this.nativeActivity = nativeActivity;
  }
  
  @Override
  public void run()
  {
    // The widgets are built only once. Later runs reuse them and only reload the log.
    if (nativeActivity.mDebugTextEdit == null)
    {
      DisplayMetrics metrics = new DisplayMetrics();
      nativeActivity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
      int width = metrics.widthPixels;
      int height = metrics.heightPixels;
      
      nativeActivity.mDebugScrollView = new ScrollView( nativeActivity.getApplicationContext() );
      
      nativeActivity.mDebugScrollView.setOnFocusChangeListener( new DebugFocusListener( this ) );
      
      // Full width and half the display height. layoutDebugControl places the top at a quarter of
      // the height, so on a 2000 px display the panel spans 500 to 1500.
      ViewGroup.LayoutParams lp =
          new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          height / 2 );
      // addContentView layers the view over the existing content instead of replacing it.
      nativeActivity.addContentView( nativeActivity.mDebugScrollView, lp );
      nativeActivity.mDebugTextEdit = new EditText(nativeActivity.getApplicationContext());
      
      nativeActivity.mDebugTextEdit.setText("");
      nativeActivity.mDebugTextEdit.setBackgroundColor(0xEEFFFF55);
      nativeActivity.mDebugTextEdit.setTextColor( Color.BLACK );
      nativeActivity.mDebugTextEdit.setTextIsSelectable(true);
      
      ViewGroup.LayoutParams llp =
          new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT );
      nativeActivity.mDebugScrollView.addView(nativeActivity.mDebugTextEdit, llp);
      
      
      nativeActivity.mDebugCloseBttn 
          = new Button( nativeActivity.getApplicationContext() );
      nativeActivity.mDebugCloseBttn.setText( "Close" );
      
      nativeActivity.mDebugCloseBttn.setTextColor( Color.BLACK );
      nativeActivity.mDebugCloseBttn.setBackgroundColor(0xffff5555);
      
      lp =
          new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT );
      nativeActivity.addContentView( nativeActivity.mDebugCloseBttn, lp );
      
      nativeActivity.mDebugCloseBttn.setOnClickListener( new DebugCloseListener( this ) );
      // Kept hidden until the log is loaded. Only the successful path at the end shows it.
      nativeActivity.layoutDebugControl( false );
    }
    
    Process process = null;
    try
    {
      // The command's output is read through the process's input stream.
      process = Runtime.getRuntime().exec("logcat -d");
      
      BufferedReader bufferedReader = new BufferedReader(
          new InputStreamReader(process.getInputStream()));
      
      StringBuilder log=new StringBuilder();
      int nLines = 0;
      
      // "logcat -d" exits once it has written the log, so reading to the end gets all of it.
      String line;
      while( (line = bufferedReader.readLine()) != null )
      {
        log.append(line);
        log.append( '\n' );
        ++nLines;
      }
      
      // With an empty log the flag is cleared, so the next showDebugText posts a new loader. This
      // runnable does not show the panel.
      if (nLines == 0)
      {
        nativeActivity.mHasDebugControlBeenOpened = false;
        return;
      }
      
      // Keep only the newest part of the log
      if (log.length() > iDebugMaxOutputSize)
          log.delete( 0, log.length() - iDebugMaxOutputSize );
      // Replaces any earlier contents with the freshly loaded log.
      nativeActivity.mDebugTextEdit.setText(log.toString());
    }
    catch (IOException e)
    {
      // A read failure returns without showing the panel. The finally block still destroys the
      // process.
      return;
    }
    finally
    {
      // Also closes the process's streams.
      if (process != null)
        process.destroy();
    }
    // Reached only after the log was loaded into the text field.
    nativeActivity.layoutDebugControl( true );
  }
};
