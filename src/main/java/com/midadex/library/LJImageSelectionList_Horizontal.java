/*
 * Shows the adapter's items as one horizontal row that scrolls sideways. A GridView sits inside a
 * horizontal LinearLayout inside this scroll view. Whenever the view is resized or becomes
 * visible, the grid gets one column per item and a fixed total width, so the scroll view, not the
 * grid, does the scrolling. Column width, spacing, gravity, selection and scrollbar settings are
 * passed straight to the grid.
 */
package com.midadex.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

@SuppressLint("ClickableViewAccessibility")
class LJImageSelectionList_Horizontal extends HorizontalScrollView
{
    private GridView gridView;
    private LinearLayout layout;
    
    /**
     * Width in pixels of each column, used to size the grid; it stays 0, giving a zero-width grid,
     * until setColumnWidth is called.
     */
    private int iColumnWidth = 0;
    private boolean bBaseAdapterUsed = false;
    
    public LJImageSelectionList_Horizontal(Context context)
    {
        super(context);
        
        this.gridView = new GridView(context);
        this.layout = new LinearLayout(context);
        
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        this.layout.setOrientation(LinearLayout.HORIZONTAL);
        this.layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.MATCH_PARENT));

        this.addView(layout);
        this.layout.addView(gridView);
 
        this.setScrollbarFadingEnabled(false);
        
        // Touches that reach the grid itself are reported as handled, so the grid's own touch
        // handling does not run.
        this.gridView.setOnTouchListener(
                new View.OnTouchListener() 
                {
	                @Override
	                public boolean onTouch(View v, MotionEvent e) 
	                {
	                    return true;
	                }
	            });
    }
    
    public boolean isBaseAdapter()
    {
    	return bBaseAdapterUsed;
    }
    
    public void setBaseAdapter(BaseAdapter baseAdapter)
    {
    	gridView.setAdapter(baseAdapter);
    	bBaseAdapterUsed = true;
    }
    
    public BaseAdapter getBaseAdapter()
    {
    	return (BaseAdapter)gridView.getAdapter();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        _updateLayout();
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        if (visibility == View.VISIBLE)
        {
            _updateLayout();
        }
    }
    
    public void setColumnWidth(int iWidth)
    {
        this.iColumnWidth = iWidth;
        this.gridView.setColumnWidth(iWidth);
    }
    
    public void setVerticalSpacing(int iVerticalSpacing)
    {
        this.gridView.setVerticalSpacing(iVerticalSpacing);
    }
    
    public void setHorizontalSpacing(int iHorizontalSpacing)
    {
        this.gridView.setHorizontalSpacing(iHorizontalSpacing);
    }
    
    public void setSelection(int iItem)
    {
        this.gridView.setSelection(iItem);
    }
    
    public void setGravity(int iGravity)
    {
        this.gridView.setGravity(iGravity);
    }
    
    /**
     * Overridden to apply the fade delay to the grid's scrollbar rather than to this scroll
     * view's.
     */
    @Override
    public void setScrollBarDefaultDelayBeforeFade(int iDelay)
    {
        this.gridView.setScrollBarDefaultDelayBeforeFade(iDelay);
    }
    
    /**
     * Lays all items in one row: for example 10 items at a column width of 85 give 10 columns and
     * an 850-pixel-wide grid. An adapter must be set before the view is sized or shown, since the
     * item count is read from it.
     */
    private void _updateLayout()
    {
        gridView.setNumColumns(gridView.getAdapter().getCount());
        int iLayoutWidth = gridView.getAdapter().getCount() * iColumnWidth;
        gridView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        iLayoutWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
