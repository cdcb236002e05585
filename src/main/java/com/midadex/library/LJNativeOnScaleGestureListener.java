/*
 * Forwards pinch gestures to a native gesture handler. The focus point is captured once at scale
 * begin and reused for every later scale step, so native code sees a fixed centre even if the
 * fingers drift. Each step also reports whether the current span is wider horizontally than
 * vertically; below API 11 it is always treated as horizontal.
 */
package com.midadex.library;

import android.os.Build;
import android.view.ScaleGestureDetector;

public class LJNativeOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

  static {
    System.loadLibrary("native-activity");
  }

  private long	pGestureHandler;

  public boolean	 isTouchHandlerActive;

  private float			 fFocusX;
  private float			 fFocusY;

  public LJNativeOnScaleGestureListener(long pGestureHandler) {
    this.pGestureHandler = pGestureHandler;
  }

  public void Destroy() {
    pGestureHandler = 0;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    fFocusX = detector.getFocusX();
    fFocusY = detector.getFocusY();
    return nativeOnScaleBegin(pGestureHandler, fFocusX, fFocusY);
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    nativeOnScaleEnd(pGestureHandler);
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    // Only this callback checks for a zero handle after Destroy; begin and end pass the handle
    // through unchanged.
    if (pGestureHandler == 0)
      return false;
    boolean bIsHorizontal = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // getCurrentSpanX/Y need API level 11
      bIsHorizontal = false;
      if (Math.abs(detector.getCurrentSpanX()) > Math.abs(detector.getCurrentSpanY()))
	bIsHorizontal = true;
    }
    return nativeOnScale(pGestureHandler, fFocusX, fFocusY, detector.getScaleFactor(), bIsHorizontal);
  }

  public native boolean nativeOnScale(long pGestureHandler, float x, float y, float fScaleFactor, boolean bIsHorizontal);
  public native void nativeOnScaleEnd(long pGestureHandler);
  public native boolean nativeOnScaleBegin(long pGestureHandler, float x, float y);

}
