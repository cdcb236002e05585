/*
 * Extends a horizontal scroll view with switches that turn off touch handling, require two-finger
 * pans, and invert and scale the horizontal touch position; they are read from XML attributes or
 * set by methods. Scroll offsets are forwarded to an optional LJNativeOnScrollChangeListener, and
 * the fading-edge colour is supplied through getSolidColor.
 */
package com.midadex.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.midadex.R;

public class LJHorizontalScrollView extends HorizontalScrollView {
	private boolean bTouchEventsEnabled;
	private boolean bSameScrollingDirectionWithGesture = false;
	private boolean bIsTwoFingerScrollEnabled;

	private LJNativeOnScrollChangeListener scrollChangeListener = null;

	private int iScrollSpeedScale = 1;
    private int iFadingColor = 0;

    public LJHorizontalScrollView(Context context) {
        super(context);
	    bTouchEventsEnabled = true;
	    bIsTwoFingerScrollEnabled = false;
    }
	
	public LJHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Flags come from the ljscrollview styleable, with touch on and two-finger scrolling off
		// by default; the array is recycled once it has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);
		bTouchEventsEnabled = a.getBoolean(R.styleable.ljscrollview_touchenabled, true);
		bIsTwoFingerScrollEnabled = a.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled, false);
		a.recycle();
	}

	public LJHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);
		bTouchEventsEnabled = a.getBoolean(R.styleable.ljscrollview_touchenabled, true);
		bIsTwoFingerScrollEnabled = a.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled, false);
		a.recycle();
	}

	public void setOnScrollChangeListener(LJNativeOnScrollChangeListener _scrollChangeListener) {
		this.scrollChangeListener = _scrollChangeListener;
	}

	protected void onScrollChanged (int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangeListener != null)
			scrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
	}

	/**
	 * The framework treats this as the known background colour when drawing fading edges; it is 0
	 * until setFadingColor runs.
	 */
	public int getSolidColor() {
        return iFadingColor;
	}

    public void setFadingColor(int iColor) {
        iFadingColor = iColor;
    }

	public void DisableTouchEvents() {
		bTouchEventsEnabled = false;
	}

	/**
	 * Applies the flag to this view and to every LJHorizontalScrollView ancestor, each of which
	 * repeats the walk from itself, then to the paint control nested two levels down; the cast
	 * requires child 0 to be a RelativeLayout whose first child is an LJPaintControl.
	 */
	public void EnableTwoFingerPanGesture(boolean bEnableTwoFingerScroll) {
		View view = this;
		bIsTwoFingerScrollEnabled = bEnableTwoFingerScroll;
		while (view != getRootView()) {
			ViewParent parent = view.getParent();
			if (parent instanceof View) {
				view = (View) parent;
				if (view instanceof LJHorizontalScrollView) {
					((LJHorizontalScrollView) view).EnableTwoFingerPanGesture(bEnableTwoFingerScroll);
				}
			}
		}
		((LJPaintControl)((RelativeLayout)getChildAt(0)).getChildAt(0)).EnableTwoFingerPanGesture(bEnableTwoFingerScroll);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets children receive the gesture untouched.
		if (!bTouchEventsEnabled)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	public void EnableSameScrollingDirectionWithGesture() {
		bSameScrollingDirectionWithGesture = true;
	}

	public void SetScrollSpeedScale(int scale) {
		iScrollSpeedScale = scale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!bTouchEventsEnabled)
			return false;
		if (bIsTwoFingerScrollEnabled) {
			// In two-finger mode only events with exactly two pointers scroll; all others are
			// refused.
			if (ev.getPointerCount() != 2)
				return false;
		}

		if (bSameScrollingDirectionWithGesture) {
			float x = ev.getX(0);
			float y = ev.getY(0);

			// Negating and scaling x reverses and multiplies the drag: with scale 2, a finger
			// moving from x 100 to 110 appears to move from -200 to -220, a 20-pixel drag the
			// other way.
			ev.setLocation(-iScrollSpeedScale * x, y);
		}
		return super.onTouchEvent(ev);
	}
}
