/*
 * Holds one batch of picked file paths together with the storage they came from; get() hands out
 * the live queue, not a copy.
 */
package com.midadex.library;

import java.util.LinkedList;
import java.util.Queue;

final class FilePickerResult {

    private final StorageMedia storage;
    private final Queue<String> data;

    FilePickerResult(StorageMedia storage) {
        this.storage = storage;
        this.data = new LinkedList<String>();
    }

    StorageMedia GetStorage() {
        return storage;
    }

    Queue<String> get() {
        return data;
    }
}
