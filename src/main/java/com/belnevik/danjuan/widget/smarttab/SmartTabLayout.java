/*
 * Shows a horizontally scrolling row of tabs, one per page of a ViewPager's adapter, and draws a
 * bar under the selected tab. Clicking a tab sets the pager's current item, and the page-change
 * listener then marks the matching tab selected. setViewPager builds the row and uses the
 * TabProvider only if setCustomTabView was called before it. selectTab shares the chosen position
 * with the inner TabStrip through a plain field, and the strip reads that field in onDraw to place
 * the bar.
 */
package com.belnevik.danjuan.widget.smarttab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.DensityUtil;

/**
 * 与 ViewPager 绑定的标签栏：每页一个标签，点击标签切换页面，翻页时选中对应标签并在其下方画出指示条。
 * 标签默认是显示页面标题（无标题时显示页码）的 TextView，也可通过 setCustomTabView 自定义。
 */
public class SmartTabLayout extends HorizontalScrollView {

    /**
     * Builds the view of one tab.
     */
    public interface TabProvider {
        /**
         * Called once per page from setViewPager, with the strip as container. The returned view
         * must not already have a parent, because it is added to the strip.
         */
        View createTabView(ViewGroup container, int position, PagerAdapter adapter);
    }

    private final TabStrip tabStrip;
    /**
     * The currently bound pager. It is kept so that the listener can be taken off this pager when
     * another is bound, and the tab click listeners read it when clicked.
     */
    private ViewPager viewPager;
    private TabProvider tabProvider;

    /**
     * A single listener instance lets setViewPager remove exactly the object it added. Scroll
     * offsets are ignored, so the bar jumps to the new tab instead of sliding.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the visible width, so tabs that take an equal share
        // divide that width between them.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabView(TabProvider provider) {
        this.tabProvider = provider;
    }

    /**
     * Rebuilds the tabs from the pager's adapter; call again after the adapter's pages change.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        // Tabs are cleared before the null check, so a null pager or one without an adapter leaves
        // an empty row and no listener.
        tabStrip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The provider is read only here, so a provider set later has no effect until
            // setViewPager runs again.
            View tab = tabProvider != null ? tabProvider.createTabView(tabStrip, i, adapter)
                    : createDefaultTab(adapter, i);
            ViewGroup.LayoutParams params = tab.getLayoutParams();
            LinearLayout.LayoutParams lp;
            // A default TextView has no params and gets weight 1. A provided tab with width
            // WRAP_CONTENT keeps that width and its own height. Margins and weight in the
            // provider's params are not carried over.
            if (params == null || params.width == LayoutParams.MATCH_PARENT) {
                // Tabs share the width equally.
                lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(params.width, params.height);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only moves the pager. The tab turns selected when onPageSelected
                    // comes back, and that callback does not come if the page is already current.
                    SmartTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, lp);
        }
        // Needed because onPageSelected is not called for the page already shown when binding.
        selectTab(viewPager.getCurrentItem());
    }

    private View createDefaultTab(PagerAdapter adapter, int position) {
        TextView textView = new TextView(getContext());
        CharSequence title = adapter.getPageTitle(position);
        // A null title falls back to the 1-based page number, for example position 0 shows "1".
        textView.setText(title != null ? title : String.valueOf(position + 1));
        textView.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dpToPx(getContext(), 8);
        textView.setPadding(padding, 0, padding, 0);
        // The first state set that matches wins, so the selected color is listed first; the empty
        // set matches any state.
        textView.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{getResources().getColor(R.color.tab_selected_text_color),
                        getResources().getColor(R.color.tab_text_color)}));
        return textView;
    }

    /**
     * A position outside 0 to count-1 selects no tab, and getChildAt then returns null, so no bar
     * is drawn.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        tabStrip.selectedPosition = position;
        // selectedPosition is a plain field, so without this call the bar would stay on the old
        // tab until something else redraws the strip.
        tabStrip.invalidate();
    }

    /**
     * Row of tabs that draws the indicator under the selected one.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int selectedPosition;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, and the bar would never be painted without
            // this call.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorHeight = DensityUtil.dpToPx(context, 2);
            indicatorPaint.setColor(getResources().getColor(R.color.tab_selected_text_color));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected != null) {
                // The bar spans the child's left and right edges and the bottom indicatorHeight
                // pixels of the strip. For example, a 4 px bar on a 48 px strip covers y from 44
                // to 48.
                canvas.drawRect(selected.getLeft(), getHeight() - indicatorHeight,
                        selected.getRight(), getHeight(), indicatorPaint);
            }
        }
    }
}
