/*
 * Shows a two-page tabbed screen of topic lists, where each page is a TopicListFragment built for
 * one list type. onCreate inflates the layout, finds the tab strip and pager, creates the adapter,
 * then connects the pager to the adapter and the tabs to the pager. The starting page comes from
 * an int extra "type" or, when that is absent, from a "type" query parameter on the intent's data
 * URI: 1 opens the first page, 2 the second, and any other value leaves the first page showing.
 * The toolbar add action logs an event and opens TopicAddActivity, while IntentBuilder starts this
 * screen for a result.
 */
package com.belnevik.danjuan.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.model.enumtype.TopicListType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.widget.smarttab.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseAppbarTitleCenterActivity {

    /**
     * Created in initAdapter and attached to the pager in setupViewPager.
     */
    private TopicPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    private SmartTabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        // The call order matters: setupViewPager dereferences the views found in initViews and
        // attaches the adapter built in initAdapter.
        initViews();
        initAdapter();
        setupViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Only menu_add is consumed; any other item returns false, so normal menu handling
        // continues for it.
        switch (item.getItemId()) {
            case R.id.menu_add:
                ret = true;
                EventReporter.logEvent("EVENT_CLICK_TOPICLIST_ADDTOPIC");
                startActivity(new Intent(this, TopicAddActivity.class));
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns -1 when the intent has no data URI, or when its "type" parameter is missing or
     * empty; for example, "?type=2" yields 2. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int readTypeFromUri() {
        int type = -1;
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String typeString = uri.getQueryParameter("type");
            if (!TextUtils.isEmpty(typeString)) {
                type = Integer.parseInt(typeString);
            }
        }
        return type;
    }

    private void initViews() {
        setTitle(R.string.topic_activity_title);
        showBackButton(R.drawable.menu_close_icon);
        tabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void initAdapter() {
        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
    }

    private void setupViewPager() {
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // The custom tab factory is set before setViewPager, because the tabs are built from the
        // adapter when the pager is attached.
        tabLayout.setCustomTabView(new TabViewFactory());
        tabLayout.setViewPager(viewPager);
        // The extra takes priority, and the URI is read only when the extra is missing (-1).
        int type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            type = readTypeFromUri();
        }
        // Type 1 maps to page 0 and type 2 to page 1; for example, a URI with type=2 and no extra
        // opens the second tab.
        if(type == 1){
            viewPager.setCurrentItem(0);
        }else if(type == 2){
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Inflates item_topic_tab for each tab, shows the adapter's page title in bold, and stretches
     * the tab to fill its slot.
     */
    private class TabViewFactory implements SmartTabLayout.TabProvider {

        @Override
        public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
            View tabContent = View.inflate(TopicActivity.this, R.layout.item_topic_tab, null);
            TextView tabTextView = (TextView) tabContent.findViewById(R.id.tv_tab);
            tabTextView.setTypeface(Typeface.DEFAULT_BOLD);
            tabTextView.setText(adapter.getPageTitle(position));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabContent.setLayoutParams(lp);
            return tabContent;
        }

    }

    /**
     * getCount is fixed at 2, so the titles list and the switch in getItem must stay in step with
     * it when pages change.
     */
    private class TopicPagerAdapter extends FragmentPagerAdapter {

        private List<String> titles;

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
            titles = new ArrayList<>();
            titles.add("最新");
            titles.add("最热");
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
            // NONE is only reached for positions outside 0..1, which getCount never produces.
            TopicListType topicListType = TopicListType.NONE;
            switch (position) {
                case 0:
                    topicListType = TopicListType.NEW;
                    break;
                case 1:
                    topicListType = TopicListType.HOT;
                    break;
            }
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // so swiping does not create a new instance each time.
            return TopicListFragment.newInstance(topicListType);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

    }

    /**
     * setType stores the "type" extra that setupViewPager reads, and start launches with request
     * code 999, so the caller's onActivityResult sees that code.
     */
    public static class IntentBuilder {
        public Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, TopicActivity.class);
        }
        public IntentBuilder setType(int type){
            intent.putExtra("type",type);
            return this;
        }
        public void start(Activity fromActivity) {
            fromActivity.startActivityForResult(intent, 999);
        }
    }
}
