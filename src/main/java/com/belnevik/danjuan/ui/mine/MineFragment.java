/*
 * Shows the signed-in user's profile header (avatar, certification badge, name, ID, age and school
 * line) above a two-page tab strip holding the introduction and story pages for the current uid.
 * The header is redrawn from AccountFacade.getUser() when the activity is created, each time the
 * fragment becomes visible, and whenever LoginManager's "onUserValueChanged" topic fires on the
 * EventBus. That listener is registered in onActivityCreated and unregistered in onDestroyView.
 * The school line is filled asynchronously: SchoolBusiness fetches the detail, AccountFacade
 * caches it, and the view is written only while the fragment is still added. The toolbar menu and
 * three buttons open the settings, verification, invitation-code and QR-code screens.
 */
package com.belnevik.danjuan.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.common.SchoolIconResolver;
import com.belnevik.danjuan.api.response.school.SchoolDetailDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.SchoolBusiness;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.SchoolType;
import com.belnevik.danjuan.ui.base.PageFragment;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.UiUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.smarttab.SmartTabLayout;

public class MineFragment extends PageFragment
        implements View.OnClickListener {

    private Toolbar toolbar;

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private MinePagerAdapter pagerAdapter;

    private ImageView iconView;
    private ImageView authBadge;
    private TextView nameView;
    private TextView idView;
    private TextView classView;
    private TextView ageView;
    private View authButton;
    private View invitationButton;
    private View qrButton;

    /**
     * Kept in a field so that onDestroyView can unregister the same instance it registered.
     */
    private EventListener userListener;

    private void registerUserListener() {
        userListener = new EventListener() {
            @Override
            public void onEvent(final String topic, final String extra, final Bundle args) {
                // The listener is registered for this topic only, and only this topic triggers a
                // header redraw.
                if (topic.equals(EventBus.topicKey(LoginManager.class, "onUserValueChanged"))) {
                    refreshUserInfo();
                }
            }
        };
        EventBus.register(userListener, EventBus.topicKey(LoginManager.class, "onUserValueChanged"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, which fills this fragment's own toolbar rather
        // than the menu it is passed.
        setHasOptionsMenu(true);
        registerUserListener();
        // Must run before refreshUserInfo, which writes into the view fields assigned here.
        initViews(getView());
        refreshUserInfo();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        // ViewPager-style hosts can call this before the view exists or after it is destroyed;
        // refreshUserInfo returns early in that case.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshUserInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated, so each view lifetime holds exactly
        // one listener on the bus.
        EventBus.unregister(userListener);
    }

    private void initViews(final View view) {
        toolbar = (Toolbar) view.findViewById(R.id.tb_fragment_toolbar);
        setToolbar(toolbar);
        // Clears the title text so the toolbar shows only its menu.
        toolbar.setTitle(null);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Uses the child manager so the two pages live inside this fragment's lifecycle.
        pagerAdapter = new MinePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (SmartTabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setViewPager(viewPager);

        iconView = (ImageView) view.findViewById(R.id.img_icon);
        authBadge = (ImageView) view.findViewById(R.id.img_auth);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        idView = (TextView) view.findViewById(R.id.tv_id);
        classView = (TextView) view.findViewById(R.id.tv_class);
        ageView = (TextView) view.findViewById(R.id.tv_age);
        authButton = view.findViewById(R.id.btn_auth);
        authButton.setOnClickListener(this);
        invitationButton = view.findViewById(R.id.btn_my_invitation_code);
        invitationButton.setOnClickListener(this);
        qrButton = view.findViewById(R.id.btn_my_qr_code);
        qrButton.setOnClickListener(this);
    }

    private void refreshUserInfo() {
        // Without a view the field references are unset or stale, so nothing is drawn.
        if (getView() == null) {
            return;
        }

        User user = AccountFacade.getUser();

        // Signed-out state resets the icon, badge, name, ID and class line; ageView and authButton
        // keep what they last showed.
        if (user == null) {

            iconView.setImageResource(R.mipmap.user_icon_default);
            authBadge.setVisibility(View.GONE);
            nameView.setText("");
            idView.setText("ID:");
            classView.setText("");
        } else {
            ImageLoader.load(getContext(), user.avatar, iconView, R.mipmap.user_icon_default);
            UiUtils.setUserCertificationIcon(user, authBadge);
            nameView.setText(user.nickname);
            idView.setText("ID:" + user.id);
            // Sex code 1 selects the boy background, and any other value selects the girl
            // background.
            ageView.setBackgroundResource(user.sex == 1 ? R.mipmap.boy : R.mipmap.girl);
            int age = UserRequests.getAge(user);
            // A positive age is shown as its number, for example 17 becomes "17", while 0 or a
            // negative value shows empty text.
            ageView.setText(age > 0 ? age + "" : "");
            // The verification button is shown only while the user is not yet verified.
            authButton.setVisibility(user.isAuth() ? View.GONE : View.VISIBLE);

            // The school line is requested only for a signed-in user; the header fields above are
            // set first.
            loadSchoolInfo();
        }
    }

    private void loadSchoolInfo() {

        // When offline, no request is made and the class line keeps its previous text.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            return;
        }

        User user = AccountFacade.getUser();

        if (user == null || user.schoolId == null) {
            return;
        }

        SchoolBusiness.fetchSchoolDetail(user.schoolId, new Callback<SchoolDetailDataResponse>() {
            @Override
            public void onSuccess(SchoolDetailDataResponse dataResponse) {
                // An empty response leaves both the cache and the class line unchanged.
                if (dataResponse == null || dataResponse.school == null) {
                    return;
                }

                // The school is cached even if the fragment has been detached in the meantime;
                // only the view update is skipped.
                AccountFacade.setSchool(dataResponse.school);

                // The callback can arrive after the fragment has left its activity, so views are
                // touched only while it is added.
                if (isAdded()) {
                    User user = AccountFacade.getUser();
                    SchoolType type = SchoolType.getSchoolTypeByCode(dataResponse.school.schoolType);
                    classView.setText(UserRequests.formatSchoolWithType(user, type));
                    // Only a left drawable is set; the zeros mean no top, right or bottom
                    // drawable.
                    classView.setCompoundDrawablesWithIntrinsicBounds(SchoolIconResolver.getIconRes(dataResponse.school.schoolType), 0, 0, 0);
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                // On failure, the class line falls back to the user's location text instead of the
                // school name.
                if (isAdded()) {
                    User user = AccountFacade.getUser();
                    classView.setText(UserRequests.formatSchoolLocation(user));
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing first keeps repeated menu creation from stacking duplicate items on the
        // toolbar.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_mine);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {

            case R.id.menu_mine_setting:
                startActivity(new Intent(getContext(), MineSettingActivity.class));
                handled = true;
                break;

            default:
                // Items other than settings go to the superclass, and its result is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

            case R.id.btn_auth:
                startActivity(new Intent(getContext(), UserAuthActivity.class));
                break;

            case R.id.btn_my_invitation_code:
                // The cast requires the host activity to be an AppCompatActivity.
                MineInvitationCodeActivity.start((AppCompatActivity) getActivity());
                break;

            case R.id.btn_my_qr_code:
                // The analytics event is logged before the QR screen is opened.
                EventReporter.logEvent("EVENT_CLICK_MINE_QRCODE");
                startActivity(new Intent(v.getContext(), MineQRCodeActivity.class));
                break;
        }
    }

    /**
     * Supplies exactly two pages; getCount, getItem and getPageTitle must agree on position 0
     * versus the rest.
     */
    private class MinePagerAdapter extends FragmentPagerAdapter {

        public MinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // A missing uid is passed as 0. FragmentPagerAdapter reuses a page once it is created,
            // so the id is read only when a page is first instantiated.
            Long userId = AccountFacade.getUid();

            // Position 0 is the introduction page; any other position yields the story page.
            if (position == 0) {
                return IntroductionFragment.newInstance(userId != null ? userId : 0);
            } else {
                return StoryFragment.newInstance(userId != null ? userId : 0);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getResources().getString(R.string.self_introduction);
            } else {
                return getResources().getString(R.string.danjuan_story);
            }
        }
    }
}
