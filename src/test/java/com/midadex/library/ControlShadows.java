/*
 * Groups the Robolectric shadows for the native-backed control classes, one nested class per
 * control. Most hooks become a line in Calls.log that starts with the pointer they received and
 * adds the arguments the tests check. Most boolean hooks answer with Calls.answer.
 */
package com.midadex.library;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewGroup;

/** Watches the native calls of the controls the engine builds. */
final class ControlShadows {
  @Implements(LJAbsoluteLayout.class)
  public static class Layout extends ShadowViewGroup {
    @Implementation protected void nativeOnDraw(long p, Canvas c) { Calls.add("draw", p); }
    /**
     * Touch and generic motion lines carry getAction() unmasked, whereas the Paint shadow's touch
     * line uses the masked action.
     */
    @Implementation protected boolean nativeOnGenericMotionEvent(long p, MotionEvent e) { return Calls.add("generic", p, e.getAction()); }
    @Implementation protected boolean nativeOnTouch(long p, MotionEvent e) { return Calls.add("touch", p, e.getAction()); }
    @Implementation protected void nativeOnLayout(boolean fast, long r) { Calls.add("layout", fast, r); }
  }

  @Implements(LJPaintControl.class)
  public static class Paint extends ShadowView {
    /**
     * Kept static so a test can read the clip rectangle of the latest nativeOnDraw, filled from
     * the Canvas before logging; this is how a polygon clip is checked.
     */
    static final Rect clip = new Rect();
    @Implementation protected void nativeOnDraw(long p, Canvas c) { c.getClipBounds(clip); Calls.add("draw", p); }
    @Implementation protected void nativeOnTouch(long p, MotionEvent e) { Calls.add("touch", p, e.getActionMasked()); }
    @Implementation protected boolean nativeOnGenericMotionEvent(long p, MotionEvent e) { return Calls.add("generic", p); }
    @Implementation protected void nativeOnSizeChanged(long p) { Calls.add("size", p); }
    @Implementation protected void nativeOnRequestLayout(long p, int w, int h) { Calls.add("request", p, w, h); }
  }

  @Implements(LJNativeOnGestureListener.class)
  public static class Gesture {
    @Implementation protected boolean nativeOnDoubleTap(long p, float x, float y) { return Calls.add("doubleTap", p); }
    @Implementation protected boolean nativeOnSingleTapConfirmed(long p, float x, float y) { return Calls.add("tap", p); }
    /**
     * Also logs the last int argument, which the two-finger scroll test expects to be 2.
     */
    @Implementation protected boolean nativeOnScroll(long p, float x, float y, float x2, float y2, float dx, float dy, int n) { return Calls.add("scroll", p, n); }
    @Implementation protected boolean nativeOnScrollBegin(long p, float x, float y) { return Calls.add("scrollBegin", p); }
    @Implementation protected void nativeOnScrollEnd(long p) { Calls.add("scrollEnd", p); }
    @Implementation protected void nativeOnLongPress(long p, float x, float y) { Calls.add("longPress", p); }
  }

  @Implements(LJNativeOnScaleGestureListener.class)
  public static class Scale {
    /**
     * The scale hooks return true regardless of Calls.answer, because ScaleGestureDetector drops
     * the rest of a gesture when onScaleBegin returns false, and then the scale and scaleEnd lines
     * would never appear.
     */
    @Implementation protected boolean nativeOnScale(long p, float x, float y, float f, boolean horizontal) { Calls.add("scale", p, horizontal); return true; }
    @Implementation protected void nativeOnScaleEnd(long p) { Calls.add("scaleEnd", p); }
    @Implementation protected boolean nativeOnScaleBegin(long p, float x, float y) { Calls.add("scaleBegin", p); return true; }
  }

  /**
   * Stands in for the layout's own gesture listener, whose scroll hook takes no count argument.
   */
  @Implements(LJOnGestureListener.class)
  public static class LayoutGesture {
    @Implementation protected void nativeOnLongPress(long p, float x, float y) { Calls.add("longPress", p); }
    @Implementation protected boolean nativeOnScroll(long p, float x, float y, float x2, float y2, float dx, float dy) { return Calls.add("scroll", p); }
    @Implementation protected boolean nativeOnScrollBegin(long p, float x, float y) { return Calls.add("scrollBegin", p); }
    @Implementation protected void nativeOnScrollEnd(long p) { Calls.add("scrollEnd", p); }
    @Implementation protected boolean nativeOnSingleTapConfirmed(long p, float x, float y) { return Calls.add("tap", p); }
  }

  @Implements(LJCoolButton.class)
  public static class Cool extends ShadowTextView {
    @Implementation protected void nativeOnCoolButtonClick(long p, int id) { Calls.add("cool", p, id); }
    /**
     * Button touches are swallowed without a log line, so only click ids reach Calls.log.
     */
    @Implementation protected void nativeOnTouch(MotionEvent e) { }
  }

  @Implements(LJImageButton.class)
  public static class Image extends ShadowView {
    @Implementation protected void nativeOnCoolButtonClick(long p, int id) { Calls.add("image", p, id); }
    @Implementation protected void nativeOnTouch(MotionEvent e) { }
  }

  @Implements(LJNativeOnScrollChangeListener.class)
  public static class Scroll {
    /**
     * Logs every argument: pointer, command id, new x and y, then old x and y.
     */
    @Implementation protected void nativeOnScrollChange(long w, int cmd, int x, int y, int ox, int oy) { Calls.add("scrolled", w, cmd, x, y, ox, oy); }
  }

  @Implements(LJSnackbar.class)
  public static class Snackbar extends ShadowView {
    @Implementation protected void nativeOnButtonClicked(int id) { Calls.add("snack", id); }
  }

  /**
   * Never instantiated; the class only holds the nested shadows.
   */
  private ControlShadows() {
  }
}
