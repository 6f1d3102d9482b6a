/*
 * Draws dividers between RecyclerView items in a linear list, either from the theme's listDivider
 * drawable or as a solid rectangle in a chosen colour. The constructor checks the orientation and
 * always loads the theme drawable, and the four-argument constructor adds a fill paint and a size
 * on top of it. getItemOffsets reserves dividerSize pixels below each item. onDraw picks one of
 * two loops by orientation and paints a strip beside each visible child, using the drawable, the
 * fill or both.
 */
package com.belnevik.danjuan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 在RecyclerView的布局item之间绘制分割线的工具类
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 分割线
     */
    private Drawable divider;

    /**
     * Single-attribute array, so index 0 in the TypedArray read below is listDivider.
     */
    private static final int[] ATTRS = { android.R.attr.listDivider };

    /**
     * Set only by the colour constructor; while it is null, no solid fill is painted.
     */
    private Paint fillPaint;

    /**
     * 分割小尺寸：对于横向分割线是高度，对于纵向是宽度
     */
    private int dividerSize = 2;

    /**
     * 分割线方向：横向分割，竖向分割
     */
    private int orientation;

    /**
     * 初始化ItemDecoration对象，并取得一具分割线的图片
     *
     * @param context 上下文对象
     * @param orientation 方向
     */
    public DividerItemDecoration(Context context, int orientation) {
        // Any value other than the two LinearLayoutManager constants is rejected before any
        // resource is read.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        // The TypedArray has to be recycled after reading, while the drawable itself stays held in
        // divider.
        typedArray.recycle();
    }

    /**
     * 初始化ItemDecoration对象，直接绘制纯色分割线
     *
     * @param context 上下文对象
     * @param orientation 方向
     * @param dividerSize 分割线尺寸：对于横向分割线是高度，对于纵向是宽度
     * @param dividerColor 分割线填充的颜色
     */
    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor) {
        // Chains to the base constructor first, so the theme drawable is still loaded and the
        // drawable and the fill are both drawn over the same strip.
        this(context, orientation);
        this.dividerSize = dividerSize;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(dividerColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 此时是为每个布局设置内填充（即将布局以分割线作一定的缩进）
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Every item, in either orientation, gets dividerSize pixels of bottom space and no other
        // offset; with the default of 2, each child is pushed 2 px away from the one below.
        outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // VERTICAL draws a strip at each child's right edge; any other value, that is HORIZONTAL,
        // draws it under each child.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVerticalLines(c, parent);
        } else {
            drawHorizontalLines(c, parent);
        }
    }

    /**
     * 绘制横向分割线
     *
     * @param c
     * @param parent
     */
    private void drawHorizontalLines(Canvas c, RecyclerView parent) {
        // Here top holds the parent's left padding and serves as the left edge of each strip,
        // while right is the inner right edge.
        int top = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // left is the strip's top y, the child's bottom plus its bottom margin, and right2
            // adds dividerSize; bottom 200, margin 4 and size 2 give a strip from y 204 to 206.
            int left = child.getBottom() + params.bottomMargin;
            int right2 = left + dividerSize;

            if (divider != null) {
                divider.setBounds(top, left, right, right2);
                divider.draw(c);
            }

            // The fill is drawn after the drawable, so in the colour mode it covers the drawable's
            // bounds.
            if (fillPaint != null) {
                c.drawRect(top, left, right, right2, fillPaint);
            }
        }
    }

    /**
     * 绘制纵向分割线
     *
     * @param c
     * @param parent
     */
    private void drawVerticalLines(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts just past the child's right margin and spans the parent's padded
            // height; right 300, margin 0 and size 2 cover x 300 to 302.
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (fillPaint != null) {
                c.drawRect(left, top, right, bottom, fillPaint);
            }
        }
    }
}
