package com.midadex.library;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Stands in for Android's media store (authority "media"): its audio rows and its scan call. */
public class MediaStoreProvider extends ContentProvider {
  static final List<String[]> audio = new ArrayList<>();
  static final List<String> scanned = Collections.synchronizedList(new ArrayList<>());
  /** How long, on the app's clock, each scan takes; and the most scans seen in flight at once. */
  static long scanMs;
  static final AtomicInteger pending = new AtomicInteger(), mostPending = new AtomicInteger();

  @Override public boolean onCreate() { return true; }

  @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
    MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME});
    for (String[] row : audio) cursor.addRow(row);
    return cursor;
  }

  /** Scans a file as SDK 35's MediaScannerConnection asks: a Uri for a file that exists. */
  @Override public Bundle call(String method, String arg, Bundle extras) {
    mostPending.accumulateAndGet(pending.incrementAndGet(), Math::max);
    for (long end = SystemClock.uptimeMillis() + scanMs; SystemClock.uptimeMillis() < end; ) {
      try {
        Thread.sleep(1);
      } catch (InterruptedException e) {
        break;
      }
    }
    pending.decrementAndGet();
    File file = new File(arg);
    Bundle answer = new Bundle();
    if (file.isFile()) {
      scanned.add(file.getName());
      answer.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scanned.size()));
    }
    return answer;
  }

  @Override public String getType(Uri uri) { return null; }
  @Override public Uri insert(Uri uri, ContentValues v) { return null; }
  @Override public int delete(Uri uri, String s, String[] a) { return 0; }
  @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
