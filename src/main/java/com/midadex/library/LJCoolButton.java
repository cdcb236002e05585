/*
 * A button whose background, drop-down arrow and click dispatch are driven by a set of style bits
 * and a native window handle. Style setters change iFlags, then reapply the background chosen by
 * _getBackgroundResource and the compound drawables, putting a drop-down arrow on the right while
 * the drop-down bit is set. Touches go to native code, and presses, releases and cancels post
 * command ids back to native through the handler, so those native calls run after the touch
 * callback returns. Drawing is either normal button drawing or, in owner-draw mode, handed
 * entirely to native code. Owner drawing and the posted click runnables read a Long from the
 * COOL_BUTTON_PTR_KEY tag, so that tag must be set before they run.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.midadex.R;

public class LJCoolButton extends Button
{
    // Button style flags (FLAG_*)
    private int iFlags;

    private boolean bShowBackground = true;
    private boolean bIsDarkTheme = false;

    private boolean bVertical;

    /**
     * Native window handle; while it is zero, owner drawing is skipped and onTouchEvent returns
     * false.
     */
    private long pWindow;
    private Handler handler;

    private boolean bOnDrawAlignment = false;
    /**
     * Set by setCompoundBottomTextDrawablesWithIntrinsicBounds; after that, the overridden
     * drawable and background setters only record ids and no longer reapply drawables.
     */
    private boolean bDrawableText = false;

    /**
     * When true, a press sends iCommandDown and a release or cancel sends iCommandUp, and touches
     * are not forwarded to nativeOnTouch.
     */
    private boolean bUpDown = false;
    private int iCommandUp = -1;
    private int iCommandDown = -1;

    private int iResLeft;
    private int iResRight;
    private int iResTop;
    private int iResBottom;
    
    private int iResId;
    
    private int iDropDownCommandID = -1;

    /**
     * Distinct powers of two, so any combination fits in iFlags and each one is tested with its
     * own mask.
     */
    private static final int FLAG_NOBORDER = 0x0001;
    private static final int FLAG_DROPDOWN = 0x0002;
	private static final int FLAG_CHECKSTYLE = 0x0004;
	private static final int FLAG_CHECKED = 0x0008;
	private static final int FLAG_OWNERDRAW = 0x0010;
    
    private boolean isCheckStyle() {
    	return ((iFlags & FLAG_CHECKSTYLE) != 0);
    }
    
    public LJCoolButton(Context context, long pWnd)
    {
        super(context);
        InitCoolButton(pWnd);
    }
    
    public LJCoolButton(Context context, long pWnd, AttributeSet attrs)
    {
        this(context, pWnd, attrs, 0);
    }
    
    public LJCoolButton(Context context, long pWnd, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);        
        InitCoolButton(pWnd);
    }
    
    private void InitCoolButton(long pWnd)
    {
        pWindow = pWnd;
        // The handler is bound to the constructing thread's looper, so posted click runnables run
        // there.
        handler = new Handler();
        bVertical = false;
        iResLeft = iResTop = iResRight = iResBottom = 0;
        iFlags = 0;
    }
    
    private void DestroyCoolButton()
    {
        pWindow = 0;
    }

	/**
	 * A hidden background gives 0, which removes it. Otherwise no-border takes precedence over
	 * check style, and check style picks a checked or unchecked drawable. The dark theme has its
	 * own set of drawables.
	 */
	private int _getBackgroundResource()
	{
        if (!bShowBackground)
        {
			return 0;
		}
		else
		{
			if(bIsDarkTheme)
			{
				if((iFlags & FLAG_NOBORDER) == FLAG_NOBORDER)
					return R.drawable.coolbtn_background_noborder_darktheme;

				if (isCheckStyle())
				{
					return isChecked() ? R.drawable.button_darktheme_pressed : R.drawable.button_darktheme_normal;
				}
				else
				{
					return R.drawable.coolbtn_background_darktheme;
				}
			}
			else
			{
				if((iFlags & FLAG_NOBORDER) == FLAG_NOBORDER)
					return R.drawable.coolbtn_background_noborder;

				if (isCheckStyle())
				{
					return isChecked() ? R.drawable.coolbtn_checkstyle_background_checked : R.drawable.coolbtn_checkstyle_background;
				}
				else
				{
					return R.drawable.coolbtn_background;
				}
			}
		}
	}
	
	public void setUpDown(int iCmdUp, int iCmdDown)
	{
	    bUpDown = true;
	    iCommandUp = iCmdUp;
	    iCommandDown = iCmdDown;
	}

    public void setDropDownCommandID(int ddCmdID)
    {
        iDropDownCommandID = ddCmdID;
    }

	public void setVertical(boolean bV)
	{
	    bVertical = bV;
	}
	
	public boolean isVertical()
	{
	    return bVertical;
	}

	public void setNoBorder(boolean borderStyle)
	{
        if(borderStyle)
            iFlags |= FLAG_NOBORDER;
        else
            iFlags &= ~FLAG_NOBORDER;

		// The base setter is used here, so the compound drawables are not reapplied.
		super.setBackgroundResource(_getBackgroundResource());
	}

	public void setShowBackground(boolean showBackground)
	{
		bShowBackground = showBackground;
		super.setBackgroundResource(_getBackgroundResource());
	}
	
	public void setOwnerDraw(boolean ownerDraw)
	{
        if(ownerDraw)
            iFlags |= FLAG_OWNERDRAW;
        else
            iFlags &= ~FLAG_OWNERDRAW;
    }

	public void setDropdown(boolean dropdownStyle)
	{
        if(dropdownStyle)
            iFlags |= FLAG_DROPDOWN;
        else
            iFlags &= ~FLAG_DROPDOWN;
        
        super.setBackgroundResource(_getBackgroundResource());

        // The arrow replaces the stored right drawable only while the bit is set; clearing the bit
        // brings back iResRight.
        int iDrawableRightID = (iFlags & FLAG_DROPDOWN)  != 0 ? R.drawable.coolbtn_dropdown : iResRight;
        super.setCompoundDrawablesWithIntrinsicBounds(iResLeft, iResTop, iDrawableRightID, iResBottom);
	}
	
	public void setCheckStyle(boolean checkStyle)
	{
        if (checkStyle)
        {
            iFlags |= FLAG_CHECKSTYLE;
            // Check style always shows a background, so enabling it turns a hidden background back
            // on.
            setShowBackground(true);
        }
        else
        {
            iFlags &= ~FLAG_CHECKSTYLE;
        }
        
        super.setBackgroundResource(_getBackgroundResource());
        super.setCompoundDrawablesWithIntrinsicBounds(iResLeft, iResTop, iResRight, iResBottom);
	}
	
	public void setOnDrawAlignment(int resId)
	{
	    iResId = resId;
	    bOnDrawAlignment = true;
	}
	
	/**
	 * Only the flag is stored; the background changes theme on the next call that reapplies it,
	 * such as setNoBorder, setShowBackground, setDropdown, setCheckStyle or setChecked.
	 */
	public void setDarkThemeStyle(boolean isDarkTheme)
	{
	    bIsDarkTheme = isDarkTheme;
	}
	
	public native void nativeOnDraw(long pWindow, Canvas canvas);
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Normal drawing, followed by a native alignment pass once setOnDrawAlignment has supplied
		// a resource id.
		if((iFlags & FLAG_OWNERDRAW) == 0)
		{
			super.onDraw(canvas);
			if (bOnDrawAlignment)
				nativeImageButtonAlignment(pWindow, this, iResId, bDrawableText);
		}
		else
		{
			if(pWindow == 0)
		    	return;
		        
			// The native pointer comes from the view tag rather than from pWindow; unboxing fails
			// if the tag does not hold a Long.
			long longPtr = (Long) this.getTag(R.id.COOL_BUTTON_PTR_KEY);
			nativeOnDraw(longPtr, canvas);
		}
	}
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom)
	{
	    // Ids are recorded even in drawable-text mode, so later style changes can reapply them.
	    iResLeft = left;
	    iResTop = top;
	    iResRight = right;
	    iResBottom = bottom;

		if (!bDrawableText)
		{
            int iDrawableRightID = (iFlags & FLAG_DROPDOWN) != 0 ? R.drawable.coolbtn_dropdown : iResRight;
			super.setCompoundDrawablesWithIntrinsicBounds(iResLeft, iResTop, iDrawableRightID, iResBottom);
		}
	}
	
	public void setCompoundBottomTextDrawablesWithIntrinsicBounds(Drawable bottom)
	{
		bDrawableText = true;
		// Left and top come from the stored ids, where 0 gives no drawable; the right side always
		// gets the drop-down arrow, whatever the drop-down bit says.
		super.setCompoundDrawablesWithIntrinsicBounds((iResLeft == 0 ? null : getContext().getDrawable(iResLeft)), (iResTop == 0 ? null : getContext().getDrawable(iResTop)),
			getContext().getDrawable(R.drawable.coolbtn_dropdown), bottom);
	}
	
	@Override
	public void setBackgroundResource(int resid)
	{
	    super.setBackgroundResource(resid);

		// Changing the background also reapplies the compound drawables, which keeps the drop-down
		// arrow in place.
		if ( !bDrawableText )
            super.setCompoundDrawablesWithIntrinsicBounds(iResLeft, iResTop, (iFlags&FLAG_DROPDOWN)!=0 ? R.drawable.coolbtn_dropdown : iResRight, iResBottom);
	}
	
	/**
	 * This is the only way to change the pressed state, because the setPressed override below
	 * ignores framework calls.
	 */
	public void realSetPressed(boolean pressed)
	{
	    super.setPressed(pressed);
	}
	
	@Override
	public void setPressed(boolean pressed)
	{
	    // do nothing here.
	}
	
	public native void nativeOnTouch(MotionEvent event);
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	    // Buttons without up/down commands forward every event to native code, even when disabled
	    // or without a window.
	    if (!bUpDown)
	    {
	        nativeOnTouch(event);    
	    }
	    
	    // Returning false leaves the event unconsumed, so no further events of this gesture
	    // arrive.
	    if ((pWindow == 0) || !isEnabled())
    	    return false;
	    
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (isCheckStyle())
			{
				setChecked(!isChecked());
			}

		    // Posted rather than called directly, so the native handler runs after this touch
		    // callback has returned.
		    Runnable t = new Runnable()
		    {
		        @Override
		        public void run()
		        {
		            long longPtr = (Long) LJCoolButton.this.getTag(R.id.COOL_BUTTON_PTR_KEY);
                    // A drop-down command wins first, then the up command for up/down buttons, and
                    // otherwise the view id is used. Example: a drop-down button given
                    // setDropDownCommandID(7) sends 7 even if it also has up/down commands.
                    int id = isDropDown() ? iDropDownCommandID : (bUpDown ? iCommandUp : LJCoolButton.this.getId());
                    nativeOnCoolButtonClick(longPtr, id);
		        }
		    };
		    
		    handler.post(t);
	    } else if (event.getAction() == MotionEvent.ACTION_DOWN)
	    {
	        // The check state flips once per tap, on ACTION_UP above.
	        Runnable t = new Runnable()
            {
                @Override
                public void run()
                {
                    long longPtr = (Long) LJCoolButton.this.getTag(R.id.COOL_BUTTON_PTR_KEY);
                    // Plain buttons send nothing on press; only up/down buttons report
                    // iCommandDown here.
                    if (bUpDown)
                        nativeOnCoolButtonClick(longPtr, iCommandDown);
                }
            };
            
            handler.post(t); 
	    } else if (event.getAction() == MotionEvent.ACTION_CANCEL && bUpDown)
	    {
	        // A gesture taken over by a parent still releases an up/down button.
	        handler.post(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                nativeOnCoolButtonClick((Long) LJCoolButton.this.getTag(R.id.COOL_BUTTON_PTR_KEY), iCommandUp);
	            }
	        });
	    }
	    // Other actions, such as moves, are consumed so that the rest of the gesture keeps
	    // arriving here.
	    return true;
	}

	public void setChecked(boolean bChecked)
	{
		if(bChecked)
            iFlags |= FLAG_CHECKED;
        else
            iFlags &= ~FLAG_CHECKED;

		// With no border, the background shows only while the button is checked, so an unchecked
		// no-border button has none.
		if((iFlags & FLAG_NOBORDER) == FLAG_NOBORDER)
			bShowBackground = bChecked;

        super.setBackgroundResource(_getBackgroundResource());
	}
	
	public boolean isChecked()
	{
		return ((iFlags & FLAG_CHECKED) != 0);
	}

    public boolean isDropDown()
    {
        return ((iFlags & FLAG_DROPDOWN) != 0);
    }
	
	public boolean isTopResValid()
	{
	    return (iResTop != 0);
	}
	
	public boolean isTextImageCoolButton()
	{
	    return bDrawableText;
	}
	
	public native void nativeOnCoolButtonClick(long pWindow, int id);
	public native void nativeImageButtonAlignment(long pWindow, View button, int iResID, boolean bText);
	
	static
	{
        // Loaded when the class is initialised, so the native methods can bind.
        System.loadLibrary("native-activity");
    }
}
