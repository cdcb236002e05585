/*
 * A SeekBar that, on every touch, tells its ancestors not to intercept the gesture, so an
 * enclosing scroll view cannot take over a drag.
 */
package com.midadex.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class LJSeekBar extends SeekBar {
    static {
        System.loadLibrary("native-activity");
    }

    public LJSeekBar(Context context) {
        super(context);
    }

    public LJSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LJSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
