/*
 * Reports selection changes of an adapter view to native code. It skips the first selection after
 * construction or after setLastItemSelected(-1), and it skips repeats of the same position.
 */
package com.midadex.library;

import android.view.View;
import android.widget.AdapterView;

public class LJNativeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

  static {
    System.loadLibrary("native-activity");
  }

  private long pWindow;
  private int  iID;

  private static final int INVALID_POSITION = -1;

  private int iLastSelected;

  public LJNativeOnItemSelectedListener(long pWindow, int iID) {
    this.pWindow = pWindow;
    this.iID     = iID;

    iLastSelected = INVALID_POSITION;
  }

  public void setLastItemSelected(int iLastSelected) {
    this.iLastSelected = iLastSelected;
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

    if (view != null && view.isEnabled()) {
      // Example: last 2 and new 5 notifies, while last -1 and new 5 only records 5. A null or
      // disabled view, or an invalid dialog handle, also just records the position.
      if (iLastSelected != position && iLastSelected != INVALID_POSITION) {
	if (LJUtility.isDialogPtrValid(view, pWindow)) {
	  nativeOnItemSelected(view, pWindow, iID);
	}
      }
    }
    
    iLastSelected = position;
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterview) {
    // do nothing
  }

  public native void nativeOnItemSelected(View v, long pWindow, long iController);

}
