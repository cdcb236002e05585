package com.midadex.library;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Feeds paths from the queued FilePickerResults to the MediaScannerConnection one at a time. Each
 * accepted scanFile request waits for onScanCompleted, which requests the next path, and every
 * path ends up in either the success or the fail count.
 */
final class MediaScannerProxy implements MediaScannerConnection.MediaScannerConnectionClient
{
    //private variables

    private final int MESSAGE_CODE_CONNECT = LJMediaScanner.MyHandler.START_SCANNER;

    private MediaScannerConnection scanner;
    private final LJMediaScanner.MyHandler handler;
    private final ConcurrentLinkedQueue<FilePickerResult> filePickerResultQueue;
    private FilePickerResult currentData;
    private String currentPath;
    private boolean bCurrentPathFailedToScan;
    private State state;
    private LJTimeout tResponseTimeout;
    private int iFilesProcessedSuccess;
    private int iFilesProcessedFail;

    enum State
    {
        INITIAL,
        CONNECTING,
        SCANNING,
        WAIT_DATA,
        UNRESPONSIVE,
        STOPPED,
    }

    private enum PollUntilScanResult
    {
        SCAN_REQUESTED_OK,
        NO_DATA,
        TIMEOUT,
    }

    //package constructor

    MediaScannerProxy(LJMediaScanner.MyHandler handler, ConcurrentLinkedQueue<FilePickerResult> filePickerResultQueue)
    {
        this.handler = handler;
        this.filePickerResultQueue = filePickerResultQueue;

        currentPath = "";
        bCurrentPathFailedToScan = false;
        state = State.INITIAL;
        // The same timer is reset at each scan request and in onScanCompleted, so it measures time
        // since the last request or completion, or since construction before the first one.
        tResponseTimeout = new LJTimeout(LJMediaScanner.Constants.tMediaScannerUnresponsiveTimeout);
    }

    //package methods

    void SetMediaScanner(MediaScannerConnection scanner)
    {
        this.scanner = scanner;
    }

    /**
     * Entered from handler messages and from both connection callbacks. Once stopped it does
     * nothing, so pending messages and late callbacks are harmless.
     */
    void ScanNextPath()
    {
        if(state == State.STOPPED)
        {
            return;
        }

        try
        {
            //Attempt to make some progress
            final PollUntilScanResult ret = PollUntilScanTimelimited();

            switch(ret)
            {
                case SCAN_REQUESTED_OK:
                {
                    state = State.SCANNING;
                }
                break;
                case NO_DATA:
                {
                    state = State.WAIT_DATA;

                    //repeat
                    handler.sendEmptyMessageDelayed(MESSAGE_CODE_CONNECT, LJMediaScanner.Constants.tDataUpdateInterval);
                }
                break;
                // The per-call budget ran out while skipping missing files. Reposting hands the
                // handler thread back instead of looping on.
                case TIMEOUT:
                {
                    //re-enter immediately
                    handler.sendEmptyMessage(MESSAGE_CODE_CONNECT);
                }
                break;
            }
        }
        catch(ScannerDisconnectedException e)
        {
            // A scanFile on a disconnected scanner lands here. The failed path stays in
            // currentPath and is retried once the connection is back.
            ConnectMediaScanner();
        }
    }

    void Update()
    {
        CheckScannerResponsive();
    }

    /**
     * SetMediaScanner must have been called before Stop.
     */
    void Stop()
    {
        //Let in-flight requests run their course
        state = State.STOPPED;

        scanner.disconnect();
    }

    String GetCurrentPath()
    {
        return currentPath;
    }

    int GetFilesProcessedTotal()
    {
        return iFilesProcessedSuccess + iFilesProcessedFail;
    }

    int GetFilesProcessedSuccessCount()
    {
        return iFilesProcessedSuccess;
    }

    int GetFilesProcessedFailCount()
    {
        return iFilesProcessedFail;
    }

    State GetState()
    {
        return state;
    }

    //private methods

    private PollUntilScanResult PollUntilScanTimelimited() throws ScannerDisconnectedException
    {
        // A short budget per call, because each missing file makes the loop go round again without
        // sending a request.
        final LJTimeout tIterationTimeout = new LJTimeout(LJMediaScanner.Constants.tUiBlockTimeout);

        // The loop only repeats when data exists but the chosen file was missing.
        while(tIterationTimeout.IsTimeout() == false)
        {
            if(PollData())
            {
                if(ScanCurrentPath())
                {
                    //This is the only successful exit of this method
                    return PollUntilScanResult.SCAN_REQUESTED_OK;
                }
            }
            else
            {
                return PollUntilScanResult.NO_DATA;
            }
        }

        return PollUntilScanResult.TIMEOUT;
    }

    //returns result - false means *cannot* continue, true means *might* continue
    private boolean PollData()
    {
        //Try getting data from existing file picker results under a few edge-cases; a path whose
        //scan request failed is still pending and is retried first
        if(!bCurrentPathFailedToScan && (currentData == null || currentData.get().isEmpty() || currentData.GetStorage().UpdateMountedState() == false))
        {
            // Only an unmount counts the remaining files as failed. A null or empty result is
            // simply dropped.
            if(currentData != null && currentData.get().isEmpty() == false && currentData.GetStorage().IsMounted() == false)
            {
                //Remaining files cannot be scanned because their storage is no longer mounted
                iFilesProcessedFail += currentData.get().size();
            }

            currentData = null;

            //Get new storage device
            while(filePickerResultQueue.isEmpty() == false)
            {
                currentData = filePickerResultQueue.poll();

                if(currentData.get().isEmpty())
                {
                    currentData = null;
                    continue;
                }
                else if(currentData.GetStorage().UpdateMountedState() == false)
                {
                    //Storage is not mounted, so count all of its files as failed
                    iFilesProcessedFail += currentData.get().size();
                    currentData = null;
                    continue;
                }

                //scan a new path
                break;
            }
        }

        // True means currentData holds a non-empty result on mounted storage.
        return (currentData != null);
    }

    //returns result - false means *cannot* continue, true means *might* continue
    private boolean ScanCurrentPath()
    {
        //May be retrying a failed file
        //Pull out a path
        if(bCurrentPathFailedToScan == false || currentPath.isEmpty())
        {
            // PollData has just made sure the list is non-empty. When retrying a path, the same
            // one is kept instead.
            currentPath = currentData.get().poll();
        }

        //This probably can't be a race condition in any expected circumstance, but it is cheap to check, so let's be safe
        if(new File(currentPath).exists() == false)
        {
            // A missing file counts as failed once and is never retried.
            iFilesProcessedFail++;
            bCurrentPathFailedToScan = false;

            //do not continue
            return false;
        }

        //Send to MediaScanner
        try
        {
            // A null MIME type lets the scanner infer the type from the file extension. The result
            // arrives later through onScanCompleted.
            scanner.scanFile(currentPath, null);
            bCurrentPathFailedToScan = false;
            tResponseTimeout.Reset();

            //do continue
            return true;
        }
        catch(IllegalStateException e)
        {
            bCurrentPathFailedToScan = true;

            //no return
            throw new ScannerDisconnectedException(e);
        }
    }

    /**
     * The delayed message retries until onMediaScannerConnected removes it. Calling this while
     * already connected changes nothing.
     */
    private void ConnectMediaScanner()
    {
        //Whether called from MediaScannerConnectionClient or internally, this will be safe
        if(scanner.isConnected() == false)
        {
            //Enter Connecting state
            state = State.CONNECTING;

            //Schedule a retry first: connect() may call onMediaScannerConnected, which cancels it
            handler.sendEmptyMessageDelayed(MESSAGE_CODE_CONNECT, LJMediaScanner.Constants.tDataUpdateInterval);
            scanner.connect();
        }
    }

    private void CheckScannerResponsive()
    {
        // Only SCANNING can turn UNRESPONSIVE, and nothing here moves out of UNRESPONSIVE.
        if(state == State.SCANNING && tResponseTimeout.IsTimeout())
        {
            state = State.UNRESPONSIVE;
        }
    }

    //MediaScannerConnectionClient
    @Override
    public void onMediaScannerConnected()
    {
        //Cancel the pending connection retry
        handler.removeMessages(MESSAGE_CODE_CONNECT);

        //Enter main POLLING state
        ScanNextPath();
    }

    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        if(uri != null)
        {
            iFilesProcessedSuccess++;
        }
        else
        {
            // A null uri means the scanner did not add the file, so it counts as failed.
            iFilesProcessedFail++;
        }

        tResponseTimeout.Reset();

        //enter main POLLING state
        ScanNextPath();
    }

    //private nested classes

    final private class ScannerDisconnectedException extends RuntimeException
    {
        ScannerDisconnectedException(Throwable throwable)
        {
            super(throwable);
        }
    }

}
