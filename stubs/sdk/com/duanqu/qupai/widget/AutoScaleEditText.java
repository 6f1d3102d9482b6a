// Stand-in for the Qupai SDK's AutoScaleEditText: the editable, outlined text of a text overlay.
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

public class AutoScaleEditText extends EditText {

    private final AutoScaleTextView.Stroke stroke = new AutoScaleTextView.Stroke();
    private AutoScaleTextView.OnMeasureListener measureListener;

    public AutoScaleEditText(Context context) {
        super(context);
    }

    public AutoScaleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureListener(AutoScaleTextView.OnMeasureListener listener) {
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
        stroke.draw(this, canvas);
    }

    void drawText(Canvas canvas) {
        super.onDraw(canvas);
    }
}
