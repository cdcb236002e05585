/*
 * Tests check the listener classes that pass widget, gesture, drag, text, focus and media player
 * events on to native methods. Each native method is shadowed to add an entry to Calls.log, and
 * the boolean ones return what Calls.add gives, which the tests set through Calls.answer. setUp
 * uses a FrameLayout tagged with LDIALOG_PTR 7 as the content, so views added to it sit inside a
 * window marked 7. Each test then checks which events reach the log, with which numbers and when.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;

import java.util.Arrays;

/** The listeners that report widget events to native code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJNativeListenersTest.ItemClick.class, LJNativeListenersTest.ItemSelected.class,
    LJNativeListenersTest.Tab.class, LJNativeListenersTest.ToolbarChange.class,
    LJNativeListenersTest.ToolbarClick.class, LJNativeListenersTest.Radio.class,
    LJNativeListenersTest.Triangle.class, LJNativeListenersTest.ViewClick.class,
    LJNativeListenersTest.Touch.class, LJNativeListenersTest.ViewTouch.class,
    LJNativeListenersTest.LongPress.class, LJNativeListenersTest.Drag.class,
    LJNativeListenersTest.Seek.class, LJNativeListenersTest.Text.class,
    LJNativeListenersTest.Focus.class, LJNativeListenersTest.Completion.class,
    LJNativeListenersTest.Error.class})
public class LJNativeListenersTest {
  @Implements(LJNativeOnItemClickListener.class)
  public static class ItemClick {
    @Implementation protected void nativeOnItemClick(long w, long id) { Calls.add("itemClick", w, id); }
  }
  @Implements(LJNativeOnItemSelectedListener.class)
  public static class ItemSelected {
    @Implementation protected void nativeOnItemSelected(View v, long w, long id) { Calls.add("selected", w, id); }
  }
  @Implements(LJNativeOnTabChangeListener.class)
  public static class Tab {
    @Implementation protected void nativeOnTabChangeListener(long w) { Calls.add("tab", w); }
  }
  @Implements(LJNativeTabbedToolbarOnTabChange.class)
  public static class ToolbarChange {
    @Implementation protected void nativeTabbedToolbarOnTabChange(int w, int cmd) { Calls.add("toolbarTab", w, cmd); }
  }
  @Implements(LJNativeTabbedToolbarOnTabButtonClicked.class)
  public static class ToolbarClick {
    @Implementation protected void nativeTabbedToolbarOnTabButtonClicked(int w, int cmd) { Calls.add("toolbarClick", w, cmd); }
  }
  @Implements(LJNativeRadioGroupOnCheckedChangeListener.class)
  public static class Radio {
    @Implementation protected void nativeRadioGroupOnCheckedChange(long w, int cmd) { Calls.add("radio", w, cmd); }
  }
  @Implements(LJNativeDisclosureTriangleOnClickListener.class)
  public static class Triangle {
    @Implementation protected void nativeOnClick(View v, long w, int id) { Calls.add("triangle", w, id); }
  }
  @Implements(LJNativeViewOnClickListener.class)
  public static class ViewClick {
    /**
     * Runs inside the native click, so a test can fire a second click while the first is still
     * being handled.
     */
    static Runnable during;
    @Implementation protected void nativeOnClick(View v, long w, int id) {
      Calls.add("click", w, id);
      if (during != null) during.run();
    }
  }
  @Implements(LJNativeOnTouchListener.class)
  public static class Touch {
    @Implementation protected boolean nativeOnTouch(long source, View v, MotionEvent e) { return Calls.add("touch", source, e.getAction()); }
  }
  @Implements(LJNativeViewOnTouchListener.class)
  public static class ViewTouch {
    @Implementation protected boolean nativeOnTouch(View v, long w, int id, MotionEvent e) { return Calls.add("viewTouch", w, id, e.getAction()); }
  }
  @Implements(LJOnControlGestureListener.class)
  public static class LongPress {
    @Implementation protected void nativeOnLongPress(long w, int cmd, float x, float y) { Calls.add("longPress", w, cmd, x, y); }
  }
  @Implements(LJNativeOnDragListener.class)
  public static class Drag {
    @Implementation protected boolean nativeOnDrag(long target, int action, float x, float y, ClipDescription d, ClipData c) {
      return Calls.add("drag", target, action, x, y);
    }
  }
  @Implements(LJNativeOnSeekBarChangeListener.class)
  public static class Seek {
    @Implementation protected void nativeOnSeekBarChange(long w, int cmd, int progress) { Calls.add("seek", w, cmd, progress); }
  }
  @Implements(LJNativeTextWatcher.class)
  public static class Text {
    @Implementation protected void nativeOnTextChanged(long w, int id) {
      // The lock matches the one the text test holds while it reads the log after sleeping,
      // because the delayed call is not driven by the main looper.
      synchronized (Calls.log) { Calls.add("text", w, id); }
    }
  }
  @Implements(LJNativeFocusChangeListener.class)
  public static class Focus {
    @Implementation protected void nativeFocusChangeListener(long w, int id) { Calls.add("focus", w, id); }
  }
  @Implements(LJMediaPlayerOnCompletionListener.class)
  public static class Completion {
    @Implementation protected void nativeOnCompletion(long p, MediaPlayer mp) { Calls.add("completion", p); }
  }
  @Implements(LJMediaPlayerOnErrorListener.class)
  public static class Error {
    @Implementation protected boolean nativeOnError(long p, MediaPlayer mp, int what, int extra) { return Calls.add("error", p, what, extra); }
  }

  private Activity activity;
  private FrameLayout window;

  @Before
  public void setUp() {
    Calls.reset();
    // during is static, so it is cleared here in case an earlier test left it set.
    ViewClick.during = null;
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    window = new FrameLayout(activity);
    window.setTag(R.id.LDIALOG_PTR, 7L);
    activity.setContentView(window);
  }

  // Every event is at (3, 4), which is why the long press entry shows 3.0 and 4.0.
  private static MotionEvent touch(int action) {
    long t = SystemClock.uptimeMillis();
    return MotionEvent.obtain(t, t, action, 3, 4, 0);
  }

  @Test
  public void listItemClicksAndSelectionsReachNative() {
    ListView list = new ListView(activity);
    list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
    list.setOnItemClickListener(new LJNativeOnItemClickListener(7, 3));
    window.addView(list);
    // The entry carries the listener's own id 3, not the row position or id.
    list.performItemClick(null, 1, 1);

    LJNativeOnItemSelectedListener selected = new LJNativeOnItemSelectedListener(7, 4);
    View row = new View(activity);
    window.addView(row);
    View outside = new View(activity);
    // Of these five calls only the first is expected to reach native; the repeat, the new
    // position, the view outside the window and the listener with window 0 all add nothing.
    selected.onItemSelected(list, row, 0, 0);
    selected.onItemSelected(list, row, 0, 0);
    selected.onItemSelected(list, row, 1, 1);
    selected.onItemSelected(list, outside, 0, 0);
    new LJNativeOnItemSelectedListener(0, 5).onItemSelected(list, row, 1, 1);
    assertEquals(Arrays.asList("itemClick 7 3", "selected 7 4"), Calls.log);
  }

  @Test
  public void tabsAndRadioGroupsReachNative() {
    new LJNativeOnTabChangeListener(7).onTabChanged("any");
    RadioGroup group = new RadioGroup(activity);
    new LJNativeTabbedToolbarOnTabChange(7, 20).onCheckedChanged(group, 11);
    // An unchecked state of -1 is still passed on with command 21.
    new LJNativeRadioGroupOnCheckedChangeListener(7, 21).onCheckedChanged(group, -1);
    Button first = new Button(activity);
    LJNativeTabbedToolbarOnTabButtonClicked tabButton = new LJNativeTabbedToolbarOnTabButtonClicked(7, 22);
    first.setOnClickListener(tabButton);
    first.performClick();
    // While isTouchHandlerActive is set, the second click is not passed on.
    tabButton.isTouchHandlerActive = true;
    first.performClick();
    Button triangle = new Button(activity);
    triangle.setOnClickListener(new LJNativeDisclosureTriangleOnClickListener(7, 23));
    triangle.performClick();
    assertEquals(Arrays.asList("tab 7", "toolbarTab 7 20", "radio 7 21", "toolbarClick 7 22", "triangle 7 23"), Calls.log);
  }

  @Test
  public void clickDuringNativeCallIsDropped() {
    final Button button = new Button(activity);
    button.setOnClickListener(new LJNativeViewOnClickListener(7, 30));
    // The inner click fires during the native call and is dropped; the later outer click is
    // logged, which gives two entries, not three.
    ViewClick.during = () -> { ViewClick.during = null; button.performClick(); };
    button.performClick();
    button.performClick();
    assertEquals(Arrays.asList("click 7 30", "click 7 30"), Calls.log);
  }

  @Test
  public void touchesAndLongPressReachNative() {
    View view = new View(activity);
    window.addView(view);
    view.setOnTouchListener(new LJNativeOnTouchListener(5));
    // Action 0 is ACTION_DOWN, reported with source 5; with answer false the event is not
    // consumed, and with answer true the ACTION_UP (1) is.
    assertFalse(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN)));
    Calls.answer = true;
    view.setOnTouchListener(new LJNativeViewOnTouchListener(7, 31));
    assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP)));
    Calls.answer = false;

    LJOnControlGestureListener gestures = new LJOnControlGestureListener(7);
    // A long press before SetLongPressCommand or after Destroy logs nothing; only the press with
    // command 32 does.
    gestures.onLongPress(touch(MotionEvent.ACTION_DOWN));
    gestures.SetLongPressCommand(32);
    gestures.onLongPress(touch(MotionEvent.ACTION_DOWN));
    gestures.Destroy();
    gestures.onLongPress(touch(MotionEvent.ACTION_DOWN));
    assertEquals(Arrays.asList("touch 5 0", "viewTouch 7 31 1", "longPress 7 32 3.0 4.0"), Calls.log);
  }

  @Test
  public void dropAndDragEndArePostedOthersAnsweredAtOnce() {
    LJNativeOnDragListener drag = new LJNativeOnDragListener(9);
    Calls.answer = true;
    // DRAG_STARTED (1) is answered at once with native's value, while DROP (3, with 5 and 6) and
    // DRAG_ENDED (4) return true at once and reach native only on idle.
    assertTrue(drag.onDrag(window, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build()));
    Calls.answer = false;
    assertTrue(drag.onDrag(window, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(5).setY(6).build()));
    assertTrue(drag.onDrag(window, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build()));
    assertEquals(1, Calls.log.size());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("drag 9 1 0.0 0.0", "drag 9 3 5.0 6.0", "drag 9 4 0.0 0.0"), Calls.log);
  }

  @Test
  public void seekBarReportsUserChangesAndTheEnd() {
    SeekBar seek = new SeekBar(activity);
    LJNativeOnSeekBarChangeListener listener = new LJNativeOnSeekBarChangeListener(7);
    seek.setOnSeekBarChangeListener(listener);
    // Nothing is reported before the commands are set; then the user change logs progress 6 with
    // command 40, and the end logs command 41 with 0.
    listener.onProgressChanged(seek, 5, true);
    listener.onStopTrackingTouch(seek);
    listener.setCommandOnChange(40);
    listener.setCommandOnEnd(41);
    seek.setProgress(9);
    listener.onProgressChanged(seek, 6, true);
    listener.onStopTrackingTouch(seek);
    assertEquals(Arrays.asList("seek 7 40 6", "seek 7 41 0"), Calls.log);
  }

  @Test
  public void textChangesReachNativeAtOnceOrAfterAPause() throws InterruptedException {
    EditText edit = new EditText(activity);
    LJNativeTextWatcher watcher = new LJNativeTextWatcher(7, 50);
    edit.addTextChangedListener(watcher);
    // Without the pause mode each change is reported at once; with a 100 ms pause, three quick
    // changes give a single entry, which the 400 ms sleep lets arrive.
    edit.setText("a");
    assertEquals(Arrays.asList("text 7 50"), Calls.log);
    watcher.setNotifyAfterTextChanged(true);
    watcher.setNotifyAfterTextChangedDelay(100);
    edit.setText("ab");
    edit.setText("abc");
    edit.setText("abcd");
    assertEquals(1, Calls.log.size());
    Thread.sleep(400);
    synchronized (Calls.log) {
      assertEquals(Arrays.asList("text 7 50", "text 7 50"), Calls.log);
    }
  }

  @Test
  public void focusChangesReachNativeAndSetTheKeyboardMode() {
    EditText edit = new EditText(activity);
    Button other = new Button(activity);
    other.setFocusableInTouchMode(true);
    LinearLayout column = new LinearLayout(activity);
    column.addView(edit);
    column.addView(other);
    window.addView(column);
    // Focus on the field sets ADJUST_PAN and losing it sets ALWAYS_HIDDEN; the three expected
    // entries fit gain 60, no entry for the loss while the lost-focus id is -1, gain 60, then loss
    // 61.
    LJNativeFocusChangeListener listener = new LJNativeFocusChangeListener(activity, 7, 60, -1);
    edit.setOnFocusChangeListener(listener);
    edit.requestFocus();
    assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
        activity.getWindow().getAttributes().softInputMode);
    other.requestFocus();
    assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
        activity.getWindow().getAttributes().softInputMode);
    listener.setLostFocusID(61);
    edit.requestFocus();
    other.requestFocus();
    assertEquals(Arrays.asList("focus 7 60", "focus 7 60", "focus 7 61"), Calls.log);
  }

  @Test
  public void mediaPlayerEndAndErrorReachNative() {
    MediaPlayer player = new MediaPlayer();
    new LJMediaPlayerOnCompletionListener(8).onCompletion(player);
    Calls.answer = true;
    // what 1 and extra -1004 are passed through unchanged, and the result follows Calls.answer.
    assertTrue(new LJMediaPlayerOnErrorListener(8).onError(player, 1, -1004));
    assertEquals(Arrays.asList("completion 8", "error 8 1 -1004"), Calls.log);
  }
}
