/*
 * Draws a full ring in a background color, then a progress arc clockwise from 12 o'clock, and
 * optionally centered text. The three setters only store a value and request a redraw, and onDraw
 * computes all geometry from the current size and padding each time. Both paints share a 3dp
 * stroke, which is why the ring is inset by half of it.
 */
package com.belnevik.danjuan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.DensityUtil;

/**
 * 环形进度条：灰色圆环上从 12 点方向顺时针画出进度，中间可显示一行文字
 */
public class RingProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw rather than allocated in onDraw.
     */
    private final RectF ringRect = new RectF();

    private int max = 100;
    private int progress;
    private String text;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = DensityUtil.dpToPx(context, 3);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(getResources().getColor(R.color.ring_background_color));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(getResources().getColor(R.color.ring_progress_color));
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dpToPx(context, 12));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centered on its path, so insetting by half the stroke keeps the ring's outer
        // edge inside the padded area. The rectangle follows the padded box, so a non-square view
        // draws an ellipse.
        float half = ringPaint.getStrokeWidth() / 2;
        ringRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(ringRect, ringPaint);
        // Skipping the arc when max is zero or negative avoids dividing by max.
        if (max > 0) {
            // Progress is clamped to the range 0 to max. Example: max 100 and progress 25 give 90
            // degrees, and 150 gives a full 360. Start angle -90 is 12 o'clock, because Canvas
            // angles start at 3 o'clock and grow clockwise.
            float sweep = 360f * Math.max(0, Math.min(progress, max)) / max;
            canvas.drawArc(ringRect, -90, sweep, false, progressPaint);
        }
        if (text != null) {
            // ascent is negative, so the baseline sits below the center by half the glyph height.
            // This centers the text box vertically in the ring.
            float baseline = ringRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, ringRect.centerX(), baseline, textPaint);
        }
    }
}
