/*
 * Robolectric tests drive the media scanner activity from start to finish, and then test its parts
 * one at a time: the file picker thread that walks storage, the proxy around
 * MediaScannerConnection, the mount-state tracking of a storage, and the timeout. setUp clears the
 * static counters that MediaStoreProvider keeps between tests and builds the same small tree of
 * files under the shadowed external storage for every test. The full-run test steps the main
 * looper in short slices while the scan works on other threads, sampling the progress text each
 * time. It then checks the final dialog, the set of scanned names and the activity result.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The media scanner activity and the parts it runs: picker thread, scanner proxy, storage. */
@RunWith(RobolectricTestRunner.class)
public class LJMediaScannerTest {
  /**
   * External storage root as Robolectric reports it; setUp marks it mounted and single tests
   * change its state.
   */
  private File root;

  @Before
  public void setUp() throws IOException {
    // These fields are static, so they outlive a test; without the reset, names scanned in an
    // earlier test would show up in this test's list.
    MediaStoreProvider.scanned.clear();
    // Only the full-run test raises scanMs, so zeroing it here keeps the other tests from
    // inheriting its value.
    MediaStoreProvider.scanMs = 0;
    MediaStoreProvider.mostPending.set(0);
    root = Environment.getExternalStorageDirectory();
    ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
    // The full run expects only a.jpg, b.jpg and f.mp4 back, so the hidden folder, the dot-file
    // and the folder holding .nomedia must all be passed over.
    file(Environment.DIRECTORY_PICTURES, "a.jpg");
    file(Environment.DIRECTORY_PICTURES, "album/b.jpg");
    file(Environment.DIRECTORY_PICTURES, ".hidden/c.jpg");
    file(Environment.DIRECTORY_PICTURES, ".d.jpg");
    file(Environment.DIRECTORY_MOVIES, "skip/.nomedia");
    file(Environment.DIRECTORY_MOVIES, "skip/e.mp4");
    file(Environment.DIRECTORY_MOVIES, "f.mp4");
  }

  /**
   * Creates an empty file under the public directory of the given type, making any parent folders
   * first; the returned File gives the proxy test real paths.
   */
  private File file(String type, String path) throws IOException {
    File f = new File(Environment.getExternalStoragePublicDirectory(type), path);
    f.getParentFile().mkdirs();
    f.createNewFile();
    return f;
  }

  @Test
  public void scansMountedStorageOneFileAtATimeAndFinishesWithOk() throws InterruptedException {
    // The provider is registered under MediaStore.AUTHORITY so that media store calls made during
    // the scan land on it.
    Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    MediaStoreProvider.scanMs = 250;
    ActivityController<LJMediaScannerActivity> controller = Robolectric.buildActivity(LJMediaScannerActivity.class).setup();
    LJMediaScannerActivity activity = controller.get();
    AlertDialog done = null;
    List<String> progress = new ArrayList<>();
    TextView processed = activity.findViewById(R.id.mediascannerProcessedText);
    // At most 300 rounds of 80 ms of looper time, about 24 s in all; the 5 ms real sleep gives the
    // worker threads time to run between slices, and the loop stops at the first AlertDialog.
    for (int i = 0; i < 300 && done == null; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
      Thread.sleep(5);
      progress.add(processed.getText().toString());
      if (ShadowDialog.getLatestDialog() instanceof AlertDialog) done = (AlertDialog) ShadowDialog.getLatestDialog();
    }
    assertNotNull(done);
    Collections.sort(MediaStoreProvider.scanned);
    assertEquals(Arrays.asList("a.jpg", "b.jpg", "f.mp4"), MediaStoreProvider.scanned);
    // A highest pending count of 1 means no second file was handed over while one was still in
    // flight.
    assertEquals(1, MediaStoreProvider.mostPending.get());
    // Putting the sampled texts in the message shows every progress value seen if no sample
    // matched "n/3".
    assertTrue(progress.toString(), progress.stream().anyMatch(text -> text.matches("[0-3]/3")));
    assertEquals("Finished.", ((TextView) activity.findViewById(R.id.mediascannerStatusText)).getText().toString());
    assertEquals("MediaScanner has finished. 3 files scanned successfully.", shadowOf(done).getMessage().toString());
    // The positive button of the result dialog is what finishes the activity with RESULT_OK.
    done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
  }

  @Test
  public void withoutMountedStorageItCannotStart() {
    // Storage is unmounted before the activity is built, so setup already finds no storage;
    // dismissing the Error dialog must finish with RESULT_CANCELED.
    ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_UNMOUNTED);
    LJMediaScannerActivity activity = Robolectric.buildActivity(LJMediaScannerActivity.class).setup().get();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Error", shadowOf(dialog).getTitle().toString());
    dialog.dismiss();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
  }

  /**
   * Reads the queue without removing anything, keeping queue order; each batch adds its size to
   * batchSizes and its file names to the result.
   */
  private static List<String> drain(ConcurrentLinkedQueue<FilePickerResult> queue, List<Integer> batchSizes) {
    List<String> names = new ArrayList<>();
    for (FilePickerResult batch : queue) {
      batchSizes.add(batch.get().size());
      for (String path : batch.get()) names.add(new File(path).getName());
    }
    return names;
  }

  @Test
  public void pickerWalksBreadthFirstSkippingNomediaAndHidden() throws Exception {
    // A second storage root next to the first, with an empty Music folder and one file two levels
    // down in DCIM.
    File second = new File(root.getParentFile(), "card");
    new File(second, Environment.DIRECTORY_MUSIC).mkdirs();
    File deep = new File(second, Environment.DIRECTORY_DCIM + "/x/y.jpg");
    deep.getParentFile().mkdirs();
    deep.createNewFile();
    ShadowEnvironment.setExternalStorageState(second, Environment.MEDIA_MOUNTED);
    StorageDevices devices = new StorageDevices();
    devices.CollectStorageDevices();
    // The private devices array is swapped by reflection for the first collected drive plus the
    // second root, which is how the picker gets to see two storages.
    StorageMedia[] drives = {devices.GetDrives()[0], new StorageMedia(second, false)};
    java.lang.reflect.Field field = StorageDevices.class.getDeclaredField("devices");
    field.setAccessible(true);
    field.set(devices, drives);

    ConcurrentLinkedQueue<FilePickerResult> queue = new ConcurrentLinkedQueue<>();
    FilePickerThread picker = new FilePickerThread(devices, queue);
    picker.start();
    picker.join(10000);
    List<Integer> batches = new ArrayList<>();
    // Top-level a.jpg and f.mp4 come before b.jpg in album, which is breadth first; y.jpg from the
    // second drive comes in a batch of its own, so sizes are 3 and 1, one batch per drive.
    assertEquals(Arrays.asList("a.jpg", "f.mp4", "b.jpg", "y.jpg"), drain(queue, batches));
    assertEquals(Arrays.asList(3, 1), batches);
    assertEquals(4, picker.GetPickedFilesCount());
    assertTrue(picker.IsRunNormally());
    assertEquals(drives[1], new ArrayList<>(queue).get(1).GetStorage());
  }

  @Test
  public void proxyCountsFailuresReconnectsAndNoticesSilence() throws IOException {
    Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    LJMediaScannerActivity activity = Robolectric.buildActivity(LJMediaScannerActivity.class).get();
    LJMediaScanner scanner = new LJMediaScanner();
    LJMediaScanner.MyHandler handler = scanner.new MyHandler();
    ConcurrentLinkedQueue<FilePickerResult> queue = new ConcurrentLinkedQueue<>();
    MediaScannerProxy proxy = new MediaScannerProxy(handler, queue);
    // A scanner service that takes requests but never answers them.
    MediaScannerConnection connection = new MediaScannerConnection(activity, proxy) {
      @Override public void scanFile(String path, String mimeType) {
        if (!isConnected()) throw new IllegalStateException("not connected");
      }
    };
    proxy.SetMediaScanner(connection);
    StorageMedia drive = new StorageMedia(root, true);
    FilePickerResult batch = new FilePickerResult(drive);
    // missing.jpg is never created; the first ScanNextPath counts it as one failure and stays
    // SCANNING on a.jpg.
    batch.get().add(new File(root, "missing.jpg").getPath());
    batch.get().add(file(Environment.DIRECTORY_PICTURES, "a.jpg").getPath());
    queue.add(batch);

    proxy.ScanNextPath();
    assertTrue(connection.isConnected());
    assertEquals(1, proxy.GetFilesProcessedFailCount());
    assertEquals(MediaScannerProxy.State.SCANNING, proxy.GetState());
    // Right after the request the proxy is still SCANNING; only after 10 s of looper time does
    // Update report UNRESPONSIVE.
    proxy.Update();
    assertEquals(MediaScannerProxy.State.SCANNING, proxy.GetState());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    proxy.Update();
    assertEquals(MediaScannerProxy.State.UNRESPONSIVE, proxy.GetState());
    // A completion with a null Uri counts as the second failure, and with the queue empty the
    // proxy falls back to WAIT_DATA.
    proxy.onScanCompleted("a.jpg", null);
    assertEquals(2, proxy.GetFilesProcessedFailCount());
    assertEquals(MediaScannerProxy.State.WAIT_DATA, proxy.GetState());
    // After a further 11 s a new batch arrives, and ScanNextPath plus Update take the proxy back
    // to SCANNING.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    FilePickerResult later = new FilePickerResult(drive);
    later.get().add(file(Environment.DIRECTORY_MOVIES, "f.mp4").getPath());
    queue.add(later);
    proxy.ScanNextPath();
    proxy.Update();
    assertEquals(MediaScannerProxy.State.SCANNING, proxy.GetState());
    proxy.Stop();
    assertEquals(MediaScannerProxy.State.STOPPED, proxy.GetState());
  }

  @Test
  public void storageOnlyGoesFromMountedToUnmounted() {
    StorageMedia drive = new StorageMedia(root, true);
    // Going from mounted to unmounted makes UpdateMountedState return false and sets the changed
    // flag.
    assertTrue(drive.UpdateMountedState());
    assertFalse(drive.IsStateChanged());
    ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_UNMOUNTED);
    assertFalse(drive.UpdateMountedState());
    assertTrue(drive.IsStateChanged());
    drive.SetStateUnchanged();
    // After SetStateUnchanged, a move to read-only is not reported as a change and still reads as
    // not mounted; a fresh object built while read-only reports mounted.
    ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED_READ_ONLY);
    assertFalse(drive.UpdateMountedState());
    assertFalse(drive.IsStateChanged());
    assertTrue(new StorageMedia(root, true).IsMounted());
  }

  @Test
  public void timeoutFollowsTheClockAndReset() {
    // With 100 ms, 99 ms of clock is not yet a timeout and 100 ms is one; Reset starts the count
    // again from the current time.
    LJTimeout timeout = new LJTimeout(100);
    assertFalse(timeout.IsTimeout());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
    assertFalse(timeout.IsTimeout());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertTrue(timeout.IsTimeout());
    timeout.Reset();
    assertFalse(timeout.IsTimeout());
  }
}
