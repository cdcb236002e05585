/*
 * Absolute-position container that forwards drawing, touch, generic motion and layout events to
 * native code through long handles set from outside; a zero handle turns the matching forwarding
 * off. An optional gesture detector sees touches before the native mouse handler does. A
 * size-change handle stored as a view tag makes each resize post a runnable to the UI queue.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.midadex.R;

public class LJAbsoluteLayout extends AbsoluteLayout {

    private long pMouseHandler;
    private long pPaintBackground;
    private LJOnGestureListener gestureListener;
    private GestureDetector gestureDetector;
    private boolean bIsCapture;

    static {
        System.loadLibrary("native-activity");
    }

    public LJAbsoluteLayout(Context context) {
        super(context);
        // Only this constructor disables drawing up front; the other two keep the framework
        // default until setPaintBackground is called.
        this.setWillNotDraw(true);
    }

    public LJAbsoluteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LJAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaintBackground(long paintBackground) {
        pPaintBackground = paintBackground;
        // Self-drawing is switched on only while a paint handle is set, so a zero handle keeps
        // onDraw from being invoked.
        this.setWillNotDraw(pPaintBackground == 0);
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (this.pPaintBackground == 0) {
            return;
        }
        this.nativeOnDraw(pPaintBackground, canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // The tag holds a boxed long; with no tag there is no native size listener, so nothing is
        // posted.
        Object lPtr = getTag(R.id.SIZE_CHANGED_PTR);

        if (lPtr != null) {
            long ptr = (long) lPtr;

            post(new LJSizeChangedRunnable
                    (ptr, w, h, oldw, oldh));
        }
    }

    @Override
    public boolean isOpaque(){
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        // While capture is on, native code decides whether to take the gesture away from the child
        // views.
        if (pMouseHandler != 0 && bIsCapture) {
            return this.nativeOnTouch(pMouseHandler, e);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.gestureDetector != null) {

            // An UP that ends a scroll is consumed here, because GestureDetector reports no
            // separate scroll-end event.
            if (event.getAction() == MotionEvent.ACTION_UP && this.gestureListener.bIsScrolling) {
                this.gestureListener.onScrollEnd();
                return true;
            }

            if (this.gestureDetector.onTouchEvent(event)) {
                return true;
            }
        }

        if (pMouseHandler != 0) {
            return this.nativeOnTouch(pMouseHandler, event);
        }

        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        // Native handling of generic motion needs API 18 or later; older devices and a zero handle
        // fall back to the default behaviour.
        if (pMouseHandler != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return this.nativeOnGenericMotionEvent(pMouseHandler, event);
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Native layout is notified after every pass, whether or not anything changed.
        nativeOnLayout(false, 0);

        // On Android 4.0.3 - 4.1 request one more layout pass after a layout change
        if (changed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            class RequestLayoutRunnable implements Runnable {
                private View view;
                RequestLayoutRunnable(View view){
                    this.view = view;
                }
                @Override
                public void run() {
                    view.requestLayout();
                }
            }
            // The Handler is bound to the calling thread's looper, so the extra requestLayout runs
            // after this pass has finished.
            new Handler().post(new RequestLayoutRunnable(this));
        }
    }

    public void SetMouseHandler(long mHandler) {
        this.pMouseHandler = mHandler;
    }

    public void SetCapture(boolean bCapture) {
        this.bIsCapture = bCapture;
    }

    public native void nativeOnDraw(long paintBackground, Canvas canvas);
    public native boolean nativeOnGenericMotionEvent(long pMouseHandler, MotionEvent event);
    private native boolean nativeOnTouch(long pMouseHandler, MotionEvent event);
    public native void nativeOnLayout(boolean fast, long backRenderer);

    public void setGestureListener(GestureDetector.OnGestureListener listener) {
        this.gestureDetector = new GestureDetector(listener);
        // The listener must be an LJOnGestureListener, because onTouchEvent reads its scrolling
        // flag; any other type fails this cast.
        this.gestureListener = (LJOnGestureListener) listener;
    }

    public void removeGestureListener() {
        this.gestureDetector = null;
        this.gestureListener = null;
    }
}
