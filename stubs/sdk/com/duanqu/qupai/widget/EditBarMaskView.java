// Stand-in for the Qupai SDK's EditBarMaskView: shades the timeline outside the spans of the edit
// bars (ms, drawn against the visible window start..end).
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class EditBarMaskView extends View {

    private final Paint paint = new Paint();
    private final SparseArray<long[]> masks = new SparseArray<>();
    private int thumbnailLengthOneshot;
    private int start;
    private int end;
    private int duration;

    public EditBarMaskView(Context context) {
        super(context);
    }

    public EditBarMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setThumbnailLengthOneshot(int length) {
        thumbnailLengthOneshot = length;
    }

    public void setCurrentStartAndEnd(int start, int end, int duration) {
        this.start = start;
        this.end = end;
        this.duration = duration;
        invalidate();
    }

    public void addMask(int key, long spanStart, long spanEnd) {
        masks.put(key, new long[]{spanStart, spanEnd});
        invalidate();
    }

    public void removeMask(int key) {
        masks.remove(key);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (end <= start) {
            return;
        }
        float scale = (float) getWidth() / (end - start);
        for (int i = 0; i < masks.size(); i++) {
            long[] span = masks.valueAt(i);
            canvas.drawRect(0, 0, (span[0] - start) * scale, getHeight(), paint);
            canvas.drawRect((span[1] - start) * scale, 0, getWidth(), getHeight(), paint);
        }
    }
}
