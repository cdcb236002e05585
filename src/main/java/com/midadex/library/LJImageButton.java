/*
 * Image button whose clicks, touches and optional drawing are handed to native code through a
 * pointer stored as a Long tag under COOL_BUTTON_PTR_KEY. Touch events post commands to a Handler,
 * so native clicks run after touch dispatch has finished. A plain button sends its view id on
 * press, while setUpDown makes it send one command on press and another on release or cancel.
 * Background drawables are picked from the theme, border and background flags, and the pressed
 * state can only change through realSetPressed.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.midadex.R;

public class LJImageButton extends ImageButton {
    /**
     * Native window handle; while it is zero, owner drawing and touch commands are skipped.
     */
    private long pWindow = 0;
    private Handler handler = null;
    private boolean bNoBorder = false;
    private boolean bShowBackground = true;
    private boolean bUpDown = false;
    private boolean bOwnerDraw = false;
    private boolean bIsDarkTheme = false;
    private int iCommandUp = -1;
    private int iCommandDown = -1;

    public LJImageButton(Context context, long window) {
        super(context);
        this.InitCoolButton(window);
    }

    public LJImageButton(Context context, long window, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.InitCoolButton(window);
    }

    public LJImageButton(Context context, long window, AttributeSet attrs) {
        this(context, window, attrs, 0);
    }

    private void InitCoolButton(long window) {
        pWindow = window;
        // Bound to the looper of the thread that constructs the button.
        handler = new Handler();
    }

    private void DestroyCoolButton()
    {
        pWindow = 0;
    }

    public void setUpDown(int commandUp, int commandDown) {
        bUpDown = true;
        iCommandUp = commandUp;
        iCommandDown = commandDown;
    }

    /**
     * Returns 0 when the background is hidden, which clears it; otherwise it returns one of four
     * drawables chosen by the theme and border flags.
     */
    private int _getBackgroundResource() {
        int resource = 0;
        if (bIsDarkTheme) {
            if (bShowBackground)
                resource = (bNoBorder) ? R.drawable.coolbtn_background_noborder_darktheme : R.drawable.coolbtn_background_darktheme;
        }
        else {
            if (bShowBackground)
                resource = (bNoBorder) ? R.drawable.coolbtn_background_noborder : R.drawable.coolbtn_background;
        }
        return resource;
    }

    public void setNoBorder(boolean bNoBorder) {
        this.bNoBorder = bNoBorder;
        // Calls super because this class's own setBackgroundResource sets the image instead.
        super.setBackgroundResource(_getBackgroundResource());
    }

    public void setShowBackground(boolean bShowBackground) {
        this.bShowBackground = bShowBackground;
        super.setBackgroundResource(_getBackgroundResource());
    }

    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        // Only the left drawable is used, and it becomes the button image.
        super.setImageResource(left);
    }

    public void setDarkThemeStyle(boolean bDarkTheme) {
        // Takes effect on the next setNoBorder or setShowBackground call, since those re-pick the
        // background.
        bIsDarkTheme = bDarkTheme;
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setImageResource(resid);
    }

    public void setOwnerDraw(boolean bOwnerDraw) {
        this.bOwnerDraw = bOwnerDraw;
    }

    @Override
    public void setPressed(boolean pressed) {
        //pressed state is only changed through realSetPressed
    }

    public void realSetPressed(boolean pressed) {
        //apply the pressed state that setPressed ignores
        super.setPressed(pressed);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!bOwnerDraw) {
            super.onDraw(canvas);
            return;
        }
        if (pWindow == 0)
            return;
        // The tag must hold a Long; unboxing a missing tag throws NullPointerException.
        long ptr = (Long) getTag(R.id.COOL_BUTTON_PTR_KEY);
        nativeOnDraw(ptr, canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Up-down buttons skip this step; other buttons forward every event to native code, even
        // when disabled.
        if (!bUpDown)
            nativeOnTouch(ev);

        if (pWindow == 0 || !isEnabled())
            return false;
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            Runnable task = new Runnable() {
                public void run() {
                    long ptr = (Long) getTag(R.id.COOL_BUTTON_PTR_KEY);
                    int cmd = (bUpDown) ? iCommandDown : getId();
                    nativeOnCoolButtonClick(ptr, cmd);
                }
            };
            handler.post(task);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A gesture taken over by a parent ends with a cancel, which releases the button too.
            if (bUpDown) {
                Runnable task = new Runnable() {
                    public void run() {
                        long ptr = (Long) getTag(R.id.COOL_BUTTON_PTR_KEY);
                        nativeOnCoolButtonClick(ptr, iCommandUp);
                    }
                };
                handler.post(task);
            }
        }
        // Consuming the down event keeps the following up and cancel events coming to this view.
        return true;
    }
    public native void nativeOnCoolButtonClick(long pCoolButton, int Value);
    public native void nativeOnDraw(long pCoolButton, Canvas canvas);
    public native void nativeOnTouch(MotionEvent ev);

    static
    {
        // Loaded at class initialisation so the native methods resolve before any instance uses
        // them.
        System.loadLibrary("native-activity");
    }
}
