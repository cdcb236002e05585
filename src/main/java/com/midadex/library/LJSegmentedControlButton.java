/*
 * A radio button drawn entirely in its own onDraw as one segment of a segmented control. Without a
 * bitmap for the current checked state, it fills the segment with the normal or selected colour
 * and centres the label, optionally rotated. The label is in black or white, picked from the
 * fill's brightness, and the segment gets a black outline. With a bitmap, only the centred bitmap
 * is drawn.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class LJSegmentedControlButton extends RadioButton {

    private static final float TEXT_SIZE = 18;

    /**
     * Horizontal centre of the label, kept at half the width by onSizeChanged and used with centre
     * text alignment.
     */
    private float mX;

    private Bitmap image;
    private Bitmap imageSelected;

    private boolean bHideBottom = false;

    private int iButtonColor = 0xFF777777;
    private int iTextColor   = 0xFFFFFFFF;
    private int iButtonColorSelected = 0xFFEEEEEE;
    private int iTextColorSelected   = 0xFF000000;

    private boolean bVertical = false;

    public void setVertical(boolean bVertical) {
        this.bVertical = bVertical;
    }

    public LJSegmentedControlButton(Context context) {
        super(context);
    }

    public LJSegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LJSegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImage(int id) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        image = BitmapFactory.decodeResource(getResources(), id, opts);
    }

    public void setImageSelected(int id) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        imageSelected = BitmapFactory.decodeResource(getResources(), id, opts);
    }

    public void setColor(int iButtonColor) {
        System.out.println(System.currentTimeMillis() + " [" + Thread.currentThread().getName() + "] ** LJSegmentedControlButton.setColor(). setting color to " + iButtonColor);
        this.iButtonColor = iButtonColor;
        // Text turns white below a brightness of 130 and black at or above it. For example,
        // 0xFF777777 gives 119, so white text, while 0xFFEEEEEE gives 238, so black text.
        if ( testBrightness(iButtonColor) < 130) {
            iTextColor = 0xFFFFFFFF;
        } else {
            iTextColor = 0xFF000000;
        }
    }

    public void setColorSelected(int iButtonColorSelected) {
        System.out.println(System.currentTimeMillis() + " [" + Thread.currentThread().getName() + "] ** LJSegmentedControlButton.setColorSelected(). setting color to " + iButtonColorSelected);
        this.iButtonColorSelected = iButtonColorSelected;
        if ( testBrightness(iButtonColorSelected) < 130) {
            iTextColorSelected = 0xFFFFFFFF;
        } else {
            iTextColorSelected = 0xFF000000;
        }
    }

    /**
     * Returns weighted brightness on a 0 to 255 scale, ignoring alpha. The weights sum to 1, so
     * any grey returns its own channel value, and pure green gives about 212.
     */
    private double testBrightness(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Math.sqrt(red * red * .241 + green * green * .691 + blue * blue * .068);
    }

    public void setHideBottomBorder(boolean bHideBottomBorder) {
        bHideBottom = bHideBottomBorder;
    }

    @Override
    public void onDraw( Canvas canvas) {
        final Paint paint = new Paint();
        // A bitmap for the current state replaces all colour, label and border drawing.
        Bitmap bitmap = isChecked() ? imageSelected : image;
        if (bitmap == null) {
            if (isChecked()) {
                GradientDrawable fill = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{iButtonColorSelected, iButtonColorSelected});
                // The fill spans x from 1 to width minus 2, inside the border. With bHideBottom it
                // runs one pixel past the view's bottom edge.
                if (bHideBottom) {
                    fill.setBounds(1, 0, getWidth() - 2, getHeight() + 1);
                } else {
                    fill.setBounds(1, 0, getWidth() - 2, getHeight());
                }
                fill.draw(canvas);
                paint.setColor(iTextColorSelected);
            } else {
                GradientDrawable fill = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{iButtonColor, iButtonColor});
                if (bHideBottom) {
                    fill.setBounds(1, 0, getWidth() - 2, getHeight() + 1);
                } else {
                    fill.setBounds(1, 0, getWidth() - 2, getHeight());
                }
                fill.draw(canvas);
                paint.setColor(iTextColor);
            }
            String text = getText().toString();
            paint.setAntiAlias(true);
            paint.setTextSize(getTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            // Places the baseline so the ascent-to-descent box is vertically centred. Ascent is
            // negative, so with height 40, ascent -14 and descent 4, y = (40 + 10) / 2 = 25.
            float y = (getHeight() - (paint.ascent() + paint.descent())) / 2;
            if (bVertical) {
                canvas.save();
                // Rotating 90 degrees about the view's centre keeps the label centred at (mX, y)
                // while turning it to read top to bottom.
                canvas.rotate(90, getWidth() / 2, getHeight() / 2);
            }
            canvas.drawText(text, mX, y, paint);
            if (bVertical) {
                canvas.restore();
            }
            Paint borderPaint = new Paint();
            borderPaint.setColor(0xFF000000);
            borderPaint.setStyle(Paint.Style.STROKE);
            Rect rect;
            // Only a checked segment with bHideBottom pushes the border's bottom edge one pixel
            // below the view, whereas the fill extends whenever bHideBottom is set.
            if (bHideBottom && isChecked()) {
                rect = new Rect(0, 0, getWidth() - 1, getHeight() + 1);
            } else {
                rect = new Rect(0, 0, getWidth() - 1, getHeight());
            }
            canvas.drawRect(rect, borderPaint);
        } else {
            canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2, (getHeight() - bitmap.getHeight()) / 2, paint);
        }
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mX = w * 0.5f;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // onDraw picks colours and bitmap from isChecked, so a redraw is needed for the new state
        // to show.
        invalidate();
    }
}
