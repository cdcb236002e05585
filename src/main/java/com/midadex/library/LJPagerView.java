/*
 * A RelativeLayout that inflates the vertical_pager layout into itself and wires its up and down
 * buttons to page the contained LJScrollView. getInnerView exposes that layout's inner view.
 */
package com.midadex.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.midadex.R;

public class LJPagerView extends RelativeLayout implements View.OnClickListener {
	private View innerView;
	private View pagerView;
	private LJScrollView scrollView;

	public LJPagerView(Context context) {
		super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true attaches the inflated views as children of the pager, so the
        // findViewById calls below can find them.
        pagerView = inflater.inflate(R.layout.vertical_pager, this, true);
        innerView = findViewById(R.id.verticallPagerInnerLayout);
        scrollView = findViewById(R.id.verticallPager);		// need to set this so that we can pageScroll
        ImageButton btn0 = findViewById(R.id.verticallPagerUp);
        ImageButton btn1 = findViewById(R.id.verticallPagerDown);
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
	}
	
	public View getInnerView() {
		return innerView;
	}

	/**
	 * One listener serves both buttons, so it dispatches on view id. pageScroll with FOCUS_UP or
	 * FOCUS_DOWN moves the scroll view by one visible height.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.verticallPagerUp) {
			this.scrollView.pageScroll(View.FOCUS_UP);
		} else if (id == R.id.verticallPagerDown) {
			this.scrollView.pageScroll(View.FOCUS_DOWN);
		}
	}
};
