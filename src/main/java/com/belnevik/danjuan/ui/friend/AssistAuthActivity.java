/*
 * Lets the user approve or reject another user's identity check, described by the SystemMessage
 * passed under the "authMessage" extra. Approval goes through AssistAuthRealNameActivity: a
 * RESULT_OK for request code 100 calls submitAudit(true). Rejection goes through a confirm dialog
 * whose positive button calls submitAudit(false). submitAudit shows a loading dialog, sends the
 * decision with the message's id and rid, and then either finishes the screen or shows an error
 * toast.
 */
package com.belnevik.danjuan.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.db.entity.SystemMessage;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.BaseDialog.OnDialogClickListener;
import com.belnevik.danjuan.ui.dialog.BaseDialog.OnDismissListener;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.dialog.LoadingDialog;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;

/**
 * 协助认证
 */
public class AssistAuthActivity extends BaseAppbarTitleCenterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_assist_auth);

        // message must be read before setupViews, which dereferences it immediately. If the extra
        // is absent it is null and setup fails on its first use.
        message = (SystemMessage) getIntent().getSerializableExtra("authMessage");

        setupViews();
    }

    private void setupViews() {
        setTitle("协助认证");
        showBackButton();

        // 设置头像和名字，以及提示语
        ImageView icon = (ImageView) findViewById(R.id.img_icon);
        ImageLoader.load(this,
            message.getAvatar(), icon, R.mipmap.user_icon_default);

        TextView nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setText(message.getNikename());

        // The resource string is a format pattern whose placeholder is filled with the requester's
        // nickname.
        String hintText = String.format(getResources().getString(R.string.auth_assist_pass_confirm), message.getNikename());
        TextView pass_hint = (TextView) findViewById(R.id.tv_hint);
        pass_hint.setText(hintText);

        findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new AssistAuthRealNameActivity.AssistAuthRealNameIntentBuilder(AssistAuthActivity.this)
                    .withMessage(message)
                    .build();
                // Request code 100 must match the check in onActivityResult, or the approval would
                // never be submitted.
                startActivityForResult(intent, 100);
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory.createConfirm(String.format(getResources().getString(R.string.auth_assist_reject_confirm), message.getNikename()),
                    new OnDialogClickListener() {
                        @Override
                        public void onButtonClick(BaseDialog dialog, int which) {
                            // Only the positive button submits a rejection. Any other button does
                            // nothing here.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                submitAudit(false);
                            }
                        }
                    }).show(getSupportFragmentManager(), "ConfirmDialog");
            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Leaving the real-name screen without confirming gives a result other than RESULT_OK, so
        // nothing is sent.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            submitAudit(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private LoadingDialog waitDialog;
    private SystemMessage message;
    /**
     * 提交审核结果
     */
    private void submitAudit(final boolean pass) {
        // A new loading dialog is created for each submission and kept in waitDialog so the
        // request callbacks can close it.
        waitDialog = LoadingDialog.newInstance(getResources().getString(R.string.auth_assist_sending));
        waitDialog.show(getSupportFragmentManager(), "WaitDialog");
        waitDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(BaseDialog dialog) {
                // Clearing the field when the dialog is dismissed makes the callbacks below skip
                // dismissing an already closed dialog.
                waitDialog = null;
            }
        });
        // pass carries the decision: true after the real name was confirmed, false after the
        // rejection was confirmed.
        UserRequests.reviewAuth(message.getId(),
            message.getRid(),
            pass,
            new Callback<DataResponse>() {
                @Override
                public void onSuccess(DataResponse body) {
                    if (waitDialog != null) waitDialog.dismiss();

                    String resultHint = pass ? "协助认证成功" : "已拒绝为其认证";
                    ToastUtils.showText(AssistAuthActivity.this, resultHint);
                    // The screen closes only on success. After an error it stays open, so the user
                    // can try again.
                    AssistAuthActivity.this.finish();
                }

                @Override
                public void onError(int code, String msg) {
                    if (waitDialog != null) waitDialog.dismiss();
                    // A server message is shown when it is non-blank. Otherwise a generic failure
                    // text is used.
                    if (!StringUtil.isBlank(msg)) {
                        ToastUtils.showText(AssistAuthActivity.this, msg);
                    } else {
                        ToastUtils.showText(AssistAuthActivity.this, "协助认证失败");
                    }
                }
            });
    }

    /**
     * Pairs the target class with the "authMessage" key that onCreate reads, so callers cannot
     * mismatch the extra name.
     */
    public static class AssistAuthIntentBuilder {
        private Intent intent;

        public AssistAuthIntentBuilder(Context context) {
            intent = new Intent(context, AssistAuthActivity.class);
        }

        public AssistAuthIntentBuilder withMessage(SystemMessage message) {
            intent.putExtra("authMessage", message);
            return this;
        }

        public Intent build() {return intent; }
    }
}
