/*
 * Shows the add-friend menu and routes each button tap through onClick, which reports an analytics
 * event and then opens the matching screen. The schoolmate entry depends on the signed-in user's
 * school status. A missing or unverified school only shows an information dialog, and only a
 * verified school opens the schoolmate list.
 */
package com.belnevik.danjuan.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.model.enumtype.SchoolStatus;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.qrcode.QRCodeScannerActivity;

/*
*添加好友
* **/
public class AddFriendActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_friend);
        showBackButton();
        setTitle(R.string.add_friend_title);

        // Listeners are bound after setContentView because findViewById needs the inflated layout.
        bindClickListeners();
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        findViewById(R.id.btn_scan_code).setOnClickListener(this);
        findViewById(R.id.btn_id_nickname).setOnClickListener(this);
        findViewById(R.id.btn_schoolmate).setOnClickListener(this);
        findViewById(R.id.btn_nearby).setOnClickListener(this);
        findViewById(R.id.btn_mcbox).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent variable is shared by all branches, and each branch assigns it before
        // starting the activity.
        Intent intent;
        switch(v.getId()) {
            case R.id.btn_scan_code:
                // Each branch logs its event before doing anything else. For the schoolmate button
                // the event is reported even when only a dialog follows or nothing happens.
                EventReporter.logEvent("EVENT_CLICK_COMMON_QRCODE");

                // 二维码扫码
                intent = new Intent(this, QRCodeScannerActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_id_nickname: // ID/昵称搜索
                EventReporter.logEvent("EVENT_CLICK_COMMON_SEARCH_ADD");
                intent = new Intent(AddFriendActivity.this, SearchUserActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_schoolmate:
                EventReporter.logEvent("EVENT_CLICK_COMMON_CLASSMATE_LIST_ADD");
                // 同校同学
                if (AccountFacade.getUser() != null) {
                    // The user's schoolId is mapped to a SchoolStatus, and the three cases below
                    // decide between a hint dialog and the schoolmate list.
                    SchoolStatus status = SchoolStatus.getSchoolStatus(AccountFacade.getUser().schoolId);
                    switch (status) {
                        case NULL: // 无学校
                            DialogFactory.createInformationDialog(getResources().getString(R.string.schoolmate_tips_school_is_null))
                                .show(getSupportFragmentManager(), "dlg");
                            break;
                        case TEMPORARY: // 已填写学校，未验证为同校
                            DialogFactory.createInformationDialog(getResources().getString(R.string.schoolmate_tips_school_not_audit))
                                .show(getSupportFragmentManager(), "dlg");
                            break;
                        case OFFICIAL: // 已验证为同校
                            // Only the verified status reaches SchoolmateActivity.
                            intent = new Intent(this, SchoolmateActivity.class);
                            startActivity(intent);
                            break;
                    }
                }
                break;
            case R.id.btn_nearby: // 周边人
                EventReporter.logEvent("EVENT_CLICK_COMMON_NEARBY_PERSON");
                intent = new Intent(this, NearbyUserActivity.class);
                startActivity(intent);
                break;
        }
    }
}
