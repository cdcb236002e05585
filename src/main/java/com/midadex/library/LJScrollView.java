/*
 * A ScrollView whose touch handling and layout are steered by four flags set from XML attributes
 * or setters. Touches can be declined entirely, limited to two-pointer events, or answered by a
 * scale gesture detector. Scroll changes go to an optional listener. In paint-control mode, each
 * layout request first resizes a nested paint control to this view's layout size.
 */
package com.midadex.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.midadex.R;

public class LJScrollView extends ScrollView {
    private ScaleGestureDetector scaleGestureDetector = null;
    private LJNativeOnScrollChangeListener scrollChangeListener = null;
    private boolean bTouchEventsEnabled;
    private boolean bIsPaintControl;
    private boolean bIsTwoFingerScrollEnabled;
    private boolean bIsZoomEnabled = true;

    public LJScrollView(Context context) {
        super(context);
        bTouchEventsEnabled = true;
        bIsPaintControl = false;
        bIsTwoFingerScrollEnabled = false;
        bIsZoomEnabled = true;
    }

    public LJScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Absent attributes fall back to the same defaults as the code-only constructor: touch and
        // zoom on, paint control and two-finger scrolling off.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);
        bIsPaintControl = attributes.getBoolean(R.styleable.ljscrollview_paintcontrol,false);
        bTouchEventsEnabled = attributes.getBoolean(R.styleable.ljscrollview_touchenabled,true);
        bIsTwoFingerScrollEnabled = attributes.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled,false);
        bIsZoomEnabled = attributes.getBoolean(R.styleable.ljscrollview_zoomenabled,true);
        attributes.recycle();
    }

    public LJScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);
        bIsPaintControl = attributes.getBoolean(R.styleable.ljscrollview_paintcontrol,false);
        bTouchEventsEnabled = attributes.getBoolean(R.styleable.ljscrollview_touchenabled,true);
        bIsTwoFingerScrollEnabled = attributes.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled,false);
        bIsZoomEnabled = attributes.getBoolean(R.styleable.ljscrollview_zoomenabled,true);
        attributes.recycle();
    }

    public void SetPaintControl() {
        bIsPaintControl = true;

    }

    /**
     * This is a one-way switch: afterwards both onInterceptTouchEvent and onTouchEvent return
     * false, so this view neither scrolls nor takes gestures from its children.
     */
    public void DisableTouchEvents() {
        bTouchEventsEnabled = false;
    }

    public void EnableZoom(boolean bIsZoom) {
        bIsZoomEnabled = bIsZoom;
    }

    /**
     * Besides storing the flag, this climbs the parent chain to the root view and repeats the call
     * on each LJScrollView ancestor. Each ancestor climbs again from its own place, so every
     * nested scroll view above ends up sharing the setting.
     */
    public void EnableTwoFingerPanGesture(boolean bIsTwoFingerPanEnable) {
        bIsTwoFingerScrollEnabled = bIsTwoFingerPanEnable;
        View CurrentView = this;
        while(CurrentView != this.getRootView()) {
            ViewParent MyParent = CurrentView.getParent();
            if(!(MyParent instanceof View)) {
                continue;
            }
            CurrentView = ((View)MyParent);
            if(CurrentView instanceof LJScrollView) {
                ((LJScrollView)CurrentView).EnableTwoFingerPanGesture(bIsTwoFingerPanEnable);
            }
        }
    }


	/**
	 * post runs the scroll on the UI thread after work already queued there, such as a pending
	 * layout; x is always reset to 0, and ScrollView clamps y to the scroll range at that moment.
	 */
	public void scrollToY(final int iY) {
	    post(new Runnable() { 
	        public void run() { 
	             scrollTo(0, iY); 
	        } 
        });
	}


    /**
     * This shares its field with setScaleGestureListener, so the later call wins; passing null
     * turns scale handling off.
     */
    public void setScaleGestureDetector(ScaleGestureDetector detector) {
        this.scaleGestureDetector = detector;
    }

    public void setScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        this.scaleGestureDetector = new ScaleGestureDetector(this.getContext(), listener);
    }

    public void setOnScrollChangeListener(LJNativeOnScrollChangeListener scrollListener) {
        this.scrollChangeListener = scrollListener;
    }

    /**
     * With zoom on and a detector set, each event also goes to the detector after the children,
     * and the detector's answer replaces theirs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event always reaches the children first. The return value below only decides what
        // the parent is told; without zoom it is the children's and this view's own answer.
        boolean bDispatchResult = super.dispatchTouchEvent(ev);
        if (!bIsZoomEnabled) {
            return bDispatchResult;
        }
        if (scaleGestureDetector != null) {
            return scaleGestureDetector.onTouchEvent(ev);
        }
        else {
            return bDispatchResult;
        }
    }

	/**
	 * While touch is off, children get every gesture without this view stepping in.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    if(!bTouchEventsEnabled) {
	        return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
    /**
     * The paint control sits at the first child of the first child of the first child. Its width
     * and height are copied raw from this view's layout params, so MATCH_PARENT or WRAP_CONTENT
     * carry over unchanged. A missing level skips the resize.
     */
    @Override
    public void requestLayout()
    {
        if(bIsPaintControl) {
            ViewGroup Layer0 = (ViewGroup) this.getChildAt(0);
            if(Layer0 == null)
            {
                super.requestLayout();
                return;
            }
            ViewGroup Layer1 = ((ViewGroup) Layer0.getChildAt(0));
            if(Layer1 == null)
            {
                super.requestLayout();
                return;
            }
            LJPaintControl Layer2 = ((LJPaintControl) Layer1.getChildAt(0));
            if(Layer2 == null)
            {
                super.requestLayout();
                return;
            }
            ViewGroup.LayoutParams pLayoutParams = Layer2.getLayoutParams();
            pLayoutParams.width = this.getLayoutParams().width;
            pLayoutParams.height = this.getLayoutParams().height;
            Layer2.setLayoutParams(pLayoutParams);
            Layer2.requestLayout();
        }
        super.requestLayout();
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!bTouchEventsEnabled) {
            return false;
        }
        // Only events with exactly two pointers reach ScrollView's scrolling; one-finger and
        // three-finger events are declined here.
        if(bIsTwoFingerScrollEnabled){
            if(ev.getPointerCount()!=2)
                return false;
        }
        return super.onTouchEvent(ev);
    }
}
