// Stand-in for the Qupai SDK's AbstractEditOverlay: an overlay that can be moved, scaled and
// rotated on the video. Its first child is the content, drawn through the overlay's transform.
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duanqu.qupainilui.R;

public class AbstractEditOverlay extends FrameLayout {

    private final Matrix transform = new Matrix();
    private final Matrix fingerTransform = new Matrix();
    private final Paint dottedPaint = new Paint();
    private Matrix dotteMatrix;
    private int showDotteWhenArrivedMin = 100;
    private int contentWidth;
    private int contentHeight;
    private int layoutWidth;
    private int layoutHeight;
    private boolean showTextLabel;
    private boolean dottedFrameActive;
    private View textLabel;

    public AbstractEditOverlay(Context context) {
        this(context, null);
    }

    public AbstractEditOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        dottedPaint.setStyle(Paint.Style.STROKE);
        dottedPaint.setColor(0xFFFFFFFF);
        dottedPaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textLabel = findViewById(R.id.qupai_overlay_text_label);
    }

    public View getContentView() {
        return getChildAt(0);
    }

    public View getTextLabel() {
        return textLabel;
    }

    public void setLayoutWidthAndHeight(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public void setContentWidth(int width) {
        contentWidth = width;
        getContentView().getLayoutParams().width = width;
        requestLayout();
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setContentHeight(int height) {
        contentHeight = height;
        getContentView().getLayoutParams().height = height;
        requestLayout();
    }

    public void translate(float dx, float dy) {
        transform.postTranslate(dx, dy);
        fingerTransform.postTranslate(dx, dy);
        invalidate();
    }

    public void scaleContent(float sx, float sy) {
        float[] c = center();
        transform.postScale(sx, sy, c[0], c[1]);
        fingerTransform.postScale(sx, sy, c[0], c[1]);
        invalidate();
    }

    public void rotateContent(float degrees) {
        float[] c = center();
        transform.postRotate(degrees, c[0], c[1]);
        fingerTransform.postRotate(degrees, c[0], c[1]);
        invalidate();
    }

    public void reset() {
        transform.reset();
        fingerTransform.reset();
        invalidate();
    }

    public void getTransform(Matrix out) {
        out.set(transform);
    }

    public void setTransform(Matrix matrix) {
        transform.set(matrix);
        fingerTransform.set(matrix);
        invalidate();
    }

    public void getDragTransformFromFinger(Matrix out) {
        out.set(fingerTransform);
    }

    public Matrix getDotteMatrix() {
        return dotteMatrix;
    }

    public void setDotteMatrixAndMin(Matrix matrix, int min) {
        dotteMatrix = matrix;
        showDotteWhenArrivedMin = min;
    }

    public int getShowDotteWhenArrivedMin() {
        return showDotteWhenArrivedMin;
    }

    public void setShowDotteWhenArrivedMin(int min) {
        showDotteWhenArrivedMin = min;
    }

    public void setShowTextLabel(boolean show) {
        showTextLabel = show;
        if (textLabel != null) {
            textLabel.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public boolean isCouldShowLabel() {
        return textLabel != null && showTextLabel;
    }

    public void setDottedFrameActivied(boolean active) {
        dottedFrameActive = active;
        invalidate();
    }

    /**
     * Whether the point (overlay coordinates) lies on the transformed content.
     */
    public boolean contentContains(float x, float y) {
        View content = getContentView();
        Matrix inverse = new Matrix();
        if (content == null || !transform.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= content.getLeft() && p[0] <= content.getRight() && p[1] >= content.getTop() && p[1] <= content.getBottom();
    }

    private float[] center() {
        View content = getContentView();
        float[] c = {(content.getLeft() + content.getRight()) / 2f, (content.getTop() + content.getBottom()) / 2f};
        transform.mapPoints(c);
        return c;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.concat(transform);
        super.dispatchDraw(canvas);
        View content = getContentView();
        if (dottedFrameActive && content != null) {
            canvas.drawRect(new RectF(content.getLeft(), content.getTop(), content.getRight(), content.getBottom()), dottedPaint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Touch handler of the transform button: dragging it around the content centre rotates and
     * scales the content.
     */
    public class RotationScaleBinding implements OnTouchListener {
        private float lastX;
        private float lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                int[] location = new int[2];
                getLocationOnScreen(location);
                float[] c = center();
                float cx = c[0] + location[0];
                float cy = c[1] + location[1];
                double before = Math.hypot(lastX - cx, lastY - cy);
                double after = Math.hypot(x - cx, y - cy);
                if (before > 0) {
                    float scale = (float) (after / before);
                    scaleContent(scale, scale);
                }
                rotateContent((float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx)));
            }
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
