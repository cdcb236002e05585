/*
 * Drives the audio picker activity in Robolectric over a fake media store of two songs, using
 * touch and click events on the list's laid-out rows. Each test seeds the store and lays the list
 * out before looking for rows, because row views exist only after layout. Taps run the looper and
 * the layout again, so the next lookup sees the new rows. The picker starts in bucket mode. A tap
 * on a name opens a single-song view, back returns, and the select button finishes with a paths
 * string.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The audio picker over a media store that holds two songs. */
@RunWith(RobolectricTestRunner.class)
public class LJCustomAudioTest {
  private LJCustomAudio activity;
  private ListView list;

  @Before
  public void setUp() {
    // The store's list is static, so it is cleared first; otherwise rows from an earlier test
    // would pile up.
    MediaStoreProvider.audio.clear();
    MediaStoreProvider.audio.add(new String[] {"/music/one.mp3", "1", "one.mp3"});
    MediaStoreProvider.audio.add(new String[] {"/music/two.mp3", "2", "two.mp3"});
    // Registered before the activity is built so its first query already reads the two rows.
    Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    activity = Robolectric.buildActivity(LJCustomAudio.class).setup().get();
    list = activity.findViewById(R.id.galleryImageGrid);
    // Without this layout the list has no child views and every rowNamed call would throw.
    relayout();
  }

  private void relayout() {
    // Runs posted work such as adapter updates, then measures and lays out the list at a fixed 300
    // by 400 so the list creates views for its rows.
    shadowOf(Looper.getMainLooper()).idle();
    list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 300, 400);
  }

  private View rowNamed(String name) {
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView text = text(list.getChildAt(i));
      if (name.equals(text.getText().toString())) return list.getChildAt(i);
    }
    throw new AssertionError(name + " not listed");
  }

  /** A bound row's views take its position as their id: the check box is child 0, the text child 1. */
  private static TextView text(View row) {
    return (TextView) ((ViewGroup) row).getChildAt(1);
  }

  private static CheckBox check(View row) {
    return (CheckBox) ((ViewGroup) row).getChildAt(0);
  }

  /**
   * Sends a down and an up at the same instant at point (5,5) in the view. It then advances the
   * main looper 400 ms, so click handling that the touch posted with a delay has run before the
   * list is laid out again.
   */
  private void tap(View view) {
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    relayout();
  }

  @Test
  public void listsSongsOpensARowAndReturnsTheChecked() {
    assertEquals(2, list.getAdapter().getCount());
    tap(text(rowNamed("two.mp3")));
    assertFalse(activity.isBucketMode());
    // Opening two.mp3 leaves one row, that song alone; back returns to bucket mode without
    // finishing the activity.
    assertEquals(1, list.getAdapter().getCount());
    activity.onBackPressed();
    relayout();
    assertTrue(activity.isBucketMode());
    assertFalse(activity.isFinishing());

    tap(text(rowNamed("two.mp3")));
    // In the single-song view the only row is child 0.
    CheckBox check = check(list.getChildAt(0));
    check.performClick();
    assertTrue(check.isChecked());
    activity.findViewById(R.id.gallerySelectBtn).performClick();
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // Each chosen song comes back as a content URI ending in its store id, followed by a '|'
    // separator.
    assertEquals("content://media/external/audio/media/2|", shadowOf(activity).getResultIntent().getStringExtra("paths"));
  }

  @Test
  public void checkedSongsComeBackFromTheList() {
    check(rowNamed("one.mp3")).performClick();
    check(rowNamed("two.mp3")).performClick();
    activity.findViewById(R.id.gallerySelectBtn).performClick();
    String paths = shadowOf(activity).getResultIntent().getStringExtra("paths");
    // Checks use contains because the order of the two URIs is not asserted.
    assertTrue(paths, paths.contains("content://media/external/audio/media/1|"));
    assertTrue(paths, paths.contains("content://media/external/audio/media/2|"));
  }

  @Test
  public void selectWithNothingCheckedWarnsAndStays() {
    activity.findViewById(R.id.gallerySelectBtn).performClick();
    // With nothing checked, select shows the warning toast and the activity stays open.
    assertEquals(activity.getString(R.string.L_LJCUSTOMGALLERYWarning), ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());
  }
}
