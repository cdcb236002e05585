/*
 * Touch handling and the timer share downView: a press sets it and posts repeatRunnable on a
 * main-looper Handler, each run reposts itself, and release or cancel removes the Runnable and
 * clears downView.
 */
package com.midadex.library;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks the touched view once on press, again after the initial delay and then at every repeat
 * interval while it is held. Release or cancel stops the repeats and un-presses the view.
 */
class LJRepeatListener implements View.OnTouchListener
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int iInitialMs;
    private final int iRepeatMs;
    private final View.OnClickListener clickListener;
    private View downView = null;

    private final Runnable repeatRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (downView == null)
                return;
            // The next tick is scheduled before the click so the pace stays even: with an initial
            // 500 and repeat 100 ms, clicks land at 0, 500, 600, 700 ms and on.
            handler.postDelayed(this, iRepeatMs);
            clickListener.onClick(downView);
        }
    };

    LJRepeatListener(int iInitialMs, int iRepeatMs, View.OnClickListener clickListener)
    {
        this.iInitialMs = iInitialMs;
        this.iRepeatMs = iRepeatMs;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Drops any pending repeat first, so a second press never runs two timers at once.
                handler.removeCallbacks(repeatRunnable);
                downView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                handler.postDelayed(repeatRunnable, iInitialMs);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                view.setPressed(false);
                downView = null;
                return true;
        }
        // Moves and other actions are not consumed and leave the repeat timer running.
        return false;
    }
}
