/*
 * Runs LJNativeActivity under Robolectric with its native hooks shadowed and feeds it intents that
 * carry file or content URIs from a test ContentProvider backed by a three-byte temporary file.
 * The tests then check what the receiver and getter resolve, which chooser, share and view intents
 * the activity starts, and that a media scan result reaches the native completion hook.
 */
package com.midadex.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Files handed in (LJContentReceiver, LJContentGetter) and handed out (LJIntent, LJScanMediaFile). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityShadow.class, LJContentTest.ScanShadow.class})
public class LJContentTest {
  @Implements(LJScanMediaFile.class)
  public static class ScanShadow {
    @Implementation protected void nativeOnCompleted(long ptr, Uri uri) { Calls.add("scanned", ptr, uri); }
  }

  /** Serves one file, "song.mp3", under content://test.files/; content://test.files/gone is no more. */
  public static class Files extends ContentProvider {
    static File file;
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "audio/mpeg"; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
      MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DISPLAY_NAME});
      // Every path except /gone yields one row whose display name climbs a directory, yet the test
      // expects the copy as song.mp3 inside Download; /gone yields an empty cursor.
      if (!"/gone".equals(uri.getPath())) c.addRow(new Object[] {"../song.mp3"});
      return c;
    }
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      // Every URI opens the same temporary file read-only, so once that file is deleted any later
      // open fails.
      return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  /** Android's media store as SDK 35's MediaScannerConnection calls it. */
  public static class Media extends Files {
    /**
     * Answers any call with a Bundle holding one fixed media URI under EXTRA_STREAM, which is the
     * URI the scan test expects to be reported.
     */
    @Override public Bundle call(String method, String arg, Bundle extras) {
      Bundle answer = new Bundle();
      answer.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/audio/media/1"));
      return answer;
    }
  }

  private Activity activity;

  @Before
  public void setUp() throws IOException {
    Calls.reset();
    // A fresh three-byte file for each test; the copy test checks its length of 3.
    Files.file = File.createTempFile("song", ".mp3");
    java.nio.file.Files.write(Files.file.toPath(), new byte[] {1, 2, 3});
    Robolectric.setupContentProvider(Files.class, "test.files");
    // Maps the mp3 extension so that file URIs, which have no provider type, can still be matched
    // by MIME type.
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
  }

  // setup carries the activity through create, start and resume, with the given intent as its
  // launch intent.
  private Activity launch(Intent intent) {
    return Robolectric.buildActivity(LJNativeActivity.class, intent).setup().get();
  }

  @Test
  public void sharedFilesPassTheMimeFilterAndResolve() throws IOException {
    Uri content = Uri.parse("content://test.files/1");
    Uri file = Uri.fromFile(Files.file);
    Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/mpeg")
        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(file, content)));
    activity = launch(send);
    LJContentReceiver receiver = new LJContentReceiver();
    // The filter holds '|'-separated type prefixes; both items are audio/mpeg and match, while
    // below, image/ matches none and an empty filter lets everything through.
    assertEquals(2, receiver.ContentReceive(activity, "audio/|video/"));
    // A file URI resolves straight to its own path, while the content URI is copied into the
    // external Download folder under its display name.
    assertEquals(Files.file.getPath(), receiver.GetResolved(0));
    File copy = new File(receiver.GetResolved(1));
    assertEquals(new File(activity.getExternalFilesDir("Download"), "song.mp3"), copy);
    assertEquals(3, copy.length());
    Files.file.delete();
    // Once the source is deleted the second item no longer resolves, so the test expects each
    // GetResolved call to read the content again.
    assertNull(receiver.GetResolved(1));
    assertEquals(0, receiver.ContentReceive(activity, "image/"));

    activity = launch(new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, content));
    assertEquals(1, new LJContentReceiver().ContentReceive(activity, ""));
    activity = launch(new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
        .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://test.files/gone")));
    receiver = new LJContentReceiver();
    assertEquals(1, receiver.ContentReceive(activity, ""));
    // The /gone item still counts as received but resolves to null because its query has no row.
    assertNull(receiver.GetResolved(0));
  }

  @Test
  public void contentGetterStartsChooserAndKeepsTheResult() {
    activity = launch(new Intent());
    assertTrue(LJContentGetter.ContentRequest(activity, "Pick", "audio/*", 12));
    // The request goes out as a chooser that wraps an ACTION_GET_CONTENT intent with the requested
    // type.
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
    assertEquals("audio/*", get.getType());
    LJContentGetter getter = new LJContentGetter();
    assertEquals(0, getter.SetResultData(new Intent()));
    Uri uri = Uri.parse("content://test.files/1");
    assertEquals(1, getter.SetResultData(new Intent().setData(uri)));
    assertEquals(uri, getter.GetRawUri(0));
    ClipData both = ClipData.newRawUri("", uri);
    both.addItem(new ClipData.Item(Uri.parse("content://test.files/2")));
    Intent chosen = new Intent();
    chosen.setClipData(both);
    // Clip data with two items gives two raw URIs, kept in clip order.
    assertEquals(2, getter.SetResultData(chosen));
    assertEquals(Uri.parse("content://test.files/2"), getter.GetRawUri(1));
  }

  private Intent sharedIntent() {
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  @Test
  public void sharingAndViewingUseFileProviderUris() throws IOException {
    activity = launch(new Intent());
    File song = new File(activity.getFilesDir(), "song.mp3");
    new FileOutputStream(song).close();
    // The file under getFilesDir maps to this path under the app's FileProvider authority.
    String expected = "content://com.midadex.zulu_free.fileprovider/files/song.mp3";

    assertTrue(LJIntent.ContentShare(activity, "", 1, "Share", song.getPath(), "audio/mpeg"));
    Intent send = sharedIntent();
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(expected, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

    String[] both = {song.getPath(), song.getPath()};
    assertTrue(LJIntent.ContentShare(activity, "", 2, "Share", both, "message/rfc822",
        new String[] {"ann@example.com"}, "Take 2", "Listen"));
    send = sharedIntent();
    assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
    assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    assertArrayEquals(new String[] {"ann@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertEquals("Take 2", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Listen", send.getStringExtra(Intent.EXTRA_TEXT));
    assertTrue(LJIntent.ContentShare(activity, "", 2, "Share", both, "audio/mpeg",
        new String[] {"ann@example.com"}, "Take 2", "Listen"));
    send = sharedIntent();
    // With a non-mail MIME type the recipient, subject and text extras are left out even when they
    // are given.
    assertFalse(send.hasExtra(Intent.EXTRA_EMAIL) || send.hasExtra(Intent.EXTRA_SUBJECT) || send.hasExtra(Intent.EXTRA_TEXT));

    assertTrue(LJIntent.ShareContentViaEmail(activity, "", 3, "Mail", both, "", new String[] {"a@b.c"}, "S", "B"));
    send = sharedIntent();
    // Email sharing narrows the chooser with a mailto: selector, while the send intent keeps the
    // files and the text.
    assertEquals(Uri.parse("mailto:"), send.getSelector().getData());
    assertEquals("B", send.getStringExtra(Intent.EXTRA_TEXT));

    assertTrue(LJIntent.ViewContent(activity, song.getPath(), "audio/mpeg", 4));
    Intent view = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(expected, view.getData().toString());

    // A path outside the provider's shared folders cannot become a content URI, so both calls
    // return false and start nothing.
    assertFalse(LJIntent.ContentShare(activity, "", 1, "Share", "/proc/version", "text/plain"));
    assertFalse(LJIntent.ViewContent(activity, "/proc/version", "text/plain", 4));
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
  }

  @Test
  public void scannedFileReachesNative() throws InterruptedException {
    activity = launch(new Intent());
    // Registered after launch under the media store authority, so the scanner's calls are answered
    // by Media.
    Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    // Clears the lifecycle lines that ActivityShadow logged during launch, leaving only the scan
    // line to check.
    Calls.reset();
    new LJScanMediaFile(activity, Files.file.getPath(), 9);
    // The completion can arrive from another thread through the main looper, so the loop idles the
    // looper and sleeps 10 ms up to 100 times, about one second, until a line appears.
    for (int i = 0; i < 100 && Calls.log.isEmpty(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(Arrays.asList("scanned 9 content://media/external/audio/media/1"), Calls.log);
  }
}
