/*
 * Draws a background ring, then a clockwise series of recorded segments starting at 12 o'clock,
 * each completed one shortened by a gap at its end and optionally drawn in the selected color.
 * segmentEnds, selectedSegments and progress are shared state. setProgress trims segments ending
 * beyond the new progress together with their selection, and completeSegment appends the current
 * progress as a new end. onDraw maps every position to degrees through toDegrees against max, and
 * draws colored marks as thin ticks over everything else.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 分段环形进度：录制进度沿圆环顺时针增长，每段录完（completeSegment）后在段尾留出间隔；
 * 可选中某一段（以另一种颜色显示），并可在指定进度处画出彩色刻度（addMark）。
 * 进度回退到某段结束位置之前时，该段被移除（对应删除最后一段录像）。
 */
public class RingSegment extends View {

    /**
     * Used both as the gap cut from the end of each completed segment and as the angular width of
     * each mark.
     */
    private static final float GAP_DEGREES = 2f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    private int max = 100;
    private int progress;
    /**
     * End positions of the completed segments, in ascending order.
     */
    private final List<Integer> segmentEnds = new ArrayList<>();
    /**
     * Holds segment indices, not positions. It is kept in step with segmentEnds by setProgress.
     */
    private final List<Integer> selectedSegments = new ArrayList<>();
    /**
     * Each entry is a pair: position first, then color.
     */
    private final List<int[]> marks = new ArrayList<>();

    public RingSegment(Context context) {
        this(context, null);
    }

    public RingSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = DensityUtil.dpToPx(context, 4);
        for (Paint paint : new Paint[]{ringPaint, segmentPaint, selectedPaint, markPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        ringPaint.setColor(getResources().getColor(R.color.ring_background_color));
        segmentPaint.setColor(getResources().getColor(R.color.ring_progress_color));
        selectedPaint.setColor(getResources().getColor(R.color.ring_selected_color));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void addMark(int position, int color) {
        marks.add(new int[]{position, color});
        invalidate();
    }

    /**
     * Sets the total recorded length; segments that end beyond it are dropped.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // Pops trailing segments until the last end is within progress. Example: ends 30, 60, 90
        // and setProgress(50) remove 90 and 60, leaving 30. The 30-to-50 part is then drawn as the
        // open segment.
        while (!segmentEnds.isEmpty() && segmentEnds.get(segmentEnds.size() - 1) > progress) {
            // Integer.valueOf selects List.remove(Object), so the index value itself is removed
            // rather than the element at that position. The selection goes first, while size - 1
            // still names the segment being dropped.
            selectedSegments.remove(Integer.valueOf(segmentEnds.size() - 1));
            segmentEnds.remove(segmentEnds.size() - 1);
        }
        invalidate();
    }

    /**
     * Closes the segment being recorded at the current progress.
     */
    public void completeSegment() {
        // An end is appended only when progress has moved past the last end. This keeps
        // segmentEnds strictly ascending, and repeated calls add no empty segments.
        int lastEnd = segmentEnds.isEmpty() ? 0 : segmentEnds.get(segmentEnds.size() - 1);
        if (progress > lastEnd) {
            segmentEnds.add(progress);
            invalidate();
        }
    }

    public int getSegmentCount() {
        return segmentEnds.size();
    }

    public void setSegmentSelected(int index, boolean selected) {
        // Indices outside the completed segments are ignored, so the in-progress part can never be
        // selected.
        if (index < 0 || index >= segmentEnds.size()) {
            return;
        }
        // Removing first stops the same index from being stored twice.
        selectedSegments.remove(Integer.valueOf(index));
        if (selected) {
            selectedSegments.add(index);
        }
        invalidate();
    }

    public void clearSelection() {
        selectedSegments.clear();
        invalidate();
    }

    private float toDegrees(int position) {
        // Positions are clamped to the range 0 to max, and a max of zero or less maps everything
        // to 0 degrees.
        return max > 0 ? 360f * Math.max(0, Math.min(position, max)) / max : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        ringRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(ringRect, ringPaint);

        // Completed segments, each followed by a small gap, then the part still being recorded.
        float start = 0;
        for (int i = 0; i < segmentEnds.size(); i++) {
            float end = toDegrees(segmentEnds.get(i));
            // Example: max 100 with ends 25 and 50. The first arc runs from 0 for 88 degrees and
            // the second from 90 for 88. A segment shorter than the gap draws with zero sweep.
            float sweep = Math.max(0, end - start - GAP_DEGREES);
            canvas.drawArc(ringRect, start - 90, sweep, false,
                    selectedSegments.contains(i) ? selectedPaint : segmentPaint);
            start = end;
        }
        // The part still being recorded starts at the last end and gets no gap.
        float current = toDegrees(progress);
        if (current > start) {
            canvas.drawArc(ringRect, start - 90, current - start, false, segmentPaint);
        }

        for (int[] mark : marks) {
            markPaint.setColor(mark[1]);
            // Each mark is a tick GAP_DEGREES wide that starts at its position. The shared paint's
            // color is changed before each one.
            canvas.drawArc(ringRect, toDegrees(mark[0]) - 90, GAP_DEGREES, false, markPaint);
        }
    }
}
