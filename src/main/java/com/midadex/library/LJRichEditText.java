/*
 * An EditText that reports clicks, double clicks and selection changes to native code with the
 * window pointer and a command number. Double clicks are told apart with a handler timer and a
 * synchronized flag. Touch handling keeps parents from intercepting while the field has focus.
 */
package com.midadex.library;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

public class LJRichEditText extends EditText implements View.OnTouchListener, View.OnClickListener {
    
    /**
     * Set only in the constructor; stays 0 during the superclass constructor.
     */
    private long        pWindow = 0;

    /**
     * Defaults of -1 mean no command has been set.
     */
    private int         iClickCommand = -1;
    private int         iDoubleClickCommand = -1;
    private int         iSelectionChangeCommand = -1;
    
    private Handler     handler;
    /**
     * Starts at the system double-tap timeout and can be replaced by setDoubleClickTimeoutMs.
     */
    private int         doubleClickTimeoutMs;
    /**
     * True while a first click waits for a possible second one.
     */
    private boolean     bSynchronizeFlag = false;
    private boolean     bIsRTF = false;

    static {
        System.loadLibrary( "native-activity" );
    }
    
    public LJRichEditText(Context context, long lWindow) {
        super(context);
        
        pWindow = lWindow;        
        
        handler = new Handler();
        doubleClickTimeoutMs = ViewConfiguration.getDoubleTapTimeout();
        setOnTouchListener(this);
    }
    
    public void setDoubleClickTimeoutMs( int timeoutMs ) {
        doubleClickTimeoutMs = timeoutMs;
    }
        
    public void setIsRTF(boolean bEnabled) {
        bIsRTF = bEnabled;
    }
    
    public boolean getIsRTF() {
        return bIsRTF;
    }
    
    /**
     * Clicks are reported only after this registers the listener; handleDoubleClick alone does not
     * do it.
     */
    public void handleClick( int iCommand ) {
        iClickCommand = iCommand;
        setOnClickListener(this);
    }

    public void handleDoubleClick( int iCommand ) {
        iDoubleClickCommand = iCommand;
    }
    
    public void handleSelectionChange( int iCommand ) {
        iSelectionChangeCommand = iCommand;
    }
    
    /**
     * While focused, it asks the parent not to intercept, so enclosing scroll views do not take
     * drags inside the field. Returning false lets EditText still handle the touch normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        if(this.hasFocus()) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_SCROLL:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onClick( View v ) {
        // With no double-click command, each click is reported at once with no delay.
        if ( iDoubleClickCommand == -1 ) {
            nativeOnClick( pWindow, iClickCommand );
        } else {
            synchronized (this) {
                // Example with a 300 ms timeout: a click at 0 sets the flag and schedules a check
                // for 300. A second click at 200 finds the flag set, clears it and reports a
                // double click, so the check at 300 does nothing. With no second click, the check
                // at 300 reports a single click.
                if ( bSynchronizeFlag ) {        // Double click
                    // stop countdown
                    bSynchronizeFlag = false;
                    nativeOnDoubleClick( pWindow, iDoubleClickCommand );
                    
                } else {
                    handler.postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            synchronized (LJRichEditText.this) {
                                if (bSynchronizeFlag) {
                                    bSynchronizeFlag = false;
                                    nativeOnClick( pWindow, iClickCommand );
                                }
                            }
                        }
                    }, doubleClickTimeoutMs);
                    // Set after scheduling, but inside the same lock. The runnable takes that
                    // lock, so it cannot see the flag before this line runs.
                    bSynchronizeFlag = true;
                }
            }
        }
    }
    
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        
        // Native code sees the change before the superclass does, even when
        // iSelectionChangeCommand is -1. The superclass constructor already sets a selection,
        // before pWindow is assigned; that one is not sent.
        if ( pWindow != 0 )
            nativeOnSelectionChange( pWindow, iSelectionChangeCommand, selStart, selEnd );

        super.onSelectionChanged(selStart, selEnd);
    }
    /**
     * The pointer argument is always the pWindow field.
     */
    public native void nativeOnClick( long pWin, int iCommand );
    public native void nativeOnDoubleClick( long pWin, int iCommand);
    public native void nativeOnSelectionChange( long pWin, int iCommand, int selStart, int selEnd );
    public native void nativeOnEnterPressed(long pWin, int iCommand);
}
