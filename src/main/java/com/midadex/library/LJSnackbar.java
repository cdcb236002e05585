package com.midadex.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midadex.R;

/**
 * A snackbar is a floating view over the application holding an optional message,
 * up to two action buttons and a close button. It does not take focus.
 * <p>
 * Use the static make method to construct a new LJSnackbar object.</p>
 */
public final class LJSnackbar extends View {

    /** CONSTANT - Show snackbar for a default time */
    public static final int LENGTH_SHORT = -1;
    /** CONSTANT - Show snackbar for a long time */
    public static final int LENGTH_LONG = 0;

    /**
     * No automatic dismissal; the snackbar stays until a button or dismiss() closes it.
     */
    public static final int LENGTH_INDEFINITE = -2;

    public long parentWindow;
    public LinearLayout relativeLayout = null;
    public TextView textViewMessage = null;
    public Button btn1 = null;
    public Button btn2 = null;
    public ImageButton btnClose = null;
    private Context context = null;
    private WindowManager.LayoutParams wmParams = null;
    private boolean bIsDisplayed = false;
    private Handler dismissHandler = null;
    private int idBtn1Cmd = 0;
    private int idBtn2Cmd = 0;
	/**
	 * Shared by all instances, so show and dismiss never overlap across snackbars.
	 */
	private static final Object LOCK = new Object();

    static {
        System.loadLibrary("native-activity");
    }

    // native methods

    public native void nativeOnButtonClicked(int idButton); /** @brief native handler for a button click */

    private LJSnackbar(Context context) {
        super(context);
        this.context = context;
        relativeLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.snackbar, null);


        wmParams = new WindowManager.LayoutParams();

        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.windowAnimations = android.R.style.Animation_Toast;
        // Not focusable, so key input keeps going to the window underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        wmParams.x = 0;
        float density = this.context.getResources().getDisplayMetrics().density;
        // 40 dp above the bottom, converted to pixels and rounded: at density 2.0, 40 * 2 + 0.5 =
        // 80.5, which becomes 80 px.
        wmParams.y = (int)(40 * density + 0.5f);

        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        textViewMessage = relativeLayout.findViewById(R.id.snackbar_text);

        btn1 = relativeLayout.findViewById(R.id.snackbar_action);
        btn1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The native side receives the command id given to make for this button. The
                // snackbar then closes.
                nativeOnButtonClicked(idBtn1Cmd);
                dismiss();
            }
        });
        btn1.setVisibility(GONE);

        btn2 = relativeLayout.findViewById(R.id.snackbar_action2);
        btn2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                nativeOnButtonClicked(idBtn2Cmd);
                dismiss();
            }
        });
        btn2.setVisibility(GONE);

        btnClose = relativeLayout.findViewById(R.id.snackbar_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }



    /**
     * Make a snackbar with a message and up to two action buttons.
     *
     * @param context  The context to use.
     * @param szMessage   The text to show.
     *
     */
    public static synchronized LJSnackbar make(Context context, String szMessage, String szBtn1, int idBtn1Cmd, String szBtn2, int idBtn2Cmd) {
    		// A null or empty message or button label hides that element. A hidden button keeps
    		// command id 0.
    		LJSnackbar snackbar = new LJSnackbar(context);
            if (szMessage != null && !szMessage.isEmpty()) {
                snackbar.textViewMessage.setVisibility(VISIBLE);
                snackbar.textViewMessage.setText(szMessage);
            } else {
                snackbar.textViewMessage.setVisibility(GONE);
            }
            if (szBtn1 == null || szBtn1.isEmpty()) {
                snackbar.btn1.setVisibility(GONE);
            } else {
                snackbar.btn1.setVisibility(VISIBLE);
                snackbar.btn1.setText(szBtn1);
                snackbar.idBtn1Cmd = idBtn1Cmd;
            }

            if (szBtn2 == null || szBtn2.isEmpty()) {
                snackbar.btn2.setVisibility(GONE);
            } else {
                snackbar.btn2.setVisibility(VISIBLE);
                snackbar.btn2.setText(szBtn2);
                snackbar.idBtn2Cmd = idBtn2Cmd;
            }
            return snackbar;
	}

    /**
     * Show the view for the specified duration.
     */
    public void show(int duration) {
        synchronized (LOCK) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // WindowManager does not allow the same view to be added twice, so a showing layout is
        // removed before being added again.
        if (bIsDisplayed) {
            wm.removeViewImmediate(relativeLayout);
        }
        wm.addView(relativeLayout, wmParams);
        bIsDisplayed = true;
        // The dismiss of an earlier show would close this one early.
        if (dismissHandler != null)
            dismissHandler.removeCallbacksAndMessages(null);
        // Durations are in milliseconds. LENGTH_SHORT and any other value of zero or below map to
        // 10000, LENGTH_LONG maps to 20000, and positive values are used as given.
        if (duration != LENGTH_INDEFINITE) {
            if (duration == LENGTH_SHORT) {
                duration = 10000;
            } else if (duration == LENGTH_LONG) {
                duration = 20000;
            } else if (duration <= 0) {
                duration = 10000;
            }
            // The Handler binds to the calling thread's Looper, so show must run on a thread that
            // has one. Each show schedules its own dismiss.
            dismissHandler = new Handler();
            dismissHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, duration);
        }
        }
    }

    /**
     * Close the view if it's showing.
     * Normally the view disappears on its own after the chosen duration.
     */
    public void dismiss() {
        synchronized (LOCK) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (bIsDisplayed) {
            try {
                wm.removeViewImmediate(relativeLayout);
            } catch(IllegalArgumentException e){
                Log.d("NCH", "dismiss, "+e.toString());
            }
        }
        bIsDisplayed = false;
        }
    }

    }
