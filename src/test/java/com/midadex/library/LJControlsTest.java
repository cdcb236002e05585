/*
 * Builds each control in a plain Activity whose content is a 300 by 300 FrameLayout, drives it
 * with synthetic MotionEvents and explicit layout and draw passes, and checks the lines
 * ControlShadows adds to Calls.log in place of native calls. Posted work runs only when a test
 * idles the main looper, so many checks compare what was logged before and after an idle. idleFor
 * moves the looper clock forward so that timed work such as long press, tap confirmation and
 * snackbar timeouts can fire.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;

/** The drawing, touch and scrolling controls, built in an activity window as the engine builds them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ControlShadows.Layout.class, ControlShadows.Paint.class, ControlShadows.Gesture.class,
    ControlShadows.Scale.class, ControlShadows.LayoutGesture.class, ControlShadows.Cool.class,
    ControlShadows.Image.class, ControlShadows.Scroll.class, ControlShadows.Snackbar.class})
public class LJControlsTest {
  private Activity activity;
  private FrameLayout root;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    root = new FrameLayout(activity);
    activity.setContentView(root);
    // Every paint control shares this static last-tap time; setting it a second back keeps a tap
    // from an earlier test out of the tap timing checked below.
    LJPaintControl.lLastTapTime = SystemClock.elapsedRealtime() - 1000;
    Calls.reset();
  }

  private static void idle() {
    // Runs everything already due on the main looper without moving its clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void idleFor(long ms) {
    // Moves the main looper clock forward and runs whatever falls due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  static MotionEvent touch(int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    // A single-pointer event whose down time and event time are both now.
    return MotionEvent.obtain(t, t, action, x, y, 0);
  }

  static MotionEvent twoFingers(int action, float x0, float x1, float y) {
    // Pointer ids 0 and 1 on one horizontal line, with down time and event time both now.
    MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
    props[1].id = 1;
    MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
    coords[0].x = x0;
    coords[0].y = y;
    coords[1].x = x1;
    coords[1].y = y;
    long t = SystemClock.uptimeMillis();
    return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  private void layOut() {
    // Measures and lays out the root at exactly 300 by 300 so children get real sizes; a pass can
    // add a layout line from LJAbsoluteLayout.
    root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 300, 300);
  }

  @Test
  public void absoluteLayoutReportsDrawTouchGesturesAndLayout() {
    LJAbsoluteLayout layout = new LJAbsoluteLayout(activity);
    root.addView(layout);
    View child = new View(activity);
    child.setClickable(true);
    layout.addView(child, new ViewGroup.LayoutParams(100, 100));
    layOut();
    Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    // Without a paint background this draw adds no line; after setPaintBackground(3) the next draw
    // logs that value.
    layout.draw(canvas);
    layout.setPaintBackground(3);
    layout.draw(canvas);
    layout.SetMouseHandler(4);
    // With a clickable child and no capture, this down is not reported; after SetCapture(true) the
    // same down reaches mouse handler 4 as 'touch 4 0'.
    layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    layout.SetCapture(true);
    layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    layout.onGenericMotionEvent(touch(MotionEvent.ACTION_HOVER_MOVE, 1, 1));
    // The hover line carries getAction(), and ACTION_HOVER_MOVE is 7.
    assertEquals(Arrays.asList("layout false 0", "draw 3", "touch 4 0", "generic 4 7"), Calls.log);

    Calls.reset();
    layout.SetCapture(false);
    layout.SetMouseHandler(0);
    // With the mouse handler off and capture released, touches now go to the gesture listener
    // whose pointer is 6.
    layout.setGestureListener(new LJOnGestureListener(6));
    layout.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    // A 70-pixel drag gives scrollBegin and scroll, and the up that ends it gives scrollEnd.
    layout.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 80));
    layout.onTouchEvent(touch(MotionEvent.ACTION_UP, 80, 80));
    layout.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    // Holding the next down for a second lets the long press fire.
    idleFor(1000);
    layout.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
    layout.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
    layout.onTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
    // The quick tap at 50,50 is confirmed as a single tap only after the double-tap wait has
    // passed, hence the second idleFor.
    idleFor(1000);
    // List.remove drops the first matching entry if there is one, so the check holds whether or
    // not a layout pass ran.
    Calls.log.remove("layout false 0");
    assertEquals(Arrays.asList("scrollBegin 6", "scroll 6", "scrollEnd 6", "longPress 6", "tap 6"), Calls.log);
  }

  // Native graphics mode gives a real Canvas and Path, so the clip bounds computed from a polygon
  // are real.
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void paintControlReachesNativeOnlyOnceInitialised() {
    LJPaintControl paint = new LJPaintControl(activity);
    // Native calls carry the pointer stored under this tag, 9, not the value later passed to
    // InitPaintControl.
    paint.setTag(R.id.PAINT_CONTROL_PTR_KEY, 9L);
    root.addView(paint, new FrameLayout.LayoutParams(100, 50));
    layOut();
    // Before InitPaintControl the control neither handles the touch nor logs it.
    assertFalse(paint.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));
    assertTrue(Calls.log.isEmpty());

    paint.InitPaintControl(5);
    paint.setGestureListener(new LJNativeOnGestureListener(7));
    paint.setLayoutParams(new FrameLayout.LayoutParams(120, 60));
    layOut();
    paint.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    // The new layout params are reported with their 120 by 60 size, ahead of the size change and
    // the draw.
    assertEquals(Arrays.asList("request 9 120 60", "size 9", "draw 9"), Calls.log);
    // Without a polygon the clip is the whole 10 by 10 bitmap.
    assertEquals(new Rect(0, 0, 10, 10), ControlShadows.Paint.clip);
    Path triangle = new Path();
    triangle.moveTo(0, 0);
    triangle.lineTo(4, 0);
    triangle.lineTo(0, 4);
    triangle.close();
    paint.setPolygonRegion(triangle);
    paint.setPolygonBounded(true);
    paint.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    // With a bounded polygon the clip shrinks to the triangle's bounding box, 0 to 4 on both axes.
    assertEquals(new Rect(0, 0, 4, 4), ControlShadows.Paint.clip);

    Calls.reset();
    paint.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    paint.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 2));
    // The move is reported at once but the down is not yet, because the down goes through the
    // looper.
    assertEquals(Arrays.asList("touch 9 2"), Calls.log);
    idle();
    paint.onTouchEvent(touch(MotionEvent.ACTION_UP, 2, 2));
    idleFor(100);
    paint.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    idle();
    // After the idle the down arrives, then the up; the down 100 ms later becomes a double tap for
    // listener 7 and is not reported as a touch.
    assertEquals(Arrays.asList("touch 9 2", "touch 9 0", "touch 9 1", "doubleTap 7"), Calls.log);

    Calls.reset();
    LJPaintControl plain = new LJPaintControl(activity);
    plain.setTag(R.id.PAINT_CONTROL_PTR_KEY, 8L);
    root.addView(plain);
    plain.InitPaintControl(6);
    idleFor(1000);
    Calls.reset();
    plain.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    idleFor(300);
    plain.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    idleFor(300);
    plain.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    idleFor(450);
    plain.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    idle();
    // The test expects only two of four downs, spaced 300, 300 and 450 ms apart, to be reported.
    assertEquals(Arrays.asList("touch 8 0", "touch 8 0"), Calls.log);

    LJScrollView scroll = new LJScrollView(activity);
    LJPaintControl scrolled = new LJPaintControl(activity);
    scrolled.setTag(R.id.PAINT_CONTROL_PTR_KEY, 4L);
    scroll.addView(scrolled);
    root.addView(scroll);
    scrolled.InitPaintControl(3);
    idleFor(1000);
    Calls.reset();
    scrolled.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    scrolled.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
    idle();
    // Inside an LJScrollView the control reports both the down and the up.
    assertEquals(Arrays.asList("touch 4 0", "touch 4 1"), Calls.log);
  }

  @Test
  public void gestureListenersPassScrollsTapsAndPinches() {
    LJNativeOnGestureListener gestures = new LJNativeOnGestureListener(7);
    MotionEvent down = touch(MotionEvent.ACTION_DOWN, 1, 1);
    // With two-finger scroll on, a one-finger scroll returns false and logs nothing.
    gestures.bIsTwoFingerScrollEnabled = true;
    assertFalse(gestures.onScroll(down, touch(MotionEvent.ACTION_MOVE, 5, 5), 4, 4));
    MotionEvent together = twoFingers(MotionEvent.ACTION_MOVE, 100, 200, 50);
    // A second sample is batched into the two-finger move so the event carries history: the first
    // finger moves by 10 and the second by 12.
    together.addBatch(SystemClock.uptimeMillis(), new MotionEvent.PointerCoords[] {coords(110, 50), coords(212, 50)}, 0);
    gestures.onScroll(down, together, -10, 0);
    assertTrue(gestures.onDoubleTap(down));
    // The double tap returns true at once, but its line is logged only once the looper runs.
    assertEquals(Arrays.asList("scrollBegin 7", "scroll 7 2"), Calls.log);
    idle();
    assertEquals("doubleTap 7", Calls.log.get(2));

    Calls.reset();
    LJScrollView scroll = new LJScrollView(activity);
    FrameLayout inner = new FrameLayout(activity);
    LJPaintControl paint = new LJPaintControl(activity);
    inner.addView(paint, new FrameLayout.LayoutParams(300, 300));
    scroll.addView(inner);
    root.addView(scroll);
    layOut();
    paint.InitPaintControl(5);
    paint.setGestureListener(new LJNativeOnGestureListener(9));
    paint.setScaleGestureListener(new LJNativeOnScaleGestureListener(8));
    // A pinch sent through the scroll view reaches the scale listener of the paint control inside
    // it.
    pinch(scroll::dispatchTouchEvent);
    assertTrue(Calls.log.contains("scaleBegin 8"));

    Calls.reset();
    android.view.ScaleGestureDetector detector =
        new android.view.ScaleGestureDetector(activity, new LJNativeOnScaleGestureListener(4));
    pinch(detector::onTouchEvent);
    // Sent straight to a detector, the pinch gives begin, one scale step and end; the fingers
    // spread along x at equal y, and the hook logs true for its horizontal flag.
    assertEquals(Arrays.asList("scaleBegin 4", "scale 4 true", "scaleEnd 4"), Calls.log);
  }

  private static void pinch(java.util.function.Consumer<MotionEvent> target) {
    // Pointer index 1 shifted into the action marks the second finger as the one going down or up.
    int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    target.accept(touch(MotionEvent.ACTION_DOWN, 100, 100));
    target.accept(twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, 100, 150, 100));
    // The span between the fingers grows from 50 to 260 pixels in one move.
    target.accept(twoFingers(MotionEvent.ACTION_MOVE, 20, 280, 100));
    target.accept(twoFingers(MotionEvent.ACTION_POINTER_UP | second, 20, 280, 100));
  }

  private static MotionEvent.PointerCoords coords(float x, float y) {
    MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
    c.x = x;
    c.y = y;
    return c;
  }

  private static int resourceOf(Drawable d) {
    // Reads the resource id the shadow recorded for the drawable, or 0 when there is none.
    return d == null ? 0 : shadowOf(d).getCreatedFromResId();
  }

  @Test
  public void coolButtonStylesAndClicks() {
    LJCoolButton button = new LJCoolButton(activity, 3);
    button.setId(12);
    button.setTag(R.id.COOL_BUTTON_PTR_KEY, 30L);
    root.addView(button);
    button.setNoBorder(true);
    // Each style setter swaps the background resource; the checks walk through the combinations
    // one at a time, and setShowBackground(false) removes the background.
    assertEquals(R.drawable.coolbtn_background_noborder, resourceOf(button.getBackground()));
    button.setNoBorder(false);
    button.setCheckStyle(true);
    assertEquals(R.drawable.coolbtn_checkstyle_background, resourceOf(button.getBackground()));
    button.setChecked(true);
    assertEquals(R.drawable.coolbtn_checkstyle_background_checked, resourceOf(button.getBackground()));
    button.setDarkThemeStyle(true);
    button.setChecked(false);
    assertEquals(R.drawable.button_darktheme_normal, resourceOf(button.getBackground()));
    button.setCheckStyle(false);
    assertEquals(R.drawable.coolbtn_background_darktheme, resourceOf(button.getBackground()));
    button.setShowBackground(false);
    assertEquals(null, button.getBackground());

    button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.plusblack, 0);
    button.setDropdown(true);
    // Dropdown mode replaces the right compound drawable with the dropdown arrow, and turning it
    // off puts back the drawable set before.
    assertEquals(R.drawable.coolbtn_dropdown, resourceOf(button.getCompoundDrawables()[2]));
    button.setDropdown(false);
    assertEquals(R.drawable.plusblack, resourceOf(button.getCompoundDrawables()[2]));

    button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    button.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
    idle();
    button.setUpDown(40, 41);
    button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    button.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
    idle();
    button.setDropdown(true);
    button.setDropDownCommandID(42);
    button.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
    idle();
    // Without up/down ids a click reports the view id, 12; after setUpDown(40, 41) the press
    // reports 41 and the release 40; in dropdown mode with a command id the release reports 42.
    assertEquals(Arrays.asList("cool 30 12", "cool 30 41", "cool 30 40", "cool 30 42"), Calls.log);

    Calls.reset();
    button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    button.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1, 1));
    idle();
    // A cancel reports the release id just as an up does.
    assertEquals(Arrays.asList("cool 30 41", "cool 30 40"), Calls.log);
    button.setCheckStyle(true);
    button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    button.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
    // In check style a down and up leave the button checked.
    assertTrue(button.isChecked());
    button.setBackgroundResource(R.drawable.list_selected);
    // Setting a background resource directly clears the left compound drawable.
    assertEquals(null, button.getCompoundDrawables()[0]);
  }

  @Test
  public void imageButtonStylesAndClicks() {
    LJImageButton button = new LJImageButton(activity, 3);
    button.setId(13);
    button.setTag(R.id.COOL_BUTTON_PTR_KEY, 31L);
    button.setNoBorder(true);
    assertEquals(R.drawable.coolbtn_background_noborder, resourceOf(button.getBackground()));
    button.setDarkThemeStyle(true);
    button.setNoBorder(false);
    assertEquals(R.drawable.coolbtn_background_darktheme, resourceOf(button.getBackground()));
    button.setShowBackground(false);
    assertEquals(null, button.getBackground());
    button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    button.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
    idle();
    button.setUpDown(50, 51);
    button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    button.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
    button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
    button.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1, 1));
    idle();
    // Same id rules as the text button: 13 for a plain click, and 51 and 50 for press and release,
    // cancel included.
    assertEquals(Arrays.asList("image 31 13", "image 31 51", "image 31 50", "image 31 51", "image 31 50"), Calls.log);
  }

  @Test
  public void segmentedButtonTextFollowsBrightnessAndRedrawsOnCheck() {
    LJSegmentedControlButton button = new LJSegmentedControlButton(activity);
    button.setText("A");
    final int[] textColor = new int[1];
    // This Canvas subclass only records the paint colour that each drawText uses.
    Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
      @Override public void drawText(String text, float x, float y, android.graphics.Paint paint) {
        textColor[0] = paint.getColor();
      }
    };
    button.setColor(0xFF202020);
    button.onDraw(canvas);
    // On a dark fill the text is white; on a light fill it is black.
    assertEquals(0xFFFFFFFF, textColor[0]);
    button.setColor(0xFFF0F0F0);
    button.onDraw(canvas);
    assertEquals(0xFF000000, textColor[0]);
    button.setColorSelected(0xFF101010);
    shadowOf(button).clearWasInvalidated();
    button.setChecked(true);
    // Checking the button must invalidate it, and the checked drawing uses the selected colour, so
    // the dark selected colour gives white text again.
    assertTrue(shadowOf(button).wasInvalidated());
    button.onDraw(canvas);
    assertEquals(0xFFFFFFFF, textColor[0]);
  }

  @Test
  public void scrollViewsFollowTheirAttributesAndReportScrolling() {
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.touchenabled, "false").addAttribute(R.attr.zoomenabled, "false").build();
    // With touch and zoom both off, the scroll view intercepts, handles and dispatches nothing.
    LJScrollView off = new LJScrollView(activity, attrs);
    assertFalse(off.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));
    assertFalse(off.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));
    assertFalse(off.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));
    LJHorizontalScrollView twoFingers = new LJHorizontalScrollView(activity,
        Robolectric.buildAttributeSet().addAttribute(R.attr.twofingerscrollenabled, "true").build());
    // With two-finger scrolling on, a one-finger down is not consumed.
    assertFalse(twoFingers.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));

    LJScrollView scroll = new LJScrollView(activity);
    View tall = new View(activity);
    tall.setMinimumHeight(1000);
    scroll.addView(tall, new ViewGroup.LayoutParams(300, 1000));
    root.addView(scroll, new FrameLayout.LayoutParams(300, 300));
    layOut();
    LJNativeOnScrollChangeListener listener = new LJNativeOnScrollChangeListener(7);
    listener.setCommandId(60);
    scroll.setOnScrollChangeListener(listener);
    // The scroll is posted: it shows only after the idle, and the listener then logs pointer 7,
    // command 60 and the move from 0,0 to 0,120.
    scroll.scrollToY(120);
    assertEquals(0, scroll.getScrollY());
    idle();
    assertEquals(120, scroll.getScrollY());
    assertEquals(Arrays.asList("scrolled 7 60 0 120 0 0"), Calls.log);
    scroll.EnableZoom(false);
    // With zoom off, touches are still consumed by the scroll view.
    assertTrue(scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
    scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));

    LJScrollView paintScroll = new LJScrollView(activity,
        Robolectric.buildAttributeSet().addAttribute(R.attr.paintcontrol, "true").build());
    paintScroll.setLayoutParams(new FrameLayout.LayoutParams(222, 111));
    LinearLayout layer0 = new LinearLayout(activity);
    LinearLayout layer1 = new LinearLayout(activity);
    LJPaintControl paint = new LJPaintControl(activity);
    layer1.addView(paint, new LinearLayout.LayoutParams(1, 1));
    layer0.addView(layer1);
    paintScroll.addView(layer0);
    // With the paintcontrol attribute, a layout request gives the paint control two layers down
    // the scroll view's own 222 by 111 size.
    paintScroll.requestLayout();
    assertEquals(222, paint.getLayoutParams().width);
    assertEquals(111, paint.getLayoutParams().height);
  }

  @Test
  public void pagerButtonsPageItsScrollView() {
    // A 3000-pixel child gives the pager's inner scroll view room to page.
    LJPagerView pager = new LJPagerView(activity);
    ((ViewGroup) pager.getInnerView()).addView(new View(activity), new ViewGroup.LayoutParams(300, 3000));
    root.addView(pager);
    layOut();
    LJScrollView scroll = pager.findViewById(R.id.verticallPager);
    pager.findViewById(R.id.verticallPagerUp).performClick();
    // Up at the top leaves the scroll at 0; down then scrolls forward and up scrolls back.
    assertEquals(0, scroll.getScrollY());
    pager.findViewById(R.id.verticallPagerDown).performClick();
    int paged = scroll.getScrollY();
    assertTrue(paged > 0);
    pager.findViewById(R.id.verticallPagerUp).performClick();
    assertTrue(scroll.getScrollY() < paged);
  }

  @Test
  public void snackbarShowsItsPartsForItsTimeAndReportsButtons() {
    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    // One message and one button with id 70; the second button has no text and stays hidden.
    LJSnackbar snack = LJSnackbar.make(activity, "Saved", "Undo", 70, null, 0);
    assertEquals(View.VISIBLE, snack.textViewMessage.getVisibility());
    assertEquals(View.VISIBLE, snack.btn1.getVisibility());
    assertEquals(View.GONE, snack.btn2.getVisibility());
    snack.show(LJSnackbar.LENGTH_SHORT);
    assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(snack.relativeLayout));
    // A short snackbar stays in the window manager through 9999 ms and is removed at 10000.
    idleFor(9999);
    assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(snack.relativeLayout));
    idleFor(1);
    assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(snack.relativeLayout));

    snack.show(LJSnackbar.LENGTH_LONG);
    idleFor(19999);
    assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(snack.relativeLayout));
    // A long snackbar is still shown at 19999 ms; clicking its button removes it at once and
    // reports id 70.
    snack.btn1.performClick();
    assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(snack.relativeLayout));
    assertEquals(Arrays.asList("snack 70"), Calls.log);

    LJSnackbar stays = LJSnackbar.make(activity, "", null, 0, "Two", 71);
    // An empty message hides the message view.
    assertEquals(View.GONE, stays.textViewMessage.getVisibility());
    stays.show(LJSnackbar.LENGTH_INDEFINITE);
    idleFor(60000);
    // An indefinite snackbar is still there after a minute and goes only through its close button.
    assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(stays.relativeLayout));
    stays.btnClose.performClick();
    assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(stays.relativeLayout));
  }
}
