/*
 * Robolectric tests for LJListAdapter inside a ListView in an activity window, together with its
 * click, long-click, selection, touch, header and scroll listeners. Shadows replace each native
 * hook and append its name and arguments to the shared Calls log. setUp creates a fresh adapter
 * with window 7 and two columns, name and size, for every test. The collect helpers flatten a
 * row's view tree in pre-order, so index 0 is the row root and later indexes follow child order.
 * Tests read rows either from getView alone or after laying the ListView out. Assertions cover
 * rendered text, colours, visibility, sort order and the exact native log.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** LJListAdapter in a ListView of an activity window, with the list listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJListAdapterTest.Adapter.class, LJListAdapterTest.Click.class, LJListAdapterTest.LongClick.class,
    LJListAdapterTest.Selected.class, LJListAdapterTest.Touch.class})
public class LJListAdapterTest {
  // The pick hook logs only row, column, item and value, without window, handler or id. That is
  // why "picked" entries are shorter than the others.
  @Implements(LJListAdapter.class)
  public static class Adapter {
    @Implementation protected void nativeOnSelectChanged(long w, int cmd, int row) { Calls.add("select", w, cmd, row); }
    @Implementation protected void nativeOnCheckedChanged(long w, int cmd, int row) { Calls.add("check", w, cmd, row); }
    @Implementation protected void nativeOnEditTextLostFocus(long w, long h, int id, int row, int col, String v) { Calls.add("edited", w, h, id, row, col, v); }
    @Implementation protected void nativeOnDropDownClicked(long w, long h, int id, int row, int col) {
      Calls.add("dropDown", w, h, id, row, col);
    }
    @Implementation protected void nativeOnDropDownItemClicked(long w, long h, int id, int row, int col, int item, String v) { Calls.add("picked", row, col, item, v); }
  }
  @Implements(LJNativeListViewOnItemClickListener.class)
  public static class Click {
    @Implementation protected void nativeListViewOnItemClick(long w, int id, int row) { Calls.add("click", w, id, row); }
    @Implementation protected void nativeListViewOnItemDoubleClick(long w, int id, int row) { Calls.add("double", w, id, row); }
  }
  @Implements(LJNativeListViewOnItemLongClickListener.class)
  public static class LongClick {
    @Implementation protected void nativeListViewOnItemLongClick(long w, int id, int row) { Calls.add("long", w, id, row); }
  }
  @Implements(LJNativeListViewOnItemSelectedListener.class)
  public static class Selected {
    @Implementation protected void nativeListViewOnItemSelected(View v, long w, long id) { Calls.add("listSelected", w, id); }
  }
  @Implements(LJListViewOnTouchListener.class)
  public static class Touch {
    /**
     * Returns whatever Calls.add returns, because the native touch hook has a boolean result.
     */
    @Implementation protected boolean nativeOnTouchEvent(View v, MotionEvent e, long w, int cmd, boolean continued) { return Calls.add("touch", w, cmd, continued); }
  }

  private Activity activity;
  private ListView list;
  private LJListAdapter adapter;

  // Idling after setContentView lets the window settle before the adapter is built. The log reset
  // comes after the two columns are added.
  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    list = new ListView(activity);
    activity.setContentView(list);
    shadowOf(Looper.getMainLooper()).idle();
    adapter = new LJListAdapter(activity, 7);
    adapter.insertColumn("name", 100, Gravity.LEFT, false);
    adapter.insertColumn("size", 60, Gravity.RIGHT, false);
    Calls.reset();
  }

  // Returns a mutable list so the adapter can hold and change the row it receives.
  private static ArrayList<String> row(String... values) {
    return new ArrayList<>(Arrays.asList(values));
  }

  // Walks depth-first, adding each view before its children, so positions in the output are stable
  // for a given row layout.
  private static void collect(View v, List<View> out) {
    out.add(v);
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
  }

  // Builds a new row with no recycled view and never lays it out, so it shows the adapter's state
  // at this moment.
  private List<View> viewsOf(int position) {
    List<View> views = new ArrayList<>();
    collect(adapter.getView(position, null, list), views);
    return views;
  }

  @Test
  public void rowsShowTheirColumnsButtonsAndColours() {
    // With the check and sub-image styles on, a row's pre-order list begins with the row root,
    // then the CheckBox, then the ImageView.
    adapter.setStyleCheck(true);
    adapter.setStyleSubImages();
    adapter.insertColumn("hidden", 40, Gravity.LEFT, false);
    adapter.setColumnHidden(2, true);
    adapter.insertLeftButton(R.drawable.plusblack, 30, false, 40);
    adapter.insertRightButton(R.drawable.minusblack, 31, false, 40);
    adapter.addTextWithImage("song", R.drawable.list_selected, 99);
    adapter.setColumnString(0, 1, "12");
    adapter.add(row("other", "3", "x"));
    // Row 1 gets red text as ARGB 255,255,0,0, which prints as ffff0000. Column 1 gets blue,
    // ff0000ff, which is expected to override the row colour in that column.
    adapter.setRowTextColor(1, 255, 255, 0, 0);
    adapter.setRowBackgroundColor(1, 0xFF00FF00);
    adapter.setColumnTextColor(1, 255, 0, 0, 255);

    List<View> views = viewsOf(1);
    assertTrue(views.get(1) instanceof CheckBox);
    assertTrue(views.get(2) instanceof ImageView);
    List<String> texts = new ArrayList<>();
    int buttons = 0;
    // CheckBox is itself a Button, so it is excluded from both counts. Only visible texts are
    // kept, so the hidden third column's "x" does not appear.
    for (View v : views) {
      if (v instanceof Button && !(v instanceof CheckBox)) buttons++;
      else if (v instanceof TextView && !(v instanceof CheckBox) && v.getVisibility() == View.VISIBLE) {
        texts.add(((TextView) v).getText() + "#" + Integer.toHexString(((TextView) v).getCurrentTextColor()));
      }
    }
    assertEquals(2, buttons);
    assertEquals(Arrays.asList("other#ffff0000", "3#ff0000ff"), texts);
    // The row background colour is applied to the row root, which is index 0 in pre-order.
    assertEquals(0xFF00FF00, ((android.graphics.drawable.ColorDrawable) views.get(0).getBackground()).getColor());
    assertEquals(99, adapter.getItemData(0));
    // The views collected earlier are expected to show the new text as well, not just rows built
    // later.
    adapter.setColumnString(1, 0, "renamed");
    assertTrue(views.stream().anyMatch(v -> v instanceof TextView && "renamed".contentEquals(((TextView) v).getText())));

    // The red colour follows its row. After row 0 is deleted, "renamed" is at 0. After sorting by
    // name, "alpha" comes first and "renamed" is at 1, while "alpha" itself is not red.
    adapter.deleteItem(0);
    assertEquals(0xFFFF0000, colorOf(0, "renamed"));
    adapter.add(row("alpha", "1", "y"));
    adapter.sortColumn(0, true);
    assertEquals(0xFFFF0000, colorOf(1, "renamed"));
    assertFalse(0xFFFF0000 == colorOf(0, "alpha"));
  }

  // Returns the text colour of the first view in the row showing that text, or 0 when none
  // matches.
  private int colorOf(int position, String text) {
    for (View v : viewsOf(position))
      if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return ((TextView) v).getCurrentTextColor();
    return 0;
  }

  @Test
  public void columnsSortAsNumbersOrTextAndHeaderFlips() {
    adapter.add(row("b", "10"));
    adapter.add(row("c", "9"));
    adapter.add(row("a", "100"));
    // The size column sorts by numeric value, 9, 10, 100, not as text, which would give 10, 100,
    // 9.
    adapter.sortColumn(1, true);
    assertEquals(Arrays.asList("9", "10", "100"), Arrays.asList(adapter.getColumnString(0, 1),
        adapter.getColumnString(1, 1), adapter.getColumnString(2, 1)));
    View header = new View(activity);
    // The first header click sorts column 0 ascending, putting "a" first. The second click
    // reverses it, putting "c" first.
    header.setOnClickListener(new LJHeaderOnClickListener(adapter, 0));
    header.performClick();
    assertEquals("a", adapter.getColumnString(0, 0));
    header.performClick();
    assertEquals("c", adapter.getColumnString(0, 0));
    adapter.setColumnString(0, 1, "-1");
    adapter.sortColumn(1, true);
    assertEquals(Arrays.asList("-1", "10", "100"), Arrays.asList(adapter.getColumnString(0, 1),
        adapter.getColumnString(1, 1), adapter.getColumnString(2, 1)));
    // "10" is expected at 1, while a missing string gives 0, not -1. A row index past the end
    // reads as an empty string.
    assertEquals(1, adapter.findString("10", 0));
    assertEquals(0, adapter.findString("missing", 0));
    assertEquals("", adapter.getColumnString(5, 0));
    adapter.setColumnString(0, 1, "1");
    adapter.add(row("d"));
    adapter.add(row("e", ""));
    adapter.add(row("f", "12345678901234567890"));
    // Rows with a missing or empty size sort first, then 1, 10, 100. The 20-digit value is larger
    // than a long can hold, yet it is expected last.
    adapter.sortColumn(1, true);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < 6; i++) names.add(adapter.getColumnString(i, 0));
    assertEquals(Arrays.asList("d", "e", "c", "b", "a", "f"), names);
  }

  @Test
  public void selectionAndCheckRulesReportToNative() {
    adapter.add(row("a", "1"));
    adapter.add(row("b", "2"));
    adapter.setSelectChangeCommand(40);
    adapter.setCheckChangedCommand(41);
    // By default rows toggle: selecting 0 and 1 gives two selected, and selecting 1 again clears
    // it and leaves 0 current. In single-select mode, selecting 1 leaves one row selected. With
    // no-deselect set, selecting the selected row keeps it.
    adapter.setCurSelected(0);
    adapter.setCurSelected(1);
    assertEquals(2, adapter.getSelectedCount());
    adapter.setCurSelected(1);
    assertEquals(0, adapter.getCurSelected());
    adapter.setStyleSingleSel();
    adapter.setCurSelected(1);
    assertEquals(1, adapter.getSelectedCount());
    adapter.setNoDeselectSelectedRow(true);
    adapter.setCurSelected(1);
    assertTrue(adapter.getSelect(1));
    // Setting the same check state twice logs only once. handleButtonClick reports through the
    // command it is given, 50, not the check command 41.
    adapter.setCheck(0, true);
    adapter.setCheck(0, true);
    adapter.handleButtonClick(1, 50);
    assertEquals(Arrays.asList("select 7 40 0", "select 7 40 1", "select 7 40 1", "select 7 40 1",
        "select 7 40 1", "check 7 41 0", "check 7 50 1"), Calls.log);
  }

  @Test
  public void editColumnReportsAChangedValueOnLostFocus() {
    // The handler value 3 and control id 9 appear in the log entry as "7 3 9 …", followed by row
    // 0, column 1 and the new text.
    adapter.setLVExtColumnHandlerPtr(3);
    adapter.setControlId(9);
    adapter.setExtColumn(1, LJListAdapter.LVExtColumnType.LVExtColumnEdit);
    adapter.add(row("a", "1"));
    list.setAdapter(adapter);
    List<View> views = shownViewsOf(0);
    EditText edit = null;
    for (View v : views) if (v instanceof EditText) edit = (EditText) v;
    // Gaining focus and then losing it without a change logs nothing. Only a loss of focus after
    // the text changed reports, and the new value is also written into the row.
    edit.getOnFocusChangeListener().onFocusChange(edit, true);
    edit.getOnFocusChangeListener().onFocusChange(edit, false);
    edit.setText("5");
    edit.getOnFocusChangeListener().onFocusChange(edit, false);
    assertEquals(Arrays.asList("edited 7 3 9 0 1 5"), Calls.log);
    assertEquals("5", adapter.getColumnString(0, 1));
  }

  // Lays the list out at 300×300 so it creates its row views. getChildAt(position) matches adapter
  // rows only while the list is scrolled to the top.
  private List<View> shownViewsOf(int position) {
    list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 300, 300);
    List<View> views = new ArrayList<>();
    collect(list.getChildAt(position), views);
    return views;
  }

  private List<Button> buttonsShownIn(int position) {
    List<Button> buttons = new ArrayList<>();
    for (View v : shownViewsOf(position)) if (v instanceof Button && !(v instanceof CheckBox)) buttons.add((Button) v);
    return buttons;
  }

  @Test
  public void buttonHiddenIfNotSelectedShowsOnlyOnSelectedRows() {
    // The right button is created with hide-unless-selected true, the left one with false.
    adapter.insertLeftButton(R.drawable.plusblack, 30, false, 40);
    adapter.insertRightButton(R.drawable.minusblack, 31, true, 40);
    adapter.add(row("a", "1"));
    adapter.add(row("b", "2"));
    adapter.setCurSelected(0);
    list.setAdapter(adapter);
    assertEquals(View.VISIBLE, buttonsShownIn(0).get(1).getVisibility());
    List<Button> unselected = buttonsShownIn(1);
    assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE),
        Arrays.asList(unselected.get(0).getVisibility(), unselected.get(1).getVisibility()));
    // The click listener shifts positions down by one, so list position 2 selects row 1. After
    // relayout, row 1's right button becomes visible.
    new LJNativeListViewOnItemClickListener(7, 60, adapter).onItemClick(list, null, 2, 2);
    assertEquals(View.VISIBLE, buttonsShownIn(1).get(1).getVisibility());
  }

  // Measures and lays out the view at 100×40, then idles so callbacks the spinner posts for a new
  // selection can run.
  private static void layOut(View v) {
    v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
    v.layout(0, 0, 100, 40);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void dropDownColumnOpensFillsAndPicks() {
    adapter.setExtColumn(1, LJListAdapter.LVExtColumnType.LVExtColumnDropDown);
    adapter.SetCBDropDownStyle(android.R.layout.simple_spinner_item);
    adapter.add(row("a", "one"));
    View rowView = adapter.getView(0, null, list);
    android.widget.FrameLayout host = new android.widget.FrameLayout(activity);
    host.addView(rowView);
    activity.setContentView(host);
    shadowOf(Looper.getMainLooper()).idle();
    List<View> views = new ArrayList<>();
    collect(rowView, views);
    Spinner spinner = null;
    for (View v : views) if (v instanceof Spinner) spinner = (Spinner) v;
    long t = SystemClock.uptimeMillis();
    // Pressing the spinner logs the drop-down request as window 7, handler 0, id 0, row 0 and
    // column 1. The test then fills it the way native code would.
    spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    adapter.LVDropDownAddString("two");
    adapter.LVSetSelection("two");
    // Choosing "two" through LVSetSelection moves the spinner to 1 but is expected to log no pick.
    assertEquals(1, spinner.getSelectedItemPosition());
    layOut(spinner);
    assertEquals(Arrays.asList("dropDown 7 0 0 0 1"), Calls.log);
    // A choice made on the spinner logs the pick, item 0 "one". After LVSetSelection("one"),
    // choosing 1 logs "two" and writes it into column 1.
    spinner.setSelection(0);
    layOut(spinner);
    assertEquals("picked 0 1 0 one", Calls.log.get(1));
    adapter.LVSetSelection("one");
    spinner.setSelection(1);
    layOut(spinner);
    assertEquals(Arrays.asList("picked 0 1 1 two", "two"), Arrays.asList(Calls.log.get(2), adapter.getColumnString(0, 1)));
    adapter.LVClearDropDown();
    assertEquals(0, spinner.getAdapter().getCount());
  }

  @Test
  public void comboBoxColumnIsBuiltFromItsLayoutAndWritesPicks() {
    adapter.setExtColumn(1, LJListAdapter.LVExtColumnType.LVExtColumnDropDownEdit);
    // The combo cell is inflated from R.layout.combobox and is expected to carry a right-hand
    // drawable as its arrow.
    adapter.SetCBRes(R.layout.combobox);
    adapter.SetCBDropDownStyle(android.R.layout.simple_list_item_1);
    adapter.add(row("a", "one"));
    list.setAdapter(adapter);
    LJComboBox combo = null;
    for (View v : shownViewsOf(0)) if (v instanceof LJComboBox) combo = (LJComboBox) v;
    assertTrue(combo.getCompoundDrawables()[2] != null);
    long t = SystemClock.uptimeMillis();
    combo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    adapter.LVDropDownAddString("one");
    adapter.LVDropDownAddString("two");
    // Picking item 1 logs it and writes "two" into the cell, as the spinner column does.
    combo.onItemClick(null, null, 1, 1);
    assertEquals(Arrays.asList("dropDown 7 0 0 0 1", "picked 0 1 1 two"), Calls.log);
    assertEquals("two", adapter.getColumnString(0, 1));
  }

  @Test
  public void listListenersShiftPositionsAndTimeDoubleClicks() {
    adapter.add(row("a", "1"));
    adapter.add(row("b", "2"));
    LJNativeListViewOnItemClickListener clicks = new LJNativeListViewOnItemClickListener(7, 60, adapter);
    // Position 0 logs nothing and position 2 reports row 1.
    clicks.onItemClick(list, null, 0, 0);
    clicks.onItemClick(list, null, 2, 2);
    clicks.enableDoubleClick(61, true);
    clicks.setDoubleClickTimeoutMs(200);
    // With double clicks on, two clicks on position 1 log one double for row 0 and no single
    // clicks. The click on 2 is held back until the 200 ms window expires and then logs "click 7
    // 60 1".
    clicks.onItemClick(list, null, 1, 1);
    clicks.onItemClick(list, null, 1, 1);
    clicks.onItemClick(list, null, 2, 2);
    assertEquals(Arrays.asList("click 7 60 1", "double 7 61 0"), Calls.log);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    assertEquals("click 7 60 1", Calls.log.get(2));

    Calls.reset();
    // A long click on position 0 is consumed but logs nothing. Position 2 logs row 1.
    assertTrue(new LJNativeListViewOnItemLongClickListener(7, 62, adapter).onItemLongClick(list, null, 0, 0));
    new LJNativeListViewOnItemLongClickListener(7, 62, adapter).onItemLongClick(list, null, 2, 2);
    list.setAdapter(adapter);
    adapter.unSelectAll();
    // Position 1 maps to row 0, which is selected after unSelectAll.
    new LJNativeListViewOnItemSelectedListener(7, 63).onItemSelected(list, null, 1, 1);
    assertTrue(adapter.getSelect(0));
    LJListViewOnTouchListener touch = new LJListViewOnTouchListener(7, 64);
    // The three logged touches all use the drag-start command 65. Their flag is false for the down
    // and the first move and true for the second move.
    touch.setDragStartCommand(65);
    long t = SystemClock.uptimeMillis();
    touch.onTouch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    touch.onTouch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, 2, 0));
    touch.onTouch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, 3, 0));
    assertEquals(Arrays.asList("long 7 62 1", "listSelected 7 63", "touch 7 65 false", "touch 7 65 false",
        "touch 7 65 true"), Calls.log);
  }

  @Test
  public void scrollListenerNudgesTheListDuringAMove() {
    // A scroll callback changes nothing while the list has no touch-action tag. Once the tag reads
    // ACTION_MOVE, the same call is expected to leave the list scrolled to -1.
    LJListViewOnScrollListener scroll = new LJListViewOnScrollListener(1);
    scroll.onScroll(list, 0, 1, 1);
    assertEquals(0, list.getScrollY());
    list.setTag(R.id.LIST_VIEW_TOUCH_ACTION, MotionEvent.ACTION_MOVE);
    scroll.onScroll(list, 0, 1, 1);
    assertEquals(-1, list.getScrollY());
  }
}
