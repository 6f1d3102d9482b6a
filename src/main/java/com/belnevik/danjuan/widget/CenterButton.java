/*
 * Forces left gravity on the text. onDraw then measures the text plus the left drawable and its
 * padding, and shifts the whole canvas right by half of the free space.
 */
package com.belnevik.danjuan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 按钮：左侧图标和文字作为一个整体水平居中显示
 */
public class CenterButton extends AppCompatButton {

    public CenterButton(Context context) {
        super(context);
    }

    public CenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Text is always laid out from the left; onDraw then shifts icon and text together to the
     * middle.
     */
    @Override
    public void setGravity(int gravity) {
        super.setGravity((gravity & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is measured as one line of text. A body wider than the content area gives
        // negative space, which is clamped to zero so the content stays left-aligned.
        float bodyWidth = getPaint().measureText(getText().toString());
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            bodyWidth += left.getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        float space = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
        canvas.save();
        canvas.translate(Math.max(0, space / 2), 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
