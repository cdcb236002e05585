package com.midadex.library;

import android.view.MotionEvent;
import android.widget.AbsListView;

import com.midadex.R;

public class LJListViewOnScrollListener implements AbsListView.OnScrollListener
{
    private int iID;
    
    public LJListViewOnScrollListener(int iID)
    {
        this.iID = iID;
    }
    
    @Override
    public void onScroll(AbsListView view, int iFirstVisibleItem, int iVisibleItemCount, int iTotalItemCount)
    {
        // While the touch action stored on the view is a move, nudge the list back by one pixel.
        Object oTouchAction = view.getTag(R.id.LIST_VIEW_TOUCH_ACTION);
        // Nothing happens when no touch action is stored. A stored value must be an Integer, or
        // the cast throws.
        if (oTouchAction != null)
        {
            int iTouchAction = ((Integer)oTouchAction).intValue();
            if (iTouchAction == MotionEvent.ACTION_MOVE)
            {
                view.scrollBy(0, -1);
            }
        }
    }
    

    @Override
    public void onScrollStateChanged(AbsListView view, int iScrollState)
    {
        //Not handled.
    }

}
