/*
 * A classmates screen with three tabs: same class, same grade and same school. Each tab is a
 * SchoolmateFragment built by the private pager adapter. The signed-in user is read once in
 * onCreate, and it decides which bottom buttons show. The invite button opens the invitation-code
 * page, and the auth button opens user authentication.
 */
package com.belnevik.danjuan.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.SchoolmateType;
import com.belnevik.danjuan.ui.base.BaseAppbarActivity;
import com.belnevik.danjuan.ui.mine.MineInvitationCodeActivity;
import com.belnevik.danjuan.ui.mine.UserAuthActivity;
import com.belnevik.danjuan.widget.smarttab.SmartTabLayout;

/**
 * 同学页面
 */
public class SchoolmateActivity extends BaseAppbarActivity implements View.OnClickListener{

    /**
     * Read once on create, so an auth change made while the page is open does not update the
     * buttons until the page is recreated.
     */
    private User currentUser;

    // Views
    private ViewPager viewPager;
    private SchoolmatePagerAdapter pagerAdapter;
    private SmartTabLayout tabLayout;
    private Button inviteJoinButton;
    private Button authButton;
    private Button noAuthHintButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schoolmate);
        showBackButton();
        setTitle(null);
        currentUser = AccountFacade.getUser();
        initViews();
    }

    @Override
    protected int getAppBarResId() {
        // The base activity inflates this layout as the app bar, which is why the title is set to
        // null.
        return R.layout.appbar_schoolmate;
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        // The limit of 3 covers all three tabs, so no tab fragment is torn down when the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new SchoolmatePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setViewPager(viewPager);

        inviteJoinButton = findViewById(R.id.btn_invite_join);
        inviteJoinButton.setOnClickListener(this);
        // An authed user sees only the invite button. An unauthed user sees the auth button and
        // the hint. With no signed-in user all three stay gone.
        inviteJoinButton.setVisibility((currentUser != null && currentUser.isAuth()) ? View.VISIBLE : View.GONE);

        authButton = findViewById(R.id.btn_auth);
        authButton.setOnClickListener(this);
        authButton.setVisibility((currentUser != null && !currentUser.isAuth()) ? View.VISIBLE : View.GONE);

        noAuthHintButton = findViewById(R.id.btn_no_auth_hint);
        noAuthHintButton.setVisibility((currentUser != null && !currentUser.isAuth()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_invite_join:
                MineInvitationCodeActivity.start(this);
                break;
            case R.id.btn_auth:
                final Intent intent = new Intent(this, UserAuthActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Positions 0, 1 and 2 map to same class, same grade and same school. getPageTitle and getItem
     * must keep this same order so each tab label matches its fragment.
     */
    private class SchoolmatePagerAdapter extends FragmentPagerAdapter {

        public SchoolmatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return SchoolmateType.SAMECLASS.getName();
                case 1:
                    return SchoolmateType.SAMEGRADE.getName();
                case 2:
                    return SchoolmateType.SAMESCHOOL.getName();
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return SchoolmateFragment.newInstance(SchoolmateType.SAMECLASS);
                case 1:
                    return SchoolmateFragment.newInstance(SchoolmateType.SAMEGRADE);
                case 2:
                    return SchoolmateFragment.newInstance(SchoolmateType.SAMESCHOOL);
                default:
                    // This branch is not reached, because getCount limits positions to 0 through
                    // 2.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
