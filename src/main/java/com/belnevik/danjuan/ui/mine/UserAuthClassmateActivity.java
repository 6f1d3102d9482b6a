/*
 * Lets the user ask for verification by naming classmates. It loads same-class users from the
 * server, groups them by letter into a FriendGroupAdapter, and on submit sends the typed real name
 * with the ids of the selected users. A missing name, fewer than two selections or no network stop
 * the submit with a toast. A loading dialog covers the request, and a successful reply ends the
 * activity with RESULT_OK and the server timestamp as the submitTime extra.
 */
package com.belnevik.danjuan.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.user.UserSearchDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.FriendRelationManager;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.SchoolmateType;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.LoadingDialog;
import com.belnevik.danjuan.ui.friend.adapter.FriendGroupAdapter;
import com.belnevik.danjuan.ui.widget.state.ErrorView;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 同班同学认证
 *
 */
public class UserAuthClassmateActivity extends BaseAppbarTitleCenterActivity {

    private EditText realNameInput;

    private ExpandableListView classmateList;

    private FriendGroupAdapter classmateAdapter;

    private ErrorView errorView;

    /**
     * Set by submitAuth before a submission; the dismiss listener resets it to null so the next
     * submit builds a fresh dialog.
     */
    private LoadingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_auth_classmate);
        initViews();
        loadClassmates();
    }

    private void loadClassmates() {
        // Offline, the list is replaced by the error view; tapping that view calls this method
        // again, so the user can retry after reconnecting.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            classmateList.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorHint(R.string.hint_network_no_connection);
            return;
        }

        UserRequests.searchUsers("", 1, 999, true, SchoolmateType.SAMECLASS, new Callback<UserSearchDataResponse>() {
            @Override
            public void onSuccess(UserSearchDataResponse response) {
                if (response != null) {
                    // Each user is wrapped as a UserRelation from the current uid with status
                    // NONE, the type the grouped adapter takes. groupByLetter then splits them
                    // into the letter groups set on the adapter.
                    if (response.items.size() > 0) {
                        List<UserRelation> relations = new ArrayList<UserRelation>();
                        Long uid = AccountFacade.getUid();
                        for (User user : response.items) {
                            relations.add(FriendRelationManager.buildRelation(uid, user, UserRelationStatusType.NONE));
                        }

                        ArrayList<UserRelationCache.RelationGroup> groups = UserRelationCache.RelationGroup.groupByLetter(relations);
                        classmateAdapter.setGroups(groups);
                        // Groups are expanded after setGroups so every classmate is listed without
                        // tapping a header; the group indicator was removed in initViews.
                        expandAllGroups();
                        classmateList.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                    } else {
                        classmateList.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setErrorHint("没有已认证的同班同学，请通过学生证件认证");
                    }
                } else {
                    classmateList.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setErrorHint("获取同班同学失败");
                }
            }

            @Override
            public void onError(int code, String msg) {
                classmateList.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setErrorHint("获取同班同学失败");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.submit:
                submitAuth();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void submitAuth() {
        String realName = realNameInput.getText().toString();
        // The checks run in order: name, selection count, network. The first failure shows its
        // toast and returns without sending.
        if (StringUtil.isBlank(realName)) {
            ToastUtils.showText(this, "请填写真实姓名");
            return;
        }

        List<UserRelation> friends = classmateAdapter.getSelected();
        // At least two selections are required; for example, a single ticked classmate gives the
        // toast and nothing is sent.
        if (friends == null || friends.size() < 2) {
            ToastUtils.showText(this, "至少选择两位已认证的同班同学");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
            return;
        }

        ArrayList<Long> classmateIds = new ArrayList<Long>();
        for (UserRelation friend : friends) {
            classmateIds.add(friend.getUserId());
        }

        // A dialog still held from an earlier submit is reused; otherwise a new one is built with
        // its reset listener.
        if (waitingDialog == null) {
            waitingDialog = new LoadingDialog();
            waitingDialog.setMessage("正在提交，请稍候");
            waitingDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    waitingDialog = null;
                }
            });
        }
        waitingDialog.show(getSupportFragmentManager(), "waitingDialog");

        UserRequests.authByClassmates(realName, classmateIds, new Callback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse response) {
                // The dialog is dismissed on both outcomes before anything else is done.
                waitingDialog.dismiss();

                Intent intent = new Intent();
                if (response != null) {
                    // timestamp becomes the submitTime extra that UserAuthActivity reads. With a
                    // null response the extra is left out, so the caller falls back to 0 and hides
                    // the time.
                    intent.putExtra("submitTime", response.timestamp);
                }
                UserAuthClassmateActivity.this.setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                waitingDialog.dismiss();

                // The server message is shown as is and the screen stays open, with the name and
                // selection kept for another try.
                ToastUtils.showText(UserAuthClassmateActivity.this, msg);
            }
        });
    }

    private void initViews() {
        setTitle("同班同学认证");
        showBackButton();

        realNameInput = (EditText) findViewById(R.id.edt_real_name);
        classmateList = (ExpandableListView) findViewById(R.id.lv_classmate);
        // submitAuth later reads the ticked rows back from this adapter through getSelected.
        classmateAdapter = new FriendGroupAdapter(this, true);
        classmateList.setAdapter(classmateAdapter);
        classmateList.setGroupIndicator(null);

        errorView = (ErrorView) findViewById(R.id.view_error);
        // loadClassmates replaces this hint on every failure. Because the button is hidden, the
        // click listener on the whole view serves as the retry.
        errorView.setErrorHint("点击重试");
        errorView.setErrorButtonVisible(false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadClassmates();
            }
        });
    }

    private void expandAllGroups() {
        // getGroupCount is read on each pass, and expanding every index opens all letter groups.
        for (int i = 0; i < classmateAdapter.getGroupCount(); i++) {
            classmateList.expandGroup(i);
        }
    }

}
