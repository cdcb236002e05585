/*
 * Robolectric tests for the image selection adapters, their list containers and the item click
 * listener, all placed in a real activity window. Every native hook is replaced by a shadow that
 * records its name and arguments in the shared Calls log. The expected strings show each entry is
 * the name followed by the arguments, separated by spaces. Each test creates adapters with window
 * value 7 and sets command ids through the handle* methods. It then drives them with API calls,
 * synthetic touches and timed idling of the main looper, and compares the log in order.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowScrollView;

import java.time.Duration;
import java.util.Arrays;

/** The image selection lists and their adapters, in a grid of an activity window. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJImageSelectionTest.Adapter.class, LJImageSelectionTest.Dynamic.class,
    LJImageSelectionTest.ItemClick.class, LJImageSelectionTest.List.class})
public class LJImageSelectionTest {
  // Stands in for the plain adapter's native touch and selection hooks, logging window, command
  // and position under "touch" and "selection".
  @Implements(LJImageSelectionListAdapter.class)
  public static class Adapter extends org.robolectric.shadows.ShadowBaseAdapter {
    @Implementation protected void nativeOnTouchEvent(long w, int cmd, int i) { Calls.add("touch", w, cmd, i); }
    @Implementation protected void nativeOnSelectionChange(long w, int cmd, int i) { Calls.add("selection", w, cmd, i); }
  }
  // For the dynamic adapter, thumbnail requests log window, cell and data. The test expects "thumb
  // 8 …" while touches log 7, so the two hooks receive different constructor arguments.
  @Implements(LJImageSelectionListDynamicAdapter.class)
  public static class Dynamic extends org.robolectric.shadows.ShadowBaseAdapter {
    @Implementation protected void nativeOnTouchEvent(long w, int cmd, int i) { Calls.add("touch", w, cmd, i); }
    @Implementation protected void nativeCreateThumbnail(long w, ImageView v, int cell, long data) { Calls.add("thumb", w, cell, data); }
  }
  @Implements(LJNativeISLOnItemClickListener.class)
  public static class ItemClick {
    @Implementation protected void nativeOnItemClick(long w, int cmd, int i) { Calls.add("item", w, cmd, i); }
  }
  // Records only that a layout pass reached the list, with no arguments, so the test checks for it
  // with contains rather than by position.
  @Implements(LJImageSelectionList.class)
  public static class List extends ShadowScrollView {
    @Implementation protected void nativeOnLayout(boolean changed, int l, int t, int r, int b) { Calls.add("layout"); }
  }

  private Activity activity;
  private GridView grid;

  // setup() takes the activity through resume so it has a window, and the grid gives adapter views
  // a parent. The log is reset last, which drops anything recorded while the activity was being
  // created.
  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    grid = new GridView(activity);
    activity.setContentView(grid);
    Calls.reset();
  }

  // Advances the paused main looper's clock and runs every delayed runnable that falls due. Tap
  // spacing and highlight timeouts are simulated this way.
  private static void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  // Down and up events built here carry identical timestamps at point (5,5), so the only time that
  // passes between taps is what idleFor adds.
  private static void tap(View v, int action) {
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
  }

  @Test
  public void adapterKeepsItemsGroupsAndSelection() {
    // The first addItem returns index 0, and the fourth argument is the group id. An item added
    // from a bitmap is expected to report image 0 from getImage.
    LJImageSelectionListAdapter adapter = new LJImageSelectionListAdapter(activity, 7, false);
    assertEquals(0, adapter.addItem("a", R.drawable.plusblack, 10L, 3));
    adapter.addItem("b", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 11L, 4);
    assertEquals(4, adapter.getGroupID("b"));
    assertEquals(-1, adapter.getGroupID("none"));
    assertEquals(0, adapter.getImage(1));
    assertTrue(adapter.replaceText(1, "c"));
    // Deleting row 0 shifts the renamed item down, so its text "c" and group 4 must now be read at
    // index 0.
    adapter.deleteItem(0);
    assertEquals("c", adapter.getString(0));
    assertEquals(4, adapter.getGroupID(0));

    // Items added through the three-argument overload carry no group and report -1. With no
    // selection, getSelectedString gives an empty string.
    LJImageSelectionListAdapter plain = new LJImageSelectionListAdapter(activity, 7, false);
    plain.addItem("x", R.drawable.plusblack, 1L);
    plain.addItem("y", R.drawable.minusblack, 2L);
    plain.deleteItem(0);
    assertEquals(1, plain.getCount());
    assertEquals(2L, plain.getItemData(0));
    assertEquals(-1, plain.getGroupID(0));
    plain.addItem("z", R.drawable.plusblack, 3L, 6);
    assertEquals(6, plain.getGroupID("z"));
    assertEquals("", plain.getSelectedString());

    // After "x" is deleted, "y" sits at index 0. Selecting 0 logs 0, and the out-of-range 5 logs
    // -1. Selecting "y" by name is expected to restore selection 0 without adding a third entry.
    plain.handleSelChange(20);
    plain.setSelected(0);
    plain.setSelected(5);
    plain.setSelected("y");
    assertEquals(0, plain.getSelected());
    assertEquals(Arrays.asList("selection 7 20 0", "selection 7 20 -1"), Calls.log);
  }

  @Test
  public void gesturesReportTheirCommandsAndTheHighlightClears() {
    // Command ids 30 to 33 stand for click, selection change, double tap and begin drag. Every
    // entry ends in 1 because the row is built for position 1.
    LJImageSelectionListAdapter adapter = new LJImageSelectionListAdapter(activity, 7, false);
    adapter.addItem("a", R.drawable.plusblack, 1L);
    adapter.addItem("b", R.drawable.minusblack, 2L);
    adapter.handleItemClick(30);
    adapter.handleSelChange(31);
    adapter.handleDoubleTap(32);
    adapter.handleBeginDrag(33);
    grid.setAdapter(adapter);
    View row = adapter.getView(1, null, grid);
    // The single tap logs click then selection once 300 ms pass with no second tap. The two taps
    // 50 ms apart log the double-tap command followed by another selection change. The final
    // press, held 1000 ms before release, logs begin drag.
    tap(row, MotionEvent.ACTION_DOWN);
    tap(row, MotionEvent.ACTION_UP);
    idleFor(300);
    tap(row, MotionEvent.ACTION_DOWN);
    tap(row, MotionEvent.ACTION_UP);
    idleFor(50);
    tap(row, MotionEvent.ACTION_DOWN);
    tap(row, MotionEvent.ACTION_UP);
    idleFor(400);
    tap(row, MotionEvent.ACTION_DOWN);
    idleFor(1000);
    tap(row, MotionEvent.ACTION_UP);
    assertEquals(Arrays.asList("touch 7 30 1", "touch 7 31 1", "touch 7 32 1", "touch 7 31 1", "touch 7 33 1"), Calls.log);

    // The gestures left row 1 selected, so a freshly built view carries a ColorDrawable highlight.
    // Because the adapter was built with false, 300 ms later the highlight is gone and the
    // selection is -1.
    LinearLayout selected = (LinearLayout) adapter.getView(1, null, grid);
    assertTrue(selected.getBackground() instanceof ColorDrawable);
    idleFor(300);
    assertNull(selected.getBackground());
    assertEquals(-1, adapter.getSelected());

    // Built with true, the adapter keeps both the highlight and the selection past the same 300
    // ms.
    LJImageSelectionListAdapter persistent = new LJImageSelectionListAdapter(activity, 7, true);
    persistent.addItem("a", R.drawable.plusblack, 1L);
    persistent.setSelected(0);
    LinearLayout kept = (LinearLayout) persistent.getView(0, null, grid);
    idleFor(300);
    assertTrue(kept.getBackground() instanceof ColorDrawable);
    assertEquals(0, persistent.getSelected());
  }

  @Test
  public void dynamicAdapterAsksForThumbnailsAndPostsTheCommandsOfATap() {
    LJImageSelectionListDynamicAdapter adapter = new LJImageSelectionListDynamicAdapter(activity, 7, 8);
    adapter.addItem("a", 100L);
    adapter.addItem("b", 200L);
    adapter.handleItemClick(40);
    adapter.handleSelChange(41);
    // getView requests the thumbnail at once, for cell 1 and data 200, before any tap.
    View row = adapter.getView(1, null, grid);
    assertEquals("b", ((TextView) row.findViewById(R.id.ISLItemTextView)).getText().toString());
    assertEquals(Arrays.asList("thumb 8 1 200"), Calls.log);
    tap(row, MotionEvent.ACTION_DOWN);
    tap(row, MotionEvent.ACTION_UP);
    // The tap's commands are not logged synchronously. idleFor lets the double-tap window pass,
    // and idle() then runs what that posted, so both commands appear after the thumbnail entry.
    idleFor(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("thumb 8 1 200", "touch 7 40 1", "touch 7 41 1"), Calls.log);
  }

  @Test
  public void listsHoldTheirGridsAndGroups() {
    LJImageSelectionList list = new LJImageSelectionList(activity);
    LJImageSelectionListAdapter adapter = new LJImageSelectionListAdapter(activity, 7, false);
    list.setBaseAdapter(adapter);
    assertSame(adapter, list.getBaseAdapter());
    // addGroup gives null until groups are enabled.
    assertNull(list.addGroup(1, "A"));
    list.enableGroups(true);
    GridView group = list.addGroup(5, "B");
    // setGroupListAdapter installs the adapter on the grid created for id 5. An unknown id such as
    // 6 yields null.
    list.setGroupListAdapter(adapter, 5);
    assertSame(adapter, group.getAdapter());
    assertSame(adapter, list.getGroupListAdapter(5));
    assertNull(list.getGroupListAdapter(6));
    list.clearGroups();
    assertEquals(0, list.getGroupCount());
    // Attaching the list and idling runs a layout pass, which reaches the layout shadow.
    activity.setContentView(list);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Calls.log.contains("layout"));

    // Ten items at a column width of 85 are expected to give one row of 10 columns and a grid 10 ×
    // 85 = 850 px wide. The grid is found as the first child of the list's first LinearLayout.
    LJImageSelectionList_Horizontal row = new LJImageSelectionList_Horizontal(activity);
    for (int i = 0; i < 10; i++) adapter.addItem("i" + i, R.drawable.plusblack, i);
    row.setColumnWidth(85);
    row.setBaseAdapter(adapter);
    activity.setContentView(row);
    shadowOf(Looper.getMainLooper()).idle();
    GridView rowGrid = (GridView) ((LinearLayout) row.getChildAt(0)).getChildAt(0);
    assertEquals(10, rowGrid.getNumColumns());
    assertEquals(850, rowGrid.getLayoutParams().width);

    // The listener was built with window 7 and command 50, and it logs the clicked position, 3.
    new LJNativeISLOnItemClickListener(7, 50).onItemClick(grid, null, 3, 3);
    assertEquals("item 7 50 3", Calls.log.get(Calls.log.size() - 1));
  }
}
