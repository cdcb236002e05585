/*
 * Translates GestureDetector callbacks into native gesture handler calls for long press, scroll
 * begin, scroll step, scroll end, confirmed single tap and double tap. A zero handle, set by
 * Destroy, makes each overridden detector callback return early. Scroll begin is raised on the
 * first scroll event while bIsScrolling is false. onScrollEnd is not called within this class, so
 * its caller must end the scroll and clear the flag. In two-finger mode, scrolls are ignored
 * unless exactly two pointers move in the same horizontal direction.
 */
package com.midadex.library;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class LJNativeOnGestureListener extends GestureDetector.SimpleOnGestureListener {

  static {
    System.loadLibrary("native-activity");
  }

  public long		   pGestureHandler;

  public boolean         bIsTwoFingerScrollEnabled;
  public boolean         bIsScrolling;
  /**
   * Set on each long press; no code in this class clears it.
   */
  public boolean         bFromLongPress;

  private Handler	   handler;

  /**
   * Set for the duration of a posted double-tap native call; another posted double tap that runs
   * meanwhile is dropped.
   */
  public boolean	 isTouchHandlerActive;

  public LJNativeOnGestureListener(long pGestureHandler) {
    this.pGestureHandler = pGestureHandler;
    handler = new Handler();
    this.bIsTwoFingerScrollEnabled = false;
    bIsScrolling = false;
    bFromLongPress = false;
  }

  public void Destroy() {
    pGestureHandler = 0;
  }

  @Override 
  public void onLongPress(MotionEvent e) {
    if (pGestureHandler == 0)
      return;
    bFromLongPress = true;
    nativeOnLongPress(pGestureHandler, e.getX(), e.getY());
  }

  public boolean onScrollBegin(MotionEvent e2) {
    bIsScrolling = true;
    return nativeOnScrollBegin(pGestureHandler, e2.getX(), e2.getY());
  }

  public void onScrollEnd() {
    bIsScrolling = false;
    nativeOnScrollEnd(pGestureHandler);
  }

  /**
   * Compares each of the first two pointers with its oldest historical sample in this batch.
   * Example: pointer 0 moving from y 100 to 90 while pointer 1 moves from 100 to 110 is rejected.
   * Both moving from x 50 to 60 is accepted. Both moving only vertically in step is rejected,
   * since no x change passes.
   */
  public boolean isDirectionOfFingersTheSame(MotionEvent e2) {
    if (e2.getPointerCount() < 2)
      return false;
    if (e2.getHistorySize() <= 0)
      return false;
    // fingers moving in opposite vertical directions are rejected,
    // fingers moving together left or together right are accepted
    if (e2.getY(0) < e2.getHistoricalY(0, 0) && e2.getY(1) > e2.getHistoricalY(1, 0)) // one pointer up, and other down?
      return false;
    if (e2.getY(0) > e2.getHistoricalY(0, 0) && e2.getY(1) < e2.getHistoricalY(1, 0)) // one pointer up, and other down?
      return false;
    if ((e2.getX(0) > e2.getHistoricalX(0, 0) && e2.getX(1) > e2.getHistoricalX(1, 0)) ||
        (e2.getX(0) < e2.getHistoricalX(0, 0) && e2.getX(1) < e2.getHistoricalX(1, 0)))
      return true;
    return false; // reject everything else 
  }

  @Override 
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    if (pGestureHandler == 0)
      return false;
      
    // In two-finger mode, drags with one or three fingers produce no scroll and do not start one.
    if (bIsTwoFingerScrollEnabled && e2.getPointerCount() != 2)
      return false;
    
    if (bIsTwoFingerScrollEnabled && !isDirectionOfFingersTheSame(e2))
      return false; // in this case we do not want to generate a scroll

    if (!bIsScrolling)
      onScrollBegin(e2);

    if (e1 == null || e2 == null)
      return false;
    return nativeOnScroll(pGestureHandler, e1.getX(), e1.getY(), e2.getX(), e2.getY(), distanceX, distanceY, e2.getPointerCount());
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    if (pGestureHandler == 0)
      return false;
    return nativeOnSingleTapConfirmed(pGestureHandler, e.getX(), e.getY());
  }

  @Override 
  public boolean onDoubleTap(MotionEvent event) {
    if (pGestureHandler == 0)
      return false;
    final float x = event.getX();
    final float y = event.getY();
    // The double tap is delivered later on the handler's thread and reported as handled at once.
    // The handle is checked again in the runnable in case Destroy ran in between.
    Runnable runnable = new Runnable() {

      @Override
      public void run() {
        if (pGestureHandler == 0)
          return;
        if (isTouchHandlerActive)
          return;
        isTouchHandlerActive = true;
        nativeOnDoubleTap(pGestureHandler, x, y);
        isTouchHandlerActive = false;
      }

    };

    handler.post(runnable);
    return true;
  }

  public native boolean nativeOnDoubleTap(long pWindow, float x, float y);
  public native boolean nativeOnSingleTapConfirmed(long pWindow, float x, float y);
  public native boolean nativeOnScroll(long pWindow, float x, float y, float x2, float y2, float distanceX, float distanceY, int iCount);
  public native boolean nativeOnScrollBegin(long pWindow, float x, float y);
  public native void nativeOnScrollEnd(long pWindow);
  public native void nativeOnLongPress(long pWindow, float x, float y);

}
