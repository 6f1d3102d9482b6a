/*
 * Text view that draws an outline around its text by rendering it twice per frame. The first pass
 * uses a thick FILL_AND_STROKE paint in the stroke colour, and the second draws the normal text
 * colour on top. A stroke width of 0 or less skips the outline and draws once.
 */
package com.belnevik.danjuan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belnevik.danjuan.R;

import java.lang.reflect.Field;

public class StrokeTextView extends AppCompatTextView {

    private TextPaint paint;
    private int savedTextColor;
    private int strokeWidth = 8;

    private int strokeColor = Color.BLACK;

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // read attributes
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
            strokeWidth = array.getDimensionPixelSize(R.styleable.StrokeTextView_stv_strokeWidth, 8);
            strokeColor = array.getColor(R.styleable.StrokeTextView_stv_strokeColor, Color.BLACK);
            array.recycle();
        }

        initPaint(context);
    }

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint(Context context) {
        // Keeps the view's own TextPaint, so changes made here are what super.onDraw paints with.
        paint = getPaint();
    }

    public void setStrokeColor(int strokeColor) {
        if (this.strokeColor != strokeColor) {
            this.strokeColor = strokeColor;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            // Read on every frame so that any setTextColor since the last draw is restored after
            // the outline pass.
            savedTextColor = getCurrentTextColor();

            paint.setStrokeWidth(strokeWidth);
            paint.setFakeBoldText(true);
            paint.setShadowLayer(0, 0, 0, 0);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            setColor(strokeColor);
            // Clears any shader so the outline is drawn in the flat stroke colour.
            paint.setShader(null);
            super.onDraw(canvas);

            setColor(savedTextColor);
            paint.setStrokeWidth(0);
            paint.setShadowLayer(0, 0, 0, 0);

            super.onDraw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        invalidate();
    }

    private void setColor(int color) {
        try {
            // TextView.onDraw resets its paint colour from the private mCurTextColor field, so
            // setting only the paint would be undone; reflection writes the field too. If that
            // fails, the stack trace is printed and only the paint colour is set.
            Field textColor = TextView.class.getDeclaredField("mCurTextColor");
            textColor.setAccessible(true);
            textColor.set(this, color);
            textColor.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setColor(color);
    }

}
