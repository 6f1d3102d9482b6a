// Stand-in for the Qupai SDK's TextBoxDrawable: outlined text centred in a box of a given size.
package com.duanqu.qupai.stage.android;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextBoxDrawable extends Drawable {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private int width;
    private int height;
    private int fillColor;
    private int strokeColor;

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeJoin(Paint.Join join) {
        paint.setStrokeJoin(join);
    }

    public void setFakeBoldText(boolean fakeBold) {
        paint.setFakeBoldText(fakeBold);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (width <= 0 || height <= 0 || text == null) {
            return;
        }
        paint.setTextSize(height / 2f);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        canvas.save();
        canvas.scale((float) bounds.width() / width, (float) bounds.height() / height);
        canvas.translate(0, (height - layout.getHeight()) / 2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paint.getTextSize() / 12);
        paint.setColor(strokeColor);
        layout.draw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
