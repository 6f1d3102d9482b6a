/*
 * Shows early sign-in rankings as two swipeable pages, monthly and overall, under tabs placed in
 * the app bar. onCreate must inflate the layout before initViews looks up the toolbar's tab layout
 * and the pager, and the adapter must exist before setupTabs attaches it. RankPagerAdapter
 * supplies the page titles and one EarlySignRankFragment per page, each built with its rank type.
 * TabViewFactory turns each title into a bold custom tab view.
 */
package com.belnevik.danjuan.ui.early_sign;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.model.enumtype.EarlySignRankType;
import com.belnevik.danjuan.ui.base.BaseAppbarActivity;
import com.belnevik.danjuan.widget.smarttab.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class EarlySignRankActivity extends BaseAppbarActivity {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private RankPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_rank);
        initViews();
        initAdapter();
        setupTabs();
    }

    @Override
    protected int getAppBarResId() {
        // Supplies the app bar layout holding the smart tab layout, which initViews then finds
        // through getToolBar.
        return R.layout.appbar_rank_list;
    }

    private void initViews() {
        setTitle(null);
        showBackButton();
        tabLayout = (SmartTabLayout) getToolBar().findViewById(R.id.smart_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void initAdapter() {
        pagerAdapter = new RankPagerAdapter(getSupportFragmentManager());
    }

    private void setupTabs() {
        // With only two pages, a limit of 3 keeps both fragments alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(3);
        // The adapter is set before setViewPager so the tab layout can read the page count and
        // titles from it.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setCustomTabView(new TabViewFactory());
        tabLayout.setViewPager(viewPager);
    }

    private class TabViewFactory implements SmartTabLayout.TabProvider {
        @Override
        public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
            // Builds one tab per page from the adapter's title. A wrap_content width with a
            // match_parent height sizes each tab to its text across the full bar height.
            View view = View.inflate(EarlySignRankActivity.this, R.layout.item_sign_rank_tab, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_tab);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setText(adapter.getPageTitle(position));
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            return view;
        }
    }

    private class RankPagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles are indexed by position and must stay in step with getCount and with the cases in
         * getItem.
         */
        private List<String> titles = new ArrayList<>();

        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
            titles.add("月排行");
            titles.add("总排行");
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to the monthly rank and 1 to the overall rank. Any other position
            // would fall through to RANK_TYPE_NONE, though getCount never offers one.
            EarlySignRankType type = EarlySignRankType.RANK_TYPE_NONE;
            switch (position) {
                case 0:
                    type = EarlySignRankType.RANK_TYPE_MONTH;
                    break;
                case 1:
                    type = EarlySignRankType.RANK_TYPE_SUM;
                    break;
            }

            return EarlySignRankFragment.newInstance(type);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }
}
