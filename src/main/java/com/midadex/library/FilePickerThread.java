/*
 * Walks a fixed set of public media folders on each mounted drive breadth-first on its own thread,
 * collecting the absolute paths of visible files. FilePickerResultProxy groups the paths per drive
 * into FilePickerResult batches. It pushes non-empty batches onto the shared concurrent queue when
 * the drive changes, when a timer elapses and when a drive is finished. Folders holding a .nomedia
 * file are skipped along with everything beneath them. A drive found unmounted is dropped
 * mid-walk, and an interrupt ends the whole scan.
 */
package com.midadex.library;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class FilePickerThread extends Thread {

    private static final String NOMEDIA_FILENAME = ".nomedia";

    private final AtomicBoolean abRunNormally;
    private final FilePickerResultProxy resultProxy;
    private final StorageDevices storageDevices;
    /**
     * The drive being walked now; the mount checks in TraverseNextDirectory and ProcessFile read
     * it when a listing fails.
     */
    private StorageMedia currentStorage;

    FilePickerThread(StorageDevices storageDevices
            , ConcurrentLinkedQueue<FilePickerResult> storage) {

        this.storageDevices = storageDevices;
        this.abRunNormally = new AtomicBoolean(true);
        this.resultProxy = new FilePickerResultProxy(storage);
    }

    /**
     * Callable from other threads because the count is an AtomicInteger; it counts every path put,
     * whether flushed yet or not.
     */
    int GetPickedFilesCount() {
        return resultProxy.GetFileCount();
    }

    boolean IsRunNormally() {
        return abRunNormally.get();
    }

    /**
     * Always holds five folder names, plus Documents from KitKat on, so at most six, which matches
     * the initial capacity.
     */
    static ArrayList<String> GetBaseDirectoryTypes() {

        ArrayList<String> storageTypes = new ArrayList<String>(6);
        storageTypes.add(Environment.DIRECTORY_PODCASTS);
        storageTypes.add(Environment.DIRECTORY_PICTURES);
        storageTypes.add(Environment.DIRECTORY_MOVIES);
        storageTypes.add(Environment.DIRECTORY_DOWNLOADS);
        storageTypes.add(Environment.DIRECTORY_DCIM);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            storageTypes.add(Environment.DIRECTORY_DOCUMENTS);
        }

        return storageTypes;
    }

    public void run() {

        try {

            ThrowIfInterrupted();

            Queue<File> dirQueue;

            for (StorageMedia storage : storageDevices.GetDrives()) {
                try {

                    // MediaNotMountedException is caught per drive, so an unmounted drive is
                    // skipped and the loop moves on to the next one.
                    ThrowIfStorageUnmounted(storage);

                    // Set before the walk so that failed listings recheck the right drive;
                    // SetStorage also flushes the previous drive's leftover batch, which keeps
                    // that drive's storage tag.
                    currentStorage = storage;
                    resultProxy.SetStorage(storage);

                    dirQueue = CollectBaseDirectories(storage);

                    ThrowIfInterrupted();

                    // The queue is FIFO and subfolders are appended at its tail, so folders are
                    // visited breadth-first, one per pass; the timed flush between passes sends
                    // partial results out during long walks.
                    while (!dirQueue.isEmpty()) {
                        TraverseNextDirectory(dirQueue);
                        ThrowIfInterrupted();
                        resultProxy.FlushTimed();
                    }

                    ThrowIfInterrupted();
                    resultProxy.Flush();
                } catch (MediaNotMountedException skip) {
                }
            }


        } catch (InterruptedException skip) {
            //handle the interrupt normal exit
        } catch (Exception e) {
            // Any other failure marks the run abnormal and still flushes what was gathered, so the
            // consumer receives it.
            Log.d("NCH", LJDebug.GetMethodName() + " Unexpected exception. Thread will be terminated. ", e);
            abRunNormally.set(false);
            resultProxy.Flush();
        }
    }

    private static Queue<File> CollectBaseDirectories(StorageMedia storage) {

        Queue<File> dirQueue = new LinkedList<File>();

        for (String storageType : GetBaseDirectoryTypes()) {
            dirQueue.add(GetStorageDirectory(storage, storageType));
        }

        return dirQueue;
    }

    private static File GetStorageDirectory(StorageMedia storage, String storageType) {

        File rootDir;

        // The primary drive is resolved through the platform's public directory; other drives
        // append the folder name to their mount point, so a mount point M and Pictures give
        // M/Pictures.
        if (storage.IsPrimary()) {
            rootDir = Environment.getExternalStoragePublicDirectory(storageType).getAbsoluteFile();
        } else {
            rootDir = new File(storage.GetMountPointPath(), storageType);
        }

        return rootDir;
    }

    @SuppressWarnings("RedundantThrows")
    private void TraverseNextDirectory(Queue<File> dirQueue) throws MediaNotMountedException, InterruptedException {

        // Callers only enter with a non-empty queue, so poll() never returns null here;
        // listFiles() returns null for an unreadable folder, which prompts a mount recheck.
        File[] dirFiles = dirQueue.poll().listFiles();

        if (dirFiles != null) {
            // A .nomedia marker drops the folder's files and its subfolders, since none of them
            // get queued.
            if (!IsContainNomedia(dirFiles)) {
                for (File fileItem : dirFiles) {

                    ThrowIfInterrupted();

                    ProcessFile(fileItem, dirQueue);
                }
            }
        } else {
            ThrowIfStorageUnmounted(currentStorage);
        }
    }

    private static void DumpDirectories(Queue<File> dirList) {
    }

    private void ProcessFile(File fileItem, Queue<File> dirList) throws MediaNotMountedException {

        if (!fileItem.isHidden()) {
            if (fileItem.isFile()) {
                resultProxy.Put(fileItem.getAbsolutePath());
            } else {
                if (fileItem.isDirectory()) {
                    dirList.add(fileItem);
                } else {
                    // An entry that is neither file nor directory, for example one that no longer
                    // exists, triggers a mount check.
                    ThrowIfStorageUnmounted(currentStorage);
                }
            }
        }
    }

    @SuppressWarnings("RedundantThrows")
    private boolean IsContainNomedia(File[] directory) throws InterruptedException {

        for (File fileItem : directory) {

            ThrowIfInterrupted();

            if (NOMEDIA_FILENAME.equals(fileItem.getName()) && fileItem.isFile()) {
                return true;
            }
        }

        return false;
    }

    @SuppressWarnings("RedundantThrows")
    private void ThrowIfInterrupted() throws InterruptedException {

        if (isInterrupted()) {
            throw new InterruptedException("Interrupted normally");
        }
    }

    /**
     * A false result from UpdateMountedState aborts the current drive, with its mount path as the
     * message.
     */
    private static void ThrowIfStorageUnmounted(StorageMedia storage) throws MediaNotMountedException {

        if (!storage.UpdateMountedState()) {
            throw new MediaNotMountedException(storage.GetMountPointPath());
        }
    }

    @SuppressWarnings("serial")
    private static final class MediaNotMountedException extends RuntimeException {
        MediaNotMountedException(String mountPath) {
            super(mountPath);
        }
    }

    /**
     * Buffers paths in the current batch and replaces the batch, never reusing it, after each
     * flush, so a batch already on the shared queue is not changed again.
     */
    private static final class FilePickerResultProxy {

        private final ConcurrentLinkedQueue<FilePickerResult> resultQueue;
        private FilePickerResult resultFiles;
        private StorageMedia storage;
        @SuppressWarnings("FieldMayBeFinal")
        private AtomicInteger aiFilesPut;
        @SuppressWarnings("FieldMayBeFinal")
        private LJTimeout flushTimeout;

        FilePickerResultProxy(ConcurrentLinkedQueue<FilePickerResult> storage) {
            this.resultQueue = storage;
            // Starts with a null storage, so Flush drops anything put before the first SetStorage.
            this.resultFiles = new FilePickerResult(null);
            this.aiFilesPut = new AtomicInteger(0);
            this.flushTimeout = new LJTimeout(LJMediaScanner.Constants.tDataUpdateInterval);
        }

        void SetStorage(StorageMedia storage) {

            this.storage = storage;

            Flush();
        }

        void Put(String path) {

            this.resultFiles.get().offer(path);
            this.aiFilesPut.incrementAndGet();

            FlushTimed();
        }

        void FlushTimed() {
            if (flushTimeout.IsTimeout()) {
                Flush();
            }
        }

        /**
         * Enqueues the batch only when it holds paths and has a storage, then always starts a
         * fresh batch tagged with the current storage and restarts the timer; after SetStorage(B),
         * the old batch keeps drive A while new paths land in a batch for B.
         */
        void Flush() {

            if (!this.resultFiles.get().isEmpty()) {
                if (null != this.resultFiles.GetStorage()) {
                    this.resultQueue.add(this.resultFiles);
                }
            }

            this.resultFiles = new FilePickerResult(this.storage);
            this.flushTimeout.Reset();
        }

        int GetFileCount() {
            return this.aiFilesPut.get();
        }
    }
}
