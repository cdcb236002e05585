/*
 * Builds a horizontal stepper from a minus image, a numeric EditText and a plus image laid out in
 * a row, holding a float value bounded by fMin and fMax. Tapping or holding either image runs a
 * click handler through LJRepeatListener that moves the text by fStep, stops it at the bound, and
 * formats it as an integer or with up to three decimals. Every change to the text, typed or
 * stepped, passes through a TextWatcher that reports to native code once handleOnValueChanged has
 * supplied a nonzero window and command, unless bIgnoreTextChange is set. Layout changes are also
 * forwarded to native code, and the static setNumberPickerFormatter configures a platform
 * NumberPicker on its own.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.midadex.R;

import java.text.DecimalFormat;

/**
 *
 *         The LinearLayout for horizontal NumberPicker.
 */
class LJHorizontalNumberPicker extends LinearLayout {

    private Context ctx;
    private EditText edit = null;
    private ImageView minus = null;
    private ImageView plus = null;
    /**
     * These defaults apply until the setters run; the int setters store into the same float
     * fields.
     */
    private float fMin = 0.002f;
    private float fMax = 3600;
    private float fStep = 0.1f;
    /**
     * Native window handle and command passed on to nativeOnValueChanged; while either is zero,
     * text changes are not reported.
     */
    private long pWindow = 0;
    private int iChangeCommand = 0;
    /**
     * Set while the widget writes the text itself so that the TextWatcher skips reporting; it also
     * stops the watcher re-entering when native code edits the text.
     */
    private boolean bIgnoreTextChange = false;

    public LJHorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        init(false);
    }

    public LJHorizontalNumberPicker(Context context, boolean bIsDarkThemeEnabled) {
        super(context);
        ctx = context;
        init(bIsDarkThemeEnabled);
    }

    public void handleOnValueChanged(long pNativeWindow, int iCommandToSet) {
        pWindow = pNativeWindow;
        iChangeCommand = iCommandToSet;
    }

    public void setMinValue(float min) {
        fMin = min;
    }

    public void setMaxValue(float max) {
        fMax = max;
    }

    public void setMinValue(int min) {
        fMin = min;
    }

    public void setMaxValue(int max) {
        fMax = max;
    }

    public void setStep(float Step) {
        fStep = Step;
    }

    public void setStep(int Step) {
        fStep = Step;
    }

    public int getValue() {
        // Parses the whole text and truncates toward zero, so "2.7" gives 2 and "-2.7" gives -2;
        // empty or non-numeric text makes Float.parseFloat throw NumberFormatException.
        float fV = Float.parseFloat(edit.getText().toString());
        return (int) fV;
    }

    public void setValue(int V) {
        // Goes through setText, so the TextWatcher sees the change and may report it to native
        // code.
        String s = String.valueOf(V);
        setText(s);
    }

    public void setValueFloat(float V) {
        String s = String.valueOf(V);
        setText(s);
    }

    public float getValueFloat() {
        return Float.parseFloat(edit.getText().toString());
    }

    /**
     * Truncating cast, so the default minimum 0.002 reads as 0.
     */
    public int getMinValue() {
        return (int) fMin;
    }

    public int getMaxValue() {
        return (int) fMax;
    }

    public float getMinValueFloat() {
        return fMin;
    }

    public float getMaxValueFloat() {
        return fMax;
    }

    public void setText(CharSequence text) {
        edit.setText(text);
    }

    public CharSequence getText() {
        return edit.getText();
    }

    /**
     * Must run before any value accessor, since edit is null until here; children are added in the
     * order minus, edit, plus, which fixes their left-to-right placement.
     */
    public void init(boolean bIsDarkThemeEnabled) {
        minus = new ImageView(ctx);
        if (bIsDarkThemeEnabled)
            minus.setImageResource(R.drawable.minuswhite);
        else
            minus.setImageResource(R.drawable.minusblack);
        // LJRepeatListener is given 500 and 100 along with the click handler; each click it
        // delivers moves the value down one step.
        minus.setOnTouchListener(new LJRepeatListener(500, 100, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A whole-number step such as 1 or 2 makes the picker integer-valued; a step of
                // 0.1 leaves a remainder and selects decimal formatting.
                boolean bIsIntegerNumberPicker = fStep % 1 == 0;
                // Text that is not a number, such as an empty field, makes Float.parseFloat throw
                // here.
                float fV = Float.parseFloat(edit.getText().toString());
                // A step that would pass fMin stops at it. For example, min 0.002, step 0.1 and
                // value 0.05 give "0.002".
                if (fV > fMin) {
                    float fNew = Math.max(fV - fStep, fMin);
                    // The pattern keeps at most three fraction digits and drops trailing zeros,
                    // which also hides float error: 2.4 + 0.1 gives 2.5000002, shown as "2.5".
                    DecimalFormat df = new DecimalFormat("#.###");
                    String v;
                    // Integer mode truncates: value 7, step 2 and max 8 give min(9, 8) = 8 and
                    // "8".
                    if (bIsIntegerNumberPicker)
                        v = String.valueOf((int) fNew);
                    else
                        v = df.format(fNew);
                    // While the image is still pressed, the update is written with the watcher
                    // muted, so native code is not told of it; a click delivered when the image is
                    // not pressed is reported.
                    if (view.isPressed())
                        bIgnoreTextChange = true;
                    setText(v);
                    // Cleared right away so that typed edits are reported again.
                    bIgnoreTextChange = false;
                }
            }
        }));
        addView(minus);

        edit = new EditText(ctx);
        // The initial "00" parses as 0, so the first step works before any value is set.
        edit.setText("00");
        edit.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        edit.setGravity(Gravity.CENTER);
        edit.addTextChangedListener(textWatcher);
        addView(edit);

        plus = new ImageView(ctx);
        if (bIsDarkThemeEnabled)
            plus.setImageResource(R.drawable.pluswhite);
        else
            plus.setImageResource(R.drawable.plusblack);
        plus.setOnTouchListener(new LJRepeatListener(500, 100, new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean bIsIntegerNumberPicker = fStep % 1 == 0;
                float fV = Float.parseFloat(edit.getText().toString());
                // Mirrors the minus handler: a value at or above fMax is left as it is; otherwise
                // it rises by fStep and stops at fMax.
                if (fV < fMax) {
                    float fNew = Math.min(fV + fStep, fMax);
                    DecimalFormat df = new DecimalFormat("#.###");
                    String v;
                    if (bIsIntegerNumberPicker)
                        v = String.valueOf((int) fNew);
                    else
                        v = df.format(fNew);
                    if (view.isPressed())
                        bIgnoreTextChange = true;
                    setText(v);
                    bIgnoreTextChange = false;
                }
            }
        }));
        addView(plus);

        // The keyboard offers digits and a sign only, because the decimal flag is not part of this
        // input type.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);

        //Keep the edit control out of the full-screen extract UI
        edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Catching Back before the IME consumes it routes it to the activity, which goes back
        // rather than only hiding the keyboard; the cast requires ctx to be an Activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((Activity)ctx).onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Called after the children are placed so native code sees the final bounds.
        nativeOnLayout(changed, l, t, r, b);
    }

    public native void nativeOnLayout(boolean changed, int l, int t, int r, int b);
    public native boolean nativeOnValueChanged(long pNativeWindow, int iCommandToSet, boolean bIsIntegerNumberPicker);

    final private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (bIgnoreTextChange)
                return;
            // Stays set for the native call so that any text it writes back does not recurse into
            // this watcher.
            bIgnoreTextChange = true;
            try {
                boolean bIsIntegerNumberPicker = fStep % 1 == 0;
                // The cursor position is saved and restored around the native call, which may
                // rewrite the text.
                int i = edit.getSelectionEnd();
                if (pWindow != 0 && iChangeCommand != 0) {
                    nativeOnValueChanged(pWindow, iChangeCommand, bIsIntegerNumberPicker);
                }
                edit.setSelection(i);
            }
            catch (Exception e) {
                // Any exception from the native call or from setSelection is logged, and execution
                // continues so the flag below is still cleared.
                Log.d("NCH", LJDebug.GetMethodName() + " Unexpected exception. Thread will be terminated. ", e);
            }
            bIgnoreTextChange = false;
        }
    };

    /**
     * Swaps only the two images; the text is left unchanged.
     */
    public void setThemeImage(boolean bIsDarkThemeEnabled) {
        minus.setImageResource(bIsDarkThemeEnabled ? R.drawable.minuswhite : R.drawable.minusblack);
        plus.setImageResource(bIsDarkThemeEnabled ? R.drawable.pluswhite : R.drawable.plusblack);
    }

    public static void setNumberPickerFormatter(final NumberPicker picker, final float fMinValue, final float fStep, final int iDecimalPlaces) {
        // A negative minimum or a step other than 1 cannot be shown as the picker's raw indices,
        // so index i is displayed as fMinValue + i * fStep and typing is blocked; for example, min
        // -1, step 0.5 and 1 decimal place show index 3 as "0.5".
        if (fMinValue < 0 || fStep != 1) {
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int i) {
                    DecimalFormat df = new DecimalFormat();
                    df.setMinimumFractionDigits(iDecimalPlaces);
                    df.setMaximumFractionDigits(3);
                    return df.format(fMinValue + i * fStep);
                }
            });
        }
        else {
            //allow edit on numberpicker
            picker.setDescendantFocusability(NumberPicker.FOCUS_AFTER_DESCENDANTS);
            picker.setFormatter(null);
        }
        // Child 0 is type-checked before the cast, so a picker whose first child is not an
        // EditText keeps its filters.
        View v = picker.getChildAt(0);
        //clear the input filters of the picker's edit box
        if (v instanceof EditText)
            ((EditText) v).setFilters(new InputFilter[0]);
    }
}
