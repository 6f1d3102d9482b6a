/*
 * Shows the campus verification status and starts verification. onCreate first leaves with a toast
 * when the user's school is unset or temporary, the user is already verified, or there is no
 * network. Otherwise checkAuthStatus asks the server and picks one of four panels through
 * showState. The panel number also decides the back button, the loading animation and whether the
 * finish menu appears. The two buttons open the classmate or student-card flows for a result, and
 * a successful return switches to the submitted panel with the submit time.
 */
package com.belnevik.danjuan.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.user.UserAuthCheckDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.SchoolStatus;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.widget.state.ErrorView;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.MultiViewSwitcher;

/**
 * 校园认证
 *
 */
public class UserAuthActivity extends BaseAppbarTitleCenterActivity implements
        View.OnClickListener {

    private MultiViewSwitcher viewSwitcher;

    private LoadingStateView loadingView;

    private ErrorView errorView;

    private Button classmateButton;

    private Button studentCardButton;

    private TextView submitTimeText;

    private TextView submitTipsText;

    /**
     * Mirrors the panel index last passed to showState; onCreateOptionsMenu reads it and shows the
     * finish item only for the submitted panel (1).
     */
    private int authState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The early exits apply only when getUser returns a user; with null all four checks are
        // skipped and the layout loads as usual.
        User user = AccountFacade.getUser();
        if(user != null) {
            SchoolStatus status = SchoolStatus.getSchoolStatus(user.schoolId);
            if (status == SchoolStatus.NULL) {
                ToastUtils.showText(AppContextHolder.getContext(), getResources().getString(R.string.mine_auth_school_is_null));
                // finish followed by return skips setContentView and initViews, so none of the
                // view fields are set on these paths.
                finish();
                return;
            } else if (status == SchoolStatus.TEMPORARY) {
                ToastUtils.showResourceText(AppContextHolder.getContext(), R.string.mine_auth_school_not_audit);
                finish();
                return;
            }

            if (user != null && user.isAuth()) {
                ToastUtils.showResourceText(AppContextHolder.getContext(), R.string.mine_is_auth_hint);
                finish();
                return;
            }

            if(!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtils.showResourceText(AppContextHolder.getContext(), R.string.hint_network_no_connection);
                finish();
                return;
            }
        }

        // The layout must be set before initViews looks up views, and initViews must run before
        // checkAuthStatus, which calls showState on those views.
        setContentView(R.layout.activity_user_auth);
        initViews();
        checkAuthStatus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu in showState, so the menu follows the
        // current panel; returning false shows no menu.
        if (authState == 1) {
            getMenuInflater().inflate(R.menu.menu_finish, menu);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.finish:
                // The finish item only closes the screen; nothing is submitted from here.
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    private void initViews() {
        setTitle("校园认证");
        viewSwitcher = (MultiViewSwitcher) findViewById(R.id.content_switcher);
        loadingView = (LoadingStateView) findViewById(R.id.view_loading);
        errorView = (ErrorView) findViewById(R.id.view_error);

        errorView.setErrorButtonVisible(false);
        errorView.setErrorHint(getResources().getString(R.string.user_auth_check_error_hint));

        classmateButton = (Button) findViewById(R.id.btn_auth_classmate);
        classmateButton.setOnClickListener(this);
        studentCardButton = (Button) findViewById(R.id.btn_auth_student_card);
        studentCardButton.setOnClickListener(this);

        submitTimeText = (TextView) findViewById(R.id.tv_submit_time);

        submitTipsText = (TextView) findViewById(R.id.tv_submit_tips);
        submitTipsText.setText(Html.fromHtml(getResources().getString(R.string.user_auth_submit_tips)));

        showState(2);
    }

    // 0: 选择认证方式  1: 已提交  2: 加载中  3: 加载失败
    private void showState(int state) {
        // The index must follow the child order of the layout's switcher: 0 choose method, 1
        // submitted, 2 loading, 3 error. State 1 is the only one that hides the back button and
        // the only one with the finish item.
        viewSwitcher.setDisplayedChild(state);
        authState = state;
        invalidateOptionsMenu();

        switch (state) {
            case 0:
                showBackButton();
                loadingView.stopAnimating();
                break;
            case 1:
                hideBackButton();
                loadingView.stopAnimating();
                break;
            case 2:
                showBackButton();
                loadingView.startAnimating();
                break;
            case 3:
                showBackButton();
                loadingView.stopAnimating();
                break;
        }
    }

    private void checkAuthStatus() {
        showState(2);

        UserRequests.checkAuth(new Callback<UserAuthCheckDataResponse>() {
            @Override
            public void onSuccess(UserAuthCheckDataResponse response) {
                // A null response changes nothing, so the loading panel keeps animating.
                if (response != null) {
                    if (response.isAuthed) {
                        ToastUtils.showResourceText(AppContextHolder.getContext(), R.string.mine_is_auth_hint);
                        UserAuthActivity.this.finish();
                    } else {
                        // When verification is not allowed, the submitted panel is shown with the
                        // response's createTime as the submit time.
                        if (response.canAuth) {
                            showState(0);
                        } else {
                            showSubmitTime(response.createTime);
                            showState(1);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Any error code leads to the error panel; its button was hidden in initViews.
                showState(3);
            }
        });
    }

    private void showSubmitTime(Long submitTime) {
        // A null, zero or negative time hides the label instead of formatting it. For example, a
        // child result without data gives 0, and the line stays hidden.
        if (submitTime != null && submitTime > 0) {
            submitTimeText.setText("提交时间: " + DateUtils.formatWith(submitTime, DateUtils.formatChineseDateTimeFull));
            submitTimeText.setVisibility(View.VISIBLE);
        } else {
            submitTimeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_auth_classmate:
                EventReporter.logEvent("EVENT_CLICK_MINE_SCHOOL_AUTH_SUPPORT");
                intent = new Intent(UserAuthActivity.this, UserAuthClassmateActivity.class);
                // Request codes 0 and 1 tag the two flows, and onActivityResult handles both the
                // same way.
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_auth_student_card:
                EventReporter.logEvent("EVENT_CLICK_MINE_SCHOOL_AUTH_VIDEO");
                intent = new Intent(UserAuthActivity.this, UserAuthStudentCardActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and any other request code leave the current panel unchanged.
        if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1)) {
            Long submitTime = 0L;
            if (data != null) {
                // The default 0 also covers a missing extra, which showSubmitTime treats as no
                // time.
                submitTime = data.getLongExtra("submitTime", 0);
            }

            showSubmitTime(submitTime);
            showState(1);
        }
    }
}
