/*
 * A View whose drawing, touch, generic motion, size changes and layout requests are all handed to
 * native code, using the pointer stored as a Long tag under PAINT_CONTROL_PTR_KEY.
 * InitPaintControl must first be called with a nonzero pWindow, because every callback returns
 * early while it is 0. A touch event goes first to the scale detector, unless an enclosing
 * LJScrollView owns it, then to the gesture detector, and then to a switch. That switch sends
 * single-finger moves straight to native code and posts copies of down and up events to run later.
 * The touch path also turns the parent scroll view's interception and zoom off and on.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.midadex.R;

public class LJPaintControl extends View {
    
    static {
        // Loaded in the static initialiser so the native methods are bound before any instance can
        // call them.
        System.loadLibrary("native-activity");
    }
    
    private Context context;
    /**
     * Used only as a nonzero gate; the native calls receive the tag pointer, not this value.
     * Setting it to 0 makes every callback and pending posted runnable do nothing.
     */
    private long pWindow;
    
    private GestureDetector gestureDetector;
    private LJNativeOnGestureListener gestureListener;
    private ScaleGestureDetector scaleGestureDetector;
    private LJNativeOnScaleGestureListener scaleGestureListener;
    
    /**
     * Stays true unless setScaleGestureListener finds an LJScrollView ancestor, which then
     * receives the scale detector instead.
     */
    private boolean bHandleScaleEvent = true;

    private boolean bIsOpaque = true;
    /**
     * When set, each touch event asks the direct parent not to intercept the rest of the gesture.
     */
    private boolean bIsCapture = false;
    /**
     * Set while a scale gesture is in progress and cleared on UP, POINTER_UP and CANCEL; while
     * set, the gesture detector is skipped.
     */
    private boolean bScaling = false;
    private boolean bLayered = false;
    /**
     * When true, onDraw clips the canvas to pathPolygonRegion before native drawing.
     */
    private boolean bPolygonBounded = false;
    private Path pathPolygonRegion = new Path();

    public LJPaintControl(Context context) {
        super(context);
        this.context = context;
    }
    
    public LJPaintControl(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
    }
    
    public LJPaintControl(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        this.context = context;
    }
    
    /**
     * Must run before any native callback can fire. Without setWillNotDraw(false), a plain View
     * may skip onDraw.
     */
    public void InitPaintControl(long pWindow) {
        this.pWindow = pWindow;
        setWillNotDraw(false); //  must be here to ensure the onDraw override gets called
    }

    public void setIsOpaque(boolean isOpaque) { this.bIsOpaque = isOpaque; }
    public boolean isOpaque() {
        return bIsOpaque;
    }

    public void setLayered(boolean isLayered) { this.bLayered = isLayered; }
    public boolean isLayered() {
        return bLayered;
    }
    
    public void setCapture(boolean isCapture){
        this.bIsCapture = isCapture;
    }

    public void setPolygonBounded(boolean bIsBounded){
        bPolygonBounded = bIsBounded;
    }
    
    /**
     * Zeroes pWindow first so that runnables already posted bail out. Then it releases both native
     * listeners and drops the references, so later checks see null.
     */
    private void DestroyPaintControl() {
        pWindow = 0;
        if (gestureListener != null) {
            gestureListener.Destroy();
            gestureListener = null;
        }
        if (scaleGestureListener != null) {
            scaleGestureListener.Destroy();
            scaleGestureListener = null;
        }
    }
    
    /*
        Walks up the parent view hierarchy and returns the nearest LJScrollView ancestor
        If no LJScrollView is found, null is returned
    */
    public static View findParentScrollView(View child) {
        // The search starts at the parent, so the child itself is never returned. It stops at the
        // first parent that is not a View, such as the view root.
        while (child != null) {
            final ViewParent viewParent = child.getParent();
            if (!(viewParent instanceof View)) {
                break;
            }
            child = (View) viewParent;
            if (child instanceof LJScrollView) {
                return child;
            }
        }
        
        return null;
    }
    
    /**
     * The listener must be an LJNativeOnGestureListener, or the cast throws ClassCastException
     * after the detector has already been replaced.
     */
    public void setGestureListener(GestureDetector.OnGestureListener gestureListener) {
        this.gestureDetector = new GestureDetector(gestureListener);
        this.gestureListener = (LJNativeOnGestureListener)gestureListener;
    }
    
    /**
     * The ancestor search uses the hierarchy as it is at call time, so calling this before the
     * view is attached leaves scaling handled here.
     */
    public void setScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener gestureListener) {
        this.scaleGestureDetector = new ScaleGestureDetector(this.context, gestureListener);
        this.scaleGestureListener = (LJNativeOnScaleGestureListener)gestureListener;
        
        // determine if we are inside a scroll view and if so delegate scale to parent scroll view
        View parentView = findParentScrollView(this);
        if (parentView != null) {
            // set the scale gesture in the parent scroll view
            bHandleScaleEvent = false;
            LJScrollView lParent = (LJScrollView)parentView;
            lParent.setScaleGestureDetector(scaleGestureDetector);
        } else {
            bHandleScaleEvent = true;
        }
    }
    /**
     * Has no effect until setGestureListener has been called.
     */
    public void EnableTwoFingerPanGesture(boolean bVal){
        if (gestureListener!=null) {
            gestureListener.bIsTwoFingerScrollEnabled = bVal;
        }
    }

    /**
     * Called with false while this view owns a gesture and with true when touches start or end, so
     * the scroll view zooms only between gestures.
     */
    public void EnableZoomOnScrollViewForTwoFingerGesture(View parentView, boolean bEnabled){
        // Requires parentView to be an LJScrollView. Zoom changes only while two-finger pan is
        // enabled, which needs a gesture listener.
        if(gestureListener != null && gestureListener.bIsTwoFingerScrollEnabled) {
            LJScrollView lParent = (LJScrollView) parentView;
            lParent.EnableZoom(bEnabled);
        }
    }

    /**
     * Copies the outline into the view's own Path, so later changes to the caller's Path do not
     * affect clipping.
     */
    public void setPolygonRegion(Path polygonRegion){
        pathPolygonRegion.set(polygonRegion);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pWindow == 0)
            return;
        
        // The tag must hold a Long native pointer; a null tag skips drawing entirely.
        Object tag = getTag(R.id.PAINT_CONTROL_PTR_KEY);
        if (tag != null) {
            if (bPolygonBounded)
                canvas.clipPath(pathPolygonRegion);
            nativeOnDraw((long)tag, canvas);
        }
    }
    
    /**
     * Static, so all paint controls share one timestamp. A tap on one control can suppress a quick
     * tap on another.
     */
    public static long lLastTapTime; // for rapid tap detection
    public static final int RAPID_TAP_THRESHOLD_MS = 450;
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (pWindow == 0)
            return false;
        
        if (!this.isEnabled()) {
            return false;
        }
        
        // getParent() is assumed non-null here, which holds while the view is attached and
        // receiving touches.
        if (bIsCapture) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        
        // Used below to forward MOVE only for single-finger touches.
        int iPointerCount = event.getPointerCount();
        
        // Returns early only while a scale is actually in progress. Otherwise the event falls
        // through to the gesture detector and the switch.
        if (bHandleScaleEvent) {
            // handle all scaling gestures
            if ((scaleGestureDetector != null) && (scaleGestureDetector.onTouchEvent(event))) {
                if (scaleGestureDetector.isInProgress()) {
                    bScaling = true;
                    // Scaling event handled
                    return true;
                }
            }
        }
        
        // Looked up on each event, so moving the view into or out of a scroll view takes effect at
        // once.
        final View parentScrollView = findParentScrollView(this);
        
        if (!bScaling) {
            // When the gesture detector consumes the event, the direct parent may intercept again.
            // The scroll view is blocked and its zoom is switched off, so the gesture stays with
            // this view.
            if ((gestureDetector != null) && (gestureDetector.onTouchEvent(event))) {
                // Let the direct parent intercept touch events again
                getParent().requestDisallowInterceptTouchEvent(false);
                
                if (parentScrollView != null) {
                    // disallow parent scroll view from receiving gestures from us (Probably same as requestDisallowInterceptTouchEvent, but this is more explict)
                    ((ViewParent) parentScrollView).requestDisallowInterceptTouchEvent(true);
                    EnableZoomOnScrollViewForTwoFingerGesture(parentScrollView, false);
                }
                // Gesture event handled
                return true;
            }
        }
        
        // Gesture listener callbacks may have torn the control down during the detector call
        // above.
        if (pWindow == 0)
            return false; // This may be set to null after gesture final processing
        
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A copy without history is needed because the framework recycles the original
                // event after dispatch, and the posted runnable runs later.
                final MotionEvent copyEvent = MotionEvent.obtainNoHistory(event);
    
                if (parentScrollView != null) {
                    // Re-enable zooming on the parent scroll view
                    EnableZoomOnScrollViewForTwoFingerGesture(parentScrollView, true);
                }
                    
                // check for multiple rapid touches
                long lNow = SystemClock.elapsedRealtime();
                // Example: a DOWN at 1000 ms sets the stamp. A DOWN at 1300 ms has age 300, which
                // is below 450, so it is swallowed and the stamp moves to 1300. A DOWN at 1700 ms
                // then has age 400 and is swallowed too. Only a pause of at least 450 ms lets the
                // next tap through.
                long lAge = lNow - lLastTapTime;

                if (lAge < RAPID_TAP_THRESHOLD_MS) {
                    lLastTapTime = lNow;
                    return true;
                }
                lLastTapTime = lNow;
                
                // Runs later on the UI thread. It skips the event if the control was destroyed
                // meanwhile or a native touch handler is already running, and it clears the flag
                // afterwards so later events can pass.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (pWindow == 0)
                            return;
                
                        if (gestureListener != null) {
                            if (gestureListener.isTouchHandlerActive)
                                return; // ignore re-entrancy
                
                            gestureListener.isTouchHandlerActive = true;
                        }
    
                        Object tag = getTag(R.id.PAINT_CONTROL_PTR_KEY);
                        if (tag != null) {
                            nativeOnTouch((long)tag, copyEvent);
                        }
            
                        if (gestureListener != null) {
                            gestureListener.isTouchHandlerActive = false;
                        }
                    }
                });
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // handle all direct 1 finger touches
                Object tag = getTag(R.id.PAINT_CONTROL_PTR_KEY);
                if (tag != null) {
                    // Moves with two or more pointers are dropped here; two-finger handling stays
                    // with the detectors.
                    if (iPointerCount < 2) {
                        nativeOnTouch((long) tag, event);
                    }
                }
                return true; // Don't call super so we can ignore 2 finger events
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger going down is offered to the gesture detector again. If it does
                // not consume it, the break leads to a false return.
                if ((gestureDetector != null) && (gestureDetector.onTouchEvent(event))) {
                    // Let the direct parent intercept touch events again
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (parentScrollView != null) {
                        // disallow parent scroll view from receiving gestures from us (Probably same as requestDisallowInterceptTouchEvent, but this is more explict)
                        ((ViewParent) parentScrollView).requestDisallowInterceptTouchEvent(true);
                        EnableZoomOnScrollViewForTwoFingerGesture(parentScrollView, false);
                    }
                    // Gesture event handled
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The up event runs through the same posted, re-entrancy-guarded path as DOWN,
                // after scrolling ends and the scroll view's interception and zoom are restored.
                bScaling = false;
                // Lifting the last finger ends any active scroll and scaling.
                if (gestureListener != null && gestureListener.bIsScrolling) {
                    gestureListener.onScrollEnd();
                }
                if (parentScrollView != null) {
                    // Re-allow scroll view to receive gestures.
                    ((ViewParent) parentScrollView).requestDisallowInterceptTouchEvent(false);
                    EnableZoomOnScrollViewForTwoFingerGesture(parentScrollView, true);
                }
    
                final MotionEvent copyEvent = MotionEvent.obtainNoHistory(event);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (pWindow == 0)
                            return;
                        
                        if (gestureListener != null) {
                            if (gestureListener.isTouchHandlerActive)
                                return; // ignore re-entrancy
                            
                            gestureListener.isTouchHandlerActive = true;
                        }
                        
                        Object tag = getTag(R.id.PAINT_CONTROL_PTR_KEY);
                        if (tag != null) {
                            nativeOnTouch((long)tag, copyEvent);
                        }
    
                        if (gestureListener != null) {
                            gestureListener.isTouchHandlerActive = false;
                        }
                    }
                });
                return true; // Don't call super so we can ignore 2 finger events
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting any finger while others remain also ends scaling and scrolling, but
                // nothing is sent to native code.
                bScaling = false;
                if (gestureListener != null && gestureListener.bIsScrolling) {
                    gestureListener.onScrollEnd();
                }
                if (parentScrollView != null) {
                    // Re-allow scroll view to receive gestures.
                    ((ViewParent) parentScrollView).requestDisallowInterceptTouchEvent(false);
                    EnableZoomOnScrollViewForTwoFingerGesture(parentScrollView, true);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A gesture cancelled by the system also ends scaling and any active scroll.
                bScaling = false;
                if (gestureListener != null && gestureListener.bIsScrolling) {
                    gestureListener.onScrollEnd();
                }
                // The pair leaves the direct parent allowed to intercept.
                getParent().requestDisallowInterceptTouchEvent(true);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
        }
        
        // Other events are left unhandled
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        Object tag = getTag(R.id.PAINT_CONTROL_PTR_KEY);
        // With no tag the pointer stays 0, so the default View handling is used.
        long pCtrl = 0;
        if (tag != null) {
            pCtrl = (long) tag;
        }
            
        // Native handling is used only from API 18 up, when the tag is set and the control is
        // initialised. Otherwise the default View handling applies.
        if ((pCtrl != 0) && (pWindow != 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            return nativeOnGenericMotionEvent(pCtrl, event);
        } else {
            return super.onGenericMotionEvent(event);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pWindow == 0)
            return;
        Object tag = getTag(R.id.PAINT_CONTROL_PTR_KEY);
        if (tag == null)
            return;
        // Native code is notified only after the View has recorded the new size.
        nativeOnSizeChanged((long)tag);
    }
    
    @Override
    public void requestLayout() {
        // The superclass runs first. Because the guards follow it, layout requests made during
        // construction, before InitPaintControl, skip the native call. The width and height passed
        // on may be the negative MATCH_PARENT or WRAP_CONTENT constants rather than pixels.
        super.requestLayout();
        if (pWindow == 0)
            return;
        Object tag = getTag(R.id.PAINT_CONTROL_PTR_KEY);
        if (tag == null)
            return;
        nativeOnRequestLayout((long)tag, getLayoutParams().width, getLayoutParams().height);
    }

    /**
     * Despite the parameter name, each caller passes the tag pointer, not the pWindow field.
     */
    public native void nativeOnDraw(long pWindow, Canvas canvas);
    public native void nativeOnTouch(long pWindow, MotionEvent event);
    public native boolean nativeOnGenericMotionEvent(long pWindow, MotionEvent event);
    public native void nativeOnSizeChanged(long pWindow);
    public native void nativeOnRequestLayout(long pWindow, int width, int height);
}
