/*
 * Represents one storage mount point and caches whether it is mounted, sampling the real state at
 * construction. UpdateMountedState only ever moves the cached flag from mounted to unmounted, and
 * then raises a change flag that stays set until SetStateUnchanged clears it. A device that later
 * remounts keeps reading as unmounted.
 */
package com.midadex.library;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

final class StorageMedia
{
    //private variables

    private final File mountPoint;
    private final String mountPointPath;
    private final boolean bPrimary;

    /**
     * Atomic so IsMounted and IsStateChanged can be read without taking the lock that
     * UpdateMountedState holds.
     */
    private AtomicBoolean abMounted;
    private AtomicBoolean abStateChanged;

    //package constructor

    StorageMedia(File mountPoint, boolean bPrimary)
    {
        this.mountPoint = mountPoint.getAbsoluteFile();
        mountPointPath = this.mountPoint.getAbsolutePath();
        this.bPrimary = bPrimary;

        this.abMounted = new AtomicBoolean(IsMediaMounted());
        this.abStateChanged = new AtomicBoolean(false);
    }

    //package methods

    //returns current Mounted state
    synchronized boolean UpdateMountedState()
    {
        //Detect change to state except for non-mounted to mounted
        if(abMounted.get() && IsMediaMounted() == false)
        {
            abMounted.set(false);
            abStateChanged.set(true);
        }

        return IsMounted();
    }

    boolean IsPrimary()
    {
        return bPrimary;
    }

    boolean IsEqual(File file)
    {
        return mountPoint.compareTo(file.getAbsoluteFile()) == 0;
    }

    String GetMountPointPath()
    {
        return mountPointPath;
    }

    boolean IsMounted()
    {
        return abMounted.get();
    }

    boolean IsStateChanged()
    {
        return abStateChanged.get();
    }

    void SetStateUnchanged()
    {
        abStateChanged.set(false);
    }

    //private methods

    private boolean IsMediaMounted()
    {
        // Newer SDK levels query the state per path; before KitKat only the primary storage has a
        // state query, so other paths fall back to whether the directory lists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return IsMediaMountedState(Environment.getExternalStorageState(mountPoint));
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return IsMediaMountedState(Environment.getStorageState(mountPoint));
        }

        if(IsPrimary())
        {
            return IsMediaMountedState(Environment.getExternalStorageState());
        }

        //Fall back to checking whether the mount point can be listed
        return mountPoint.listFiles() != null;
    }

    //private static methods

    private static boolean IsMediaMountedState(String mediaState)
    {
        // A read-only mount counts as mounted too.
        return
                mediaState.equals(Environment.MEDIA_MOUNTED) ||
                        mediaState.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }
}
