package com.belnevik.danjuan.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.ui.friend.FriendFragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主界面: the tab host. Each tab is a button in the bottom bar and a fragment; the first tab is
 * shown on start.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private final Map<Integer, Fragment> tabs = new LinkedHashMap<Integer, Fragment>();
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        addTab(R.id.tab_friend, new FriendFragment());
        if (!tabs.isEmpty()) {
            selectTab(tabs.keySet().iterator().next());
        }
    }

    private void addTab(int buttonId, Fragment fragment) {
        Fragment existing = getSupportFragmentManager().findFragmentByTag(String.valueOf(buttonId));
        tabs.put(buttonId, existing != null ? existing : fragment);
        View button = findViewById(buttonId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
    }

    public void selectTab(int buttonId) {
        Fragment target = tabs.get(buttonId);
        if (target == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Map.Entry<Integer, Fragment> tab : tabs.entrySet()) {
            Fragment fragment = tab.getValue();
            findViewById(tab.getKey()).setSelected(fragment == target);
            if (fragment == target) {
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    transaction.add(R.id.main_container, fragment, String.valueOf(tab.getKey()));
                }
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
        // the tab fragments refresh when told they are seen
        for (Fragment fragment : tabs.values()) {
            fragment.setUserVisibleHint(fragment == target);
        }
        currentTab = buttonId;
    }

    public Fragment getCurrentFragment() {
        return tabs.get(currentTab);
    }

    @Override
    public void onClick(View v) {
        selectTab(v.getId());
    }
}
