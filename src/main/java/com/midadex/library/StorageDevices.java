/*
 * Builds a list of storage devices once and then answers mounted-state queries over it.
 * CollectStorageDevices must run before the other methods, since they read the array it fills. It
 * puts the primary external storage first, then each other directory under the main storage root,
 * and expands the emulated directory into its per-user subdirectories. UpdateMountedState
 * refreshes each device's cached flag, and the two query methods read only those cached flags.
 */
package com.midadex.library;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

final class StorageDevices
{
    //private variables

    private StorageMedia[] devices;

    //package methods

    void CollectStorageDevices()
    {
        final ArrayList<StorageMedia> deviceList = new ArrayList<StorageMedia>();

        //This should be a normal storage device (main emulated storage directory)
        final StorageMedia defaultStorageDevice = new StorageMedia(Environment.getExternalStorageDirectory(), true);
        deviceList.add(defaultStorageDevice);

        // listFiles returns null when the root cannot be listed, in which case only the default
        // device is kept.
        final File[] FileList = LJMediaScanner.Constants.mainStorageFile.listFiles();

        if(FileList != null)
        {
            for(File Entry : FileList)
            {
                final File FullEntry = Entry.getAbsoluteFile();

                //It must be a directory
                if(FullEntry.isDirectory())
                {
                    // compareTo on absolute paths matches the emulated directory exactly; that
                    // directory itself is never added, only its child directories.
                    if(FullEntry.compareTo(LJMediaScanner.Constants.emulatedStorageFile) == 0)
                    {
                        //Collect 'emulated' storage
                        //Collect anything available, not just the current profile
                        CollectEmulatedStorage(FullEntry, deviceList, defaultStorageDevice);
                    }
                    else if(defaultStorageDevice.IsEqual(FullEntry) == false)
                    {
                        deviceList.add(new StorageMedia(FullEntry, false));
                    }
                }
            }
        }

        // Replaces any earlier array, so calling this again rebuilds the list from scratch.
        devices = deviceList.toArray(new StorageMedia[deviceList.size()]);
    }

    void UpdateMountedState()
    {
        for(StorageMedia device : devices)
        {
            device.UpdateMountedState();
        }
    }

    boolean IsAnyStorageMounted()
    {
        for(StorageMedia device : devices)
        {
            if(device.IsMounted())
            {
                return true;
            }
        }

        return false;
    }

    boolean IsAllStorageMounted()
    {
        int iMountedCount = 0;

        for(StorageMedia device : devices)
        {
            if(device.IsMounted())
            {
                iMountedCount++;
            }
        }

        // Counts every device rather than returning early; for example three devices with two
        // mounted give 2 != 3, so false.
        if(iMountedCount == devices.length)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the internal array itself, so callers share it with this object.
     */
    StorageMedia[] GetDrives()
    {
        return devices;
    }

    //private methods

    private static void CollectEmulatedStorage(File EmulatedStorageDirectory, ArrayList<StorageMedia> deviceList, StorageMedia defaultStorageDevice)
    {
        final File[] FileList = EmulatedStorageDirectory.listFiles();

        if(FileList != null)
        {
            for(File Entry : FileList)
            {
                if(Entry.isDirectory())
                {
                    //avoid duplicates of the default storage device
                    if(defaultStorageDevice.IsEqual(Entry) == false)
                    {
                        deviceList.add(new StorageMedia(Entry, false));
                    }
                }
            }
        }
    }
}
