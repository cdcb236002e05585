package com.midadex.library;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

/**
 * One partial wake lock, not reference counted: however often Acquire is called, one Release
 * lets it go.
 */
class LJWakeLock
{
    private PowerManager.WakeLock wakeLock = null;

    public void Acquire(Activity activity)
    {
        if (wakeLock == null)
        {
            PowerManager powerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "midadex:LJWakeLock");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    public void Release()
    {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    public void Destroy()
    {
        Release();
        wakeLock = null;
    }
}
