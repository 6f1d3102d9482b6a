/*
 * Adds spacing around RecyclerView items, using a grid-aware rule when the layout manager is a
 * GridLayoutManager and a plain top gap otherwise. In a grid, every item gets top spacing. Only
 * items in the last row (vertical grids) or the last column (horizontal grids) get the bottom or
 * right spacing.
 */
package com.belnevik.danjuan.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int top;
    private int bottom;
    private int right;
    private int left;

    public GridSpacingItemDecoration(int left, int top, int right, int bottom) {//不同方向需要设置不同间距
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public GridSpacingItemDecoration(int space) {
        this(space,space,space,space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int totalCount = layoutManager.getItemCount();
            // Items left over after filling whole rows; 10 items with span 3 leave 1, so only
            // position 9 counts as the last row, while 9 items leave 0 and positions 6 to 8 count.
            int maxRemainder = totalCount % layoutManager.getSpanCount();

            int currentPosition = parent.getChildAdapterPosition(view);
            if (layoutManager.getOrientation() == OrientationHelper.VERTICAL) {
                if (maxRemainder == 0 && currentPosition > totalCount - layoutManager.getSpanCount() - 1) {//宫格正好整除，最多看到的数量就是一行数量
                    outRect.bottom = bottom;
                } else if (maxRemainder != 0 && currentPosition > totalCount - maxRemainder - 1) {//余数如果不为0，颜色填补的数量就是maxRemainder
                    outRect.bottom = bottom;
                }
                if ((currentPosition + 1) % layoutManager.getSpanCount() == 0) {//这个判定表示是在列中的最后一个，不需要设置
                }
                outRect.top = top;
                outRect.left = left;
            } else {
                if (maxRemainder == 0 && currentPosition > totalCount - layoutManager.getSpanCount() - 1) {//宫格正好整除，最多看到的数量就是一行数量
                    outRect.right = right;
                } else if (maxRemainder != 0 && currentPosition > totalCount - maxRemainder - 1) {//余数如果不为0，颜色填补的数量就是maxRemainder
                    outRect.right = right;
                }
                // In a horizontal grid, the last item of each column span, the one where position
                // plus one divides by the span count, gets the bottom spacing.
                if ((currentPosition + 1) % layoutManager.getSpanCount() == 0) {
                    outRect.bottom = bottom;
                }
                outRect.top = top;
            }
        } else {
            // Other layout managers get only a top gap, which is skipped for position 0 so the
            // first item sits flush.
            int pos = parent.getChildPosition(view);
            if (pos != 0) {
                outRect.top = top;
            }
        }
    }
}
