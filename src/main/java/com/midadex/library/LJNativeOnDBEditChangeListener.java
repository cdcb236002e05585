/*
 * Keeps a text field and a seek bar, the first two children of one control group, showing the same
 * value. Seek bar progress is offset by an optional minimum stored as a tag. The text shows
 * progress plus minimum followed by "db", and typed text moves the bar to the value minus the
 * minimum. A flag stops each update from re-triggering the other listener.
 */
package com.midadex.library;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midadex.R;

public class LJNativeOnDBEditChangeListener implements SeekBar.OnSeekBarChangeListener, TextWatcher {

  private TextView           textView = null;
  private SeekBar            seekBar  = null;
  private int                iPreviousProgress = 0;
  boolean                    bNoRecursion  = false;

  public LJNativeOnDBEditChangeListener(ViewGroup vgControl) {
    textView = (TextView)vgControl.getChildAt(0);
    seekBar  = (SeekBar) vgControl.getChildAt(1);
  }

  private int getMinValue(int progress)
  {
    if (seekBar == null)
      return 0;
    Object oMin = seekBar.getTag(R.id.TRACKBAR_MIN_VALUE);
    if (oMin == null)
      return 0;
    return (int)(long)(Long)oMin;
  }

  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    progress += getMinValue(progress);
    // A progress that differs from the one just written means a new change, so a stale flag is
    // cleared instead of swallowing the update.
    if (bNoRecursion && iPreviousProgress != progress)
      bNoRecursion = false;
    if (bNoRecursion)
      return;
    if (textView != null) {
      bNoRecursion = true;
      iPreviousProgress = progress;
      String strText = Integer.toString(progress) + "db";
      textView.setText(strText);
      bNoRecursion = false;
    }
  }

  public void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  public void onStopTrackingTouch(SeekBar seekBar)
  {
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    if (bNoRecursion)
      return;
    if (seekBar != null) {
      int iValue = 0;
      if (!TextUtils.isEmpty(s))
        iValue = LJUtility.parseInt(s.toString());
      bNoRecursion = true;
      iPreviousProgress = iValue;
      // Example: with minimum 10, typing 25 sets progress 15. The bar's callback turns that back
      // into 25, matches iPreviousProgress and returns early.
      int iMinValue = getMinValue(iValue);
      seekBar.setProgress(iValue - iMinValue);
      bNoRecursion = false;
    }
  }

  public void afterTextChanged(Editable s)
  {
  }

}
