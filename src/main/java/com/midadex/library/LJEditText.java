/*
 * An EditText that reports Enter, click and double-click events to native code as command ids,
 * together with a window handle. It can also become read-only by removing its key listener.
 * HandleEnterPressed, handleClick and HandleDoubleClick only store a command and install
 * listeners. A single click listener is installed and serves both click commands. While the field
 * has focus, touches stop the parent from intercepting them.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.Context;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class LJEditText extends EditText implements View.OnTouchListener {
    static {
        System.loadLibrary("native-activity");
    }

    private long pWindow;
    /**
     * -1 means no command. A double-click command of -1 turns off double-click detection, while
     * clicks are still forwarded with the current click command, even when that is -1.
     */
    private int iEnterCommand = -1;
    private int iClickCommand = -1;
    private int iDoubleClickCommand = -1;
    private long lastPressTime = 0;
    private boolean bClickListenerSetup = false;

    private static final long DOUBLE_PRESS_INTERVAL = 250; // in millis
	
	private boolean bReadOnly;
    
    public LJEditText(Context context, long lWindow) {
        super(context);
        pWindow = lWindow;
        bReadOnly = false;
        setOnTouchListener(this);
        setOnFocusChangeListener(new LJNativeFocusChangeListener( (Activity)context, lWindow, -1, -1 ));
    }

    public void HandleEnterPressed(int iCommand) {

        iEnterCommand = iCommand;

        // Replaces any earlier key listener, including one that setReadOnly stored. Only an Enter
        // key-down is consumed.
        setOnKeyListener(new OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // if the event is a key down event on the enter button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    nativeOnEnterPressed(pWindow, iEnterCommand);

                    return true;
                }
                return false;
            }
        });
    }

    private void HandleClicks() {

        // This flag stops repeated handleClick or HandleDoubleClick calls from adding a second
        // listener. The listener reads the command fields at click time, so later calls still take
        // effect.
        if ( bClickListenerSetup == true )
            return;

        // setup click handling for this control
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long pressTime = System.currentTimeMillis();

                // With the 250 ms window, clicks at 1000 and 1200 ms report a click and then a
                // double click. lastPressTime then becomes 0, so a third click at 1300 is a single
                // click, not another double. The first click of a pair is also reported as a
                // single click.
                if ( (iDoubleClickCommand > -1) && (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL)) {

                    nativeOnDoubleClick(pWindow, iDoubleClickCommand);

                    pressTime = 0;
                }
                else {

                    nativeOnClick(pWindow, iClickCommand);
                }

                lastPressTime = pressTime;
            }
        });

        bClickListenerSetup = true;
    }

    public void handleClick(int iCommand) {

        iClickCommand = iCommand;

        HandleClicks();
	}

    public void HandleDoubleClick(int iCommand) {

        iDoubleClickCommand = iCommand;

        HandleClicks();
    }

	/**
	 * While read-only, the current key listener is parked in the view tag and later restored from
	 * it, so the tag must not be reused in the meantime. Calling again with the same value does
	 * nothing.
	 */
	public void setReadOnly(boolean bReadOnly)
	{
		if ( bReadOnly == this.bReadOnly )
			return;
		
		if ( bReadOnly ) {
			setTag(getKeyListener());
			setKeyListener(null);
		}
		else
			setKeyListener((KeyListener) getTag());
		
		this.bReadOnly = bReadOnly;
	}

    public float getValueFloat() {
        String value = getText().toString();

        // Throws NumberFormatException when the text is empty or not a number.
        return Float.parseFloat(value);
    }

    public	native	void	nativeOnClick(long pWnd, int iID);
    public	native	void	nativeOnDoubleClick(long pWnd, int iID);
    public	native	void	nativeOnEnterPressed(long pWnd, int iID);

	@Override
	public boolean onTouch(View v, MotionEvent event) {

        if ( hasFocus())
        {
            // Disallow the parent to intercept touch events.
            v.getParent().requestDisallowInterceptTouchEvent(true);

            // Let the parent handle scroll events
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_SCROLL:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
            }
        }

		// Returning false lets normal touch handling, and so the click listener, still run.
		return false;
	}

}
