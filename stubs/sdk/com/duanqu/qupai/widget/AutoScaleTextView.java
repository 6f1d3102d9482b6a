// Stand-in for the Qupai SDK's AutoScaleTextView: outlined text whose box size is reported to its
// layout; when the text is drawn as a background image, the view draws no text itself.
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoScaleTextView extends TextView {

    public interface OnMeasureListener {
        void onMeasure(int width, int height);
    }

    private final Stroke stroke = new Stroke();
    private OnMeasureListener measureListener;
    private boolean scaleByDrawable;

    public AutoScaleTextView(Context context) {
        super(context);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        measureListener = listener;
    }

    public void setStroke(float width, int color) {
        stroke.width = width;
        stroke.color = color;
        invalidate();
    }

    public void setStroke(int color) {
        stroke.color = color;
        invalidate();
    }

    public float getTextStrokeWidth() {
        return stroke.width;
    }

    public void setScaleByDrawable(boolean scaleByDrawable) {
        this.scaleByDrawable = scaleByDrawable;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureListener != null) {
            measureListener.onMeasure(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                    getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scaleByDrawable) {
            return;
        }
        stroke.draw(this, canvas);
    }

    private void drawText(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Draws the text twice: the outline in the stroke colour, then the fill.
     */
    static class Stroke {
        float width;
        int color;

        void draw(TextView view, Canvas canvas) {
            if (width > 0) {
                int textColor = view.getCurrentTextColor();
                Paint paint = view.getPaint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(width);
                view.getPaint().setColor(color);
                callSuper(view, canvas);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(textColor);
            }
            callSuper(view, canvas);
        }

        private static void callSuper(TextView view, Canvas canvas) {
            if (view instanceof AutoScaleTextView) {
                ((AutoScaleTextView) view).drawText(canvas);
            } else {
                ((AutoScaleEditText) view).drawText(canvas);
            }
        }
    }
}
