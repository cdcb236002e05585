/*
 * Forwards each touch on a list view to native code along with the window handle, the drag-start
 * command (default -1) and whether the event continues a move.
 */
package com.midadex.library;

import android.view.MotionEvent;
import android.view.View;

public class LJListViewOnTouchListener implements View.OnTouchListener
{
    private int iID;
    private int iStartDragCommand = -1;
    private long pWindow = 0;
    private boolean bLastMotionMove = false;
    
    public LJListViewOnTouchListener(long pWindow, int iID)
    {
        this.iID = iID;
        this.pWindow =  pWindow;
    }
    
    public void setDragStartCommand(int iCommand)
    {
        iStartDragCommand = iCommand;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // A move is "continued" when the previous event was also a move.
        int iAction = event.getAction();
        // Computed before the flag is updated; for the sequence DOWN, MOVE, MOVE only the third
        // event counts as a continued move.
        boolean bIsContinuedMove = bLastMotionMove && iAction == MotionEvent.ACTION_MOVE;
        bLastMotionMove = iAction == MotionEvent.ACTION_MOVE;
        return nativeOnTouchEvent(view, event, pWindow, iStartDragCommand, bIsContinuedMove);
    }
    
    public native boolean nativeOnTouchEvent(View view, MotionEvent event, long pWindow, int iStartDragCommand, boolean bIsContinuedMove);
}
