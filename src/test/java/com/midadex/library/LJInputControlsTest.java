/*
 * Robolectric tests for the text edit, rich edit, date-time field, combo box and its adapter,
 * horizontal number picker, decibel edit/seek bar pair and seek bar. Each native hook is replaced
 * by a shadow that appends its name and arguments to the shared Calls log. ActivityShadow is also
 * registered for the activity-level test. setUp gives every test a resumed activity whose content
 * root is tagged with window value 7 under LDIALOG_PTR, matching the window value the tests pass.
 * Timing-dependent behaviour such as double clicks and press-and-hold repeats is driven by idling
 * the paused main looper for exact spans. Each test then compares the log, or the controls'
 * visible text, with the expected result.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinearLayout;
import org.robolectric.shadows.ShadowTextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/** Text, date, combo box and number controls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJInputControlsTest.Edit.class, LJInputControlsTest.Rich.class, LJInputControlsTest.DateClick.class,
    LJInputControlsTest.Combo.class, LJInputControlsTest.Picker.class, LJInputControlsTest.ValueChange.class,
    ActivityShadow.class})
public class LJInputControlsTest {
  // Replaces the edit text's click, double-click and Enter hooks, each logging window and command
  // id.
  @Implements(LJEditText.class)
  public static class Edit extends ShadowTextView {
    @Implementation protected void nativeOnClick(long w, int id) { Calls.add("click", w, id); }
    @Implementation protected void nativeOnDoubleClick(long w, int id) { Calls.add("double", w, id); }
    @Implementation protected void nativeOnEnterPressed(long w, int id) { Calls.add("enter", w, id); }
  }
  // The rich edit's selection hook also logs the start and end offsets.
  @Implements(LJRichEditText.class)
  public static class Rich extends ShadowTextView {
    @Implementation protected void nativeOnClick(long w, int id) { Calls.add("click", w, id); }
    @Implementation protected void nativeOnDoubleClick(long w, int id) { Calls.add("double", w, id); }
    @Implementation protected void nativeOnSelectionChange(long w, int id, int start, int end) { Calls.add("selection", w, id, start, end); }
  }
  @Implements(LJDateTimeClickedListener.class)
  public static class DateClick {
    @Implementation protected void nativeOnDateTimeClick(View v, long w, int id) { Calls.add("date", w, id); }
  }
  @Implements(LJComboBox.class)
  public static class Combo extends ShadowTextView {
    @Implementation protected void nativeOnItemClick(long w, int cmd, int row) { Calls.add("combo", w, cmd, row); }
  }
  @Implements(LJHorizontalNumberPicker.class)
  public static class Picker extends ShadowLinearLayout {
    /**
     * Returns whatever Calls.add returns, because the native value-changed hook has a boolean
     * result.
     */
    @Implementation protected boolean nativeOnValueChanged(long w, int cmd, boolean integer) { return Calls.add("value", w, cmd, integer); }
    /**
     * Layout is made a no-op so laying out the picker adds nothing to the log.
     */
    @Implementation protected void nativeOnLayout(boolean changed, int l, int t, int r, int b) { }
  }
  @Implements(LJNativeOnValueChangeListener.class)
  public static class ValueChange {
    @Implementation protected void nativeOnValueChange(long w, int id) { Calls.add("valueChange", w, id); }
  }

  private Activity activity;
  private FrameLayout root;

  // The LDIALOG_PTR tag is set before the root becomes content. The log is cleared last so entries
  // from setup do not count.
  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    root = new FrameLayout(activity);
    root.setTag(R.id.LDIALOG_PTR, 7L);
    activity.setContentView(root);
    Calls.reset();
  }

  // Runs every main-looper runnable due within the given span of virtual time.
  private static void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void editTextClicksDoubleClicksEnterAndReadOnly() {
    LJEditText edit = new LJEditText(activity, 7);
    root.addView(edit);
    // Setting command ids logs nothing. The 1000 ms idle puts the first click well apart from any
    // earlier one.
    edit.handleClick(10);
    edit.HandleDoubleClick(11);
    edit.HandleEnterPressed(12);
    idleFor(1000);
    // Four clicks spaced 300, 200 and 100 ms apart, followed by Enter, must produce exactly the
    // asserted sequence. This includes one double-click entry and a click entry logged after it.
    edit.performClick();
    idleFor(300);
    edit.performClick();
    idleFor(200);
    edit.performClick();
    idleFor(100);
    edit.performClick();
    edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertEquals(Arrays.asList("click 7 10", "click 7 10", "double 7 11", "click 7 10", "enter 7 12"), Calls.log);

    // The key listener is saved before read-only mode removes it. The repeated setReadOnly(true)
    // must not replace the saved listener with null, since setReadOnly(false) has to restore the
    // very same instance.
    KeyListener keys = edit.getKeyListener();
    edit.setReadOnly(true);
    assertNull(edit.getKeyListener());
    edit.setReadOnly(true);
    edit.setReadOnly(false);
    assertSame(keys, edit.getKeyListener());
    // getValueFloat parses the current text, so "2.5" reads back as 2.5 exactly.
    edit.setText("2.5");
    assertEquals(2.5f, edit.getValueFloat(), 0f);
  }

  @Test
  public void richEditClicksDoubleClicksAndSelection() {
    LJRichEditText rich = new LJRichEditText(activity, 7);
    // Constructing the rich edit must not call any native hook.
    assertTrue(Calls.log.toString(), Calls.log.isEmpty());
    rich.handleClick(20);
    rich.setDoubleClickTimeoutMs(200);
    // With a 200 ms window, the first click logs at once. A second click right after it adds
    // nothing, even though a double-click command is set by then.
    rich.performClick();
    rich.handleDoubleClick(21);
    rich.performClick();
    assertEquals(Arrays.asList("click 7 20"), Calls.log);
    // Once the window has passed, a click logs normally and one 100 ms later is reported as a
    // double click.
    idleFor(200);
    rich.performClick();
    idleFor(100);
    rich.performClick();
    assertEquals(Arrays.asList("click 7 20", "click 7 20", "double 7 21"), Calls.log);
    // Selecting offsets 1 to 3 in "hello" is expected to report exactly those offsets.
    rich.handleSelectionChange(22);
    rich.setText("hello");
    rich.setSelection(1, 3);
    assertEquals("selection 7 22 1 3", Calls.log.get(Calls.log.size() - 1));
  }

  @Test
  public void dateTimeFieldFormatsAndReportsClicks() {
    // Calendar.MARCH is the zero-based month 2, yet the date-only format shows it as 03 in
    // yyyy/MM/dd order.
    LJDateTimeField field = new LJDateTimeField(activity);
    field.initDateOnly();
    field.setDateTime(2024, Calendar.MARCH, 5, 14, 7, 9);
    assertEquals("2024/03/05", field.getText().toString());
    // Changing the mode does not reformat by itself, so updateText is called after each switch.
    field.initTimeOnly(true);
    field.updateText();
    assertEquals("14:07:09", field.getText().toString());
    field.initTimeOnly(false);
    field.updateText();
    // The 12-hour form shows 14:07 as 02:07:09 plus a day-period marker. The marker's text depends
    // on locale, so only the prefix is checked.
    assertTrue(field.getText().toString().startsWith("02:07:09 "));
    // The listener carries window 7 and command 30, and clicking the field logs both.
    field.setOnClickListener(new LJDateTimeClickedListener(7, 30));
    field.performClick();
    assertEquals(Arrays.asList("date 7 30"), Calls.log);
  }

  @Test
  public void comboBoxOpensAtTheMatchAndReportsPicks() {
    LJComboBox combo = new LJComboBox(activity);
    LJComboBoxAdapter<String> adapter = new LJComboBoxAdapter<>(activity, android.R.layout.simple_list_item_1,
        new ArrayList<>(Arrays.asList("Alpha", "Beta", "beta two")));
    combo.setAdapter(adapter);
    // The 20 px arrow is the right compound drawable of a 200 px wide box. A touch at x=190 falls
    // within its strip and x=10 falls outside it.
    ColorDrawable arrow = new ColorDrawable(0xFF000000);
    arrow.setBounds(0, 0, 20, 20);
    combo.setCompoundDrawables(null, null, arrow, null);
    root.addView(combo, new FrameLayout.LayoutParams(200, 40));
    // One idle lets the combo be laid out inside its 200×40 params before the touches are sent.
    idleFor(1);
    combo.setText("BE");
    long t = android.os.SystemClock.uptimeMillis();
    // A release on the text area is not consumed. A release on the arrow is consumed and opens the
    // popup list.
    assertFalse(combo.onTouch(combo, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 5, 0)));
    assertTrue(combo.onTouch(combo, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 190, 5, 0)));
    ListPopupWindow popup = shadowOf(activity.getApplication()).getLatestListPopupWindow();
    assertTrue(popup.isShowing());
    android.widget.ListView lv = popup.getListView();
    // The list is laid out just 20 px tall so only one row is in view. The expected first visible
    // position 1 shows the popup opened scrolled to "Beta", the first entry matching "BE"
    // regardless of case.
    lv.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
    lv.layout(0, 0, 200, 20);
    assertEquals(1, lv.getFirstVisiblePosition());

    final int[] watched = new int[1];
    combo.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
      public void onTextChanged(CharSequence s, int a, int b, int c) { watched[0]++; }
      public void afterTextChanged(Editable s) { }
    });
    final ArrayList<String> heard = new ArrayList<>();
    combo.addCBItemClickedListener(e -> heard.add(e.getIndexClicked() + " " + e.getStringClicked()));
    // Before the window and command are set, a pick reaches only the Java listeners. After
    // setWindowPointer and setOnItemClickCommand, the pick at 0 also logs "combo 7 40 0".
    combo.onItemClick(null, null, 2, 2);
    combo.setWindowPointer(7);
    combo.setOnItemClickCommand(40);
    combo.onItemClick(null, null, 0, 0);
    // Picking writes the item's text without triggering text watchers, leaving the count at 0, and
    // dismisses the popup.
    assertEquals("Alpha", combo.getText().toString());
    assertEquals(0, watched[0]);
    assertFalse(popup.isShowing());
    assertEquals(Arrays.asList("2 beta two", "0 Alpha"), heard);
    assertEquals(Arrays.asList("combo 7 40 0"), Calls.log);
    // After swapping in a plain ArrayAdapter, a release on the text area is still not consumed.
    combo.setAdapter(new android.widget.ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("One")));
    assertFalse(combo.onTouch(combo, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 5, 0)));
  }

  @Test
  public void comboAdapterEditsItsList() {
    LJComboBoxAdapter<String> adapter = new LJComboBoxAdapter<>(activity, android.R.layout.simple_list_item_1,
        new ArrayList<>(Arrays.asList("b", "c")));
    // The list goes b,c → b,c,d → a,b,c,d → a,b,d, so three items remain. Reverse order then gives
    // d,b,a, which puts "a" at 2 and "b" in row 1.
    adapter.add("d");
    adapter.insert("a", 0);
    adapter.remove("c");
    assertEquals(3, adapter.getCount());
    adapter.sort(Collections.reverseOrder());
    assertEquals("d", adapter.getItem(0));
    assertEquals(2, adapter.getPosition("a"));
    TextView row = (TextView) adapter.getView(1, null, root);
    assertEquals("b", row.getText().toString());
    adapter.clear();
    assertEquals(0, adapter.getCount());
  }

  // Both events share one timestamp. The hold is simulated by idling between down and up, which
  // lets any repeat runnables run while the button stays pressed.
  private static void press(View button, long heldMs) {
    long t = android.os.SystemClock.uptimeMillis();
    button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    idleFor(heldMs);
    button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
  }

  @Test
  public void numberPickerStepsRepeatsAndReportsTypedValues() {
    LJHorizontalNumberPicker picker = new LJHorizontalNumberPicker(activity, false);
    root.addView(picker);
    // The picker's children are, in order, the minus button, the edit field and the plus button.
    View minus = picker.getChildAt(0);
    EditText edit = (EditText) picker.getChildAt(1);
    View plus = picker.getChildAt(2);
    picker.setMinValue(0);
    picker.setMaxValue(3);
    picker.setStep(1);
    // Only setValue is expected to reach native here, logging true for an integer step. Button
    // presses add no entries, so the log size stays at 1.
    picker.handleOnValueChanged(7, 50);
    picker.setValue(1);
    assertEquals(Arrays.asList("value 7 50 true"), Calls.log);
    press(plus, 0);
    assertEquals("2", edit.getText().toString());
    // A 700 ms hold repeats upward but stops at the maximum 3, and the button is no longer pressed
    // after release. A 650 ms hold on minus runs from 3 down to the minimum 0.
    press(plus, 700);
    assertEquals("3", edit.getText().toString());
    assertFalse(plus.isPressed());
    press(minus, 650);
    assertEquals("0", edit.getText().toString());
    assertEquals(1, Calls.log.size());

    // With a fractional step the value report is logged with false. One minus press moves 1.5 down
    // by 0.25 to 1.25.
    picker.setStep(0.25f);
    picker.setValueFloat(1.5f);
    press(minus, 0);
    assertEquals("1.25", edit.getText().toString());
    assertEquals("value 7 50 false", Calls.log.get(1));
  }

  @Test
  public void numberPickerBackGoesToTheActivity() {
    // The picker is placed in the native activity so that Back is routed through it.
    LJNativeActivity host = Robolectric.buildActivity(LJNativeActivity.class).setup().get();
    LJHorizontalNumberPicker picker = new LJHorizontalNumberPicker(host, false);
    // The log is cleared after creation and again after the key handling returns true. The second
    // clear proves that the "back" entry comes only from work posted to the main looper, which
    // idle() then runs.
    Calls.reset();
    assertTrue(picker.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    Calls.reset();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("back"), Calls.log);
  }

  @Test
  public void pickerFormatterAndValueListener() {
    NumberPicker picker = new NumberPicker(activity);
    // With these arguments the formatter blocks focus from reaching the picker's children. The
    // call at the end with 0, 1 and 0 lets focus go to them again.
    LJHorizontalNumberPicker.setNumberPickerFormatter(picker, -1f, 0.5f, 1);
    assertEquals(NumberPicker.FOCUS_BLOCK_DESCENDANTS, picker.getDescendantFocusability());
    picker.setMinValue(0);
    picker.setMaxValue(4);
    picker.setValue(3);
    root.addView(picker);
    picker.setOnValueChangedListener(new LJNativeOnValueChangeListener(7, 60));
    // Only the listener with window 7 and command 60, moving from 3 to 4, is expected to reach
    // native. The window 8 listener moving from 0 to 1 must log nothing.
    new LJNativeOnValueChangeListener(8, 61).onValueChange(picker, 0, 1);
    new LJNativeOnValueChangeListener(7, 60).onValueChange(picker, 3, 4);
    assertEquals(Arrays.asList("valueChange 7 60"), Calls.log);
    LJHorizontalNumberPicker.setNumberPickerFormatter(picker, 0f, 1f, 0);
    assertEquals(NumberPicker.FOCUS_AFTER_DESCENDANTS, picker.getDescendantFocusability());
  }

  @Test
  public void dbEditKeepsTextAndSeekBarInStep() {
    LinearLayout control = new LinearLayout(activity);
    EditText text = new EditText(activity);
    SeekBar seek = new LJSeekBar(activity);
    // The bar spans 0–40 with a minimum of -20 stored as a tag, so progress p stands for p − 20
    // dB.
    seek.setMax(40);
    seek.setTag(R.id.TRACKBAR_MIN_VALUE, -20L);
    control.addView(text);
    control.addView(seek);
    root.addView(control);
    LJNativeOnDBEditChangeListener listener = new LJNativeOnDBEditChangeListener(control);
    seek.setOnSeekBarChangeListener(listener);
    text.addTextChangedListener(listener);
    // Progress 5 writes 5 − 20 = -15 as "-15db". Typing "12db" sets the progress to 12 + 20 = 32.
    seek.setProgress(5);
    assertEquals("-15db", text.getText().toString());
    text.setText("12db");
    assertEquals(32, seek.getProgress());
    text.setText("-15db");
    assertEquals(5, seek.getProgress());
    // 90 dB would be progress 110, so it clamps to 40. The text is rewritten to the top value, 40
    // − 20 = 20 dB.
    text.setText("90db");
    assertEquals(40, seek.getProgress());
    assertEquals("20db", text.getText().toString());
  }

  @Test
  public void seekBarKeepsParentsFromTakingItsDrag() {
    final boolean[] disallowed = new boolean[1];
    // The overridden parent records the last value the seek bar passes to
    // requestDisallowInterceptTouchEvent. A press must ask its parents not to intercept the drag.
    FrameLayout parent = new FrameLayout(activity) {
      @Override public void requestDisallowInterceptTouchEvent(boolean b) { disallowed[0] = b; }
    };
    LJSeekBar seek = new LJSeekBar(activity);
    parent.addView(seek);
    long t = android.os.SystemClock.uptimeMillis();
    seek.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    assertTrue(disallowed[0]);
  }
}
