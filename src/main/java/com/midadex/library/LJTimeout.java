package com.midadex.library;

import android.os.SystemClock;

/**
 * Tells when a time span, counted on the monotonic clock from construction or the last Reset,
 * has passed. Safe to use from any thread.
 */
class LJTimeout
{
    private final long lTimeoutMs;
    private volatile long lStartMs;

    LJTimeout(long lTimeoutMs)
    {
        this.lTimeoutMs = lTimeoutMs;
        Reset();
    }

    void Reset()
    {
        lStartMs = SystemClock.elapsedRealtime();
    }

    boolean IsTimeout()
    {
        return SystemClock.elapsedRealtime() - lStartMs >= lTimeoutMs;
    }
}
