/*
 * Asks the system media scanner to scan one file. It then tells a native object when the scan is
 * done, passing the resulting Uri. The constructor starts the connection, the scan is requested
 * only once the connection is up, and completion disconnects before the native callback.
 */
package com.midadex.library;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class LJScanMediaFile implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection mediaScanner;
    private String filePath;
    private long lNativeObject;

    static {
        System.loadLibrary("native-activity");
    }

    public LJScanMediaFile (Context context, String path, long lCallbackPtr) {
        filePath = path;
        lNativeObject = lCallbackPtr;
        mediaScanner = new MediaScannerConnection(context, this);
        // Scanning cannot start here; it waits for onMediaScannerConnected.
        mediaScanner.connect();
    }

    public void onMediaScannerConnected () {
        // A null MIME type lets the scanner infer the type from the file.
        mediaScanner.scanFile(filePath, null);
    }

    public void onScanCompleted (String path, Uri uri) {
        // Disconnects first, so the connection is released even when there is no native object to
        // notify.
        mediaScanner.disconnect();
        // A zero callback pointer means the scan still runs but nothing is reported.
        if(lNativeObject!=0) {
            nativeOnCompleted(lNativeObject, uri);
        }
    }

    private native void nativeOnCompleted (long pScanMediaFile, Uri uri);
}
