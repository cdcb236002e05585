/*
 * A radio button whose clicks go to native code. Each click looks for the nearest ancestor tagged
 * with a dialog pointer and sends that pointer with a command number. The command is the view id,
 * or the integer parsed from the view's String tag when one is set.
 */
package com.midadex.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.midadex.R;

public class LJRadioButton extends RadioButton {

	private int iGroupID;

	public LJRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
                init();
	}

	public LJRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
                init();
	}

	public LJRadioButton(Context context) {
		super(context);
		init();
	}

	/**
	 * Every constructor calls this, so every instance has the native click listener.
	 */
	private void init() {
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A button with no ancestor tagged LDIALOG_PTR returns 0 here, and the click is
				// ignored.
				long lActiveWindow = getActiveWindow(v);
			    if (lActiveWindow == 0)
			    	return;
		    	Object myTag = v.getTag();
				int Command = v.getId();
				// Example: a tag "42" sends command 42 whatever the id is. A tag that is not a
				// String or not numeric throws.
				if (myTag != null) Command = Integer.valueOf((String)myTag);
				LJRadioButton.this.nativeOnClick(v, lActiveWindow, Command);
				
			}
		});
	}
    
    /**
     * The search starts at the parent, not the view itself, and returns the first LDIALOG_PTR tag
     * found going up, cast to long.
     */
    private long getActiveWindow(View vParent) {
        vParent = (vParent.getParent() instanceof View) ? (View)vParent.getParent() : null;
        Object pWindow;
        do {
            while (vParent != null) {
                if ((pWindow = vParent.getTag(R.id.LDIALOG_PTR)) != null) {
                    return (long)pWindow;
                }
                vParent = (vParent.getParent() instanceof View) ? (View)vParent.getParent() : null;
            }
        } while(vParent != null);
        return 0;
    }
	
	/**
	 * Stored only; nothing shown here reads it for grouping.
	 */
	public void setGroupID(int iGroupID) {
		this.iGroupID = iGroupID;
	}

	public int getGroupID() {
		return iGroupID;
	}
	
	public native void nativeOnClick(View v, long lWindow, int iCntrl);
}
