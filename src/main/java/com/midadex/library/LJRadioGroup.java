/*
 * A plain AbsoluteLayout subclass with only pass-through constructors, used as a container type
 * for radio buttons.
 */
package com.midadex.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

public class LJRadioGroup extends AbsoluteLayout {

	public LJRadioGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LJRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LJRadioGroup(Context context) {
		super(context);
	}

}
