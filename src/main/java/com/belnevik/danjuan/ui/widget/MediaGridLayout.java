/*
 * A grid of up to nine image or video thumbnails with a "+N" badge for media beyond nine.
 * setMediaList derives the shown count, the overflow count and the row and column counts, then
 * populate builds one child per item. onMeasure sizes the whole view from its width. On each pass,
 * onLayout rewrites the child layout params (spans, sizes, margins) before GridLayout places them.
 * Each thumbnail reloads whenever its ImageView's layout changes, choosing a blurred or
 * rounded-corner load from the compressed flag. Clicks report the item's index and MediaItem to
 * the listener.
 */
package com.belnevik.danjuan.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.cloud.ImageUrlHelper;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MediaGridLayout extends GridLayout {

    public static class MediaItem {
        public String url;
        public String videoUrl;
        public boolean isVideo;
    }

    public interface OnMediaInfoClickedListener {

        void onMediaInfoClicked(MediaGridLayout mediaGridLayout, int index, MediaItem mediaInfo);
    }

    private List<MediaItem> mediaList;
    private List<GridItem> gridItems;
    private int columnCount = 1;
    private int rowCount = 1;
    /**
     * shownCount is capped at 9; overflowCount holds the rest and is shown on the last tile.
     */
    private int shownCount;
    private int overflowCount;
    private OnMediaInfoClickedListener mediaClickListener;
    private boolean compressed;

    public MediaGridLayout(Context context) {
        this(context, null);
    }

    public MediaGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(GridLayout.HORIZONTAL);
        setAlignmentMode(GridLayout.ALIGN_MARGINS);
    }

    public void setMediaList(List<MediaItem> mediaList, boolean compressed) {
        this.mediaList = mediaList;
        this.compressed = compressed;
        if (mediaList == null || mediaList.size() == 0) {
            shownCount = 0;
            overflowCount = 0;
        } else {
            // For example, 12 items give shownCount 9, overflowCount 3, three columns and three
            // rows.
            shownCount = mediaList.size() > 9 ? 9 : mediaList.size();
            overflowCount = mediaList.size() - shownCount;
        }
        // One item uses one column, two to four items use two, and five to nine use three;
        // rowCount is the rounded-up quotient, so 5 items fill 3 columns over 2 rows.
        columnCount = shownCount > 4 ? 3 : shownCount > 1 ? 2 : 1;
        rowCount = (shownCount + columnCount - 1) / columnCount;
        populate();
        invalidate();
    }

    public void setOnMediaInfoClickedListener(OnMediaInfoClickedListener listener) {
        this.mediaClickListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Params are rewritten before super.onLayout so that GridLayout places the children with
        // the current spans and sizes.
        layoutItems();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This counts the two 5dp gaps between three columns; itemSize is one third of what
        // remains.
        int padding = dpToPx(5) * 2;
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int width = size - getPaddingLeft() - getPaddingRight();
        int itemSize = (width - padding) / 3;
        int height;
        if (shownCount <= 4) {
            // With four or fewer items, both measured dimensions become three quarters of the
            // inner width, so an inner width of 400 gives 300 by 300.
            height = (int) (width * 3.0f / 4);
            size = height;
        } else {
            // For example, with an inner width of 330 at density 2 (5dp = 10px): itemSize is (330
            // - 20) / 3 = 103, and three rows give 3 * 103 + 2 * 10 = 329.
            height = rowCount * itemSize + (rowCount - 1) * dpToPx(5);
        }

        setMeasuredDimension(size, height);
    }

    private int dpToPx(int dp) {
        // Adding 0.5 rounds to the nearest pixel: a density of 2.75 gives 13.75 + 0.5 = 14.25, so
        // 5dp becomes 14px.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    private void populate() {
        removeAllViews();
        if (gridItems == null) {
            gridItems = new ArrayList<>();
        }
        gridItems.clear();
        if (this.mediaList == null || mediaList.size() == 0) {
            // With an empty list, no children remain and the previous row and column counts are
            // left as they were.
            return;
        }
        setColumnCount(columnCount);
        setRowCount(rowCount);
        for (int i = 0; i < shownCount; i++) {
            final GridItem item = createItem(i);
            if (item != null) {
                gridItems.add(item);
                addView(item.view);
                // The thumbnail reloads on every layout change of the image view, not just once,
                // so a resize fetches it again.
                item.imageView.addOnLayoutChangeListener(new OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(
                            View v,
                            int left,
                            int top,
                            int right,
                            int bottom,
                            int oldLeft,
                            int oldTop,
                            int oldRight,
                            int oldBottom) {
                        // 布局变化时重新加载缩略图
                        if (compressed) {
                            ImageLoader.loadBlurred(
                                    getContext(),
                                    ImageUrlHelper.smallThumbnailUrl(item.media.url),
                                    item.imageView,
                                    dpToPx(5),
                                    R.mipmap.image_placeholder_default);
                        } else {
                            ImageLoader.loadWithCorners(
                                    getContext(),
                                    ImageUrlHelper.smallThumbnailUrl(item.media.url),
                                    item.imageView,
                                    dpToPx(5),
                                    R.mipmap.image_placeholder_default, true, new boolean[]{true, true});
                        }
                    }
                });
            }
        }
    }

    private void layoutItems() {
        if (gridItems == null || gridItems.size() == 0) {
            return;
        }
        // A single item has no gaps, so it gets the full inner width.
        int margin = shownCount > 1 ? dpToPx(5) : 0;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, with an inner width of 300, two columns and a 10px margin, each column is
        // (300 - 10) / 2 = 145.
        int itemWidth = (width - (columnCount - 1) * margin) / columnCount;
        for (GridItem item : gridItems) {
            if (item == null) {
                continue;
            }
            int col = item.index % columnCount;
            int row = item.index / columnCount;

            int colSpan;
            int rowSpan;
            int currentItemWidth;

            colSpan = shownCount == 1 ? 2 : 1;

            // One or two items span two rows; with three items, only the first does, which makes a
            // tall tile on the left.
            if (shownCount == 1 || shownCount == 2 || (shownCount == 3 && col == 0 && row == 0)) {
                rowSpan = 2;
            } else {
                rowSpan = 1;
            }
            // The third of three items (col 0, row 1) moves under the second, so the right column
            // holds two stacked tiles.
            if (shownCount == 3 && col == 0 && row == 1) {
                col = 1;
            }

            // Tiles spanning two rows get the full inner width as their height; all others are
            // square at itemWidth.
            currentItemWidth = rowSpan == 1 ? itemWidth : width;
            int leftMargin = col > 0 ? margin : 0;
            int topMargin = row > 0 ? margin : 0;

            // The weight passed equals the span, so wider spans take proportionally more of any
            // extra space.
            Spec columnSpec = spec(col, colSpan, FILL, colSpan);
            Spec rowSpec = spec(row, rowSpan, FILL, rowSpan);
            LayoutParams lp = new LayoutParams(rowSpec, columnSpec);

            lp.width = itemWidth;
            lp.height = currentItemWidth;
            lp.setMargins(leftMargin, topMargin, 0, 0);

            item.view.setLayoutParams(lp);
        }
    }

    private GridItem createItem(int index) {
        MediaItem media = mediaList.get(index);
        GridItem item = null;
        // A null MediaItem yields no tile, and populate skips it.
        if (media != null) {
            Context context = getContext();
            item = new GridItem();
            item.media = media;
            item.index = index;

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            item.imageView = imageView;

            if (media.isVideo) {
                RelativeLayout container = new RelativeLayout(context);
                item.view = container;
                // Video tiles wrap the thumbnail in a RelativeLayout so the play icon can sit
                // centred on top.
                container.addView(imageView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                ImageView playIcon = new ImageView(context);
                playIcon.setImageResource(R.drawable.chat_video_play);
                RelativeLayout.LayoutParams contentLP =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                contentLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.addView(playIcon, contentLP);
            } else {
                item.view = imageView;
            }

            // Only the last shown tile gets the "+N" badge; an existing video container is reused,
            // while a plain image is wrapped in a new RelativeLayout.
            if (index == shownCount - 1 && overflowCount > 0) {
                // 添加overflow遮罩
                RelativeLayout container;
                if (item.view instanceof RelativeLayout) {
                    container = (RelativeLayout) item.view;
                } else {
                    container = new RelativeLayout(context);
                    container.addView(item.view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    item.view = container;
                }
                TextView overflowCountView = new TextView(context);
                int padding = dpToPx(10);
                overflowCountView.setPadding(padding, padding, padding, padding);
                overflowCountView.setBackgroundResource(R.drawable.story_media_overflow_count_bg);
                overflowCountView.setText("+" + overflowCount);
                overflowCountView.setTextColor(CompatUtils.getColorCompat(context, R.color.white));
                overflowCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                RelativeLayout.LayoutParams contentLP =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                contentLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                contentLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                container.addView(overflowCountView, contentLP);
            }

            // The click is bound after any wrapping so that it attaches to the outermost view,
            // which is the one added to the grid.
            item.bindClick();
        }

        return item;
    }

    private void onItemClicked(GridItem item) {
        if (mediaClickListener != null) {
            mediaClickListener.onMediaInfoClicked(this, item.index, item.media);
        }
    }

    /**
     * Holds one tile: its position in the list, its MediaItem, the view added to the grid, and the
     * ImageView that receives the thumbnail.
     */
    private class GridItem {
        private int index;
        private MediaItem media;
        private View view;
        private ImageView imageView;

        private void bindClick() {
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onItemClicked(GridItem.this);
                    }
                });
            }
        }
    }
}
