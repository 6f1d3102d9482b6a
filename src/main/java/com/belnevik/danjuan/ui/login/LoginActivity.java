/*
 * Shows three login buttons and starts a login of the chosen type through LoginManager, with a
 * waiting dialog meanwhile. The result does not come back from the call but as EventBus topics. A
 * listener registered in onCreate and removed in onDestroy turns those topics into navigation or
 * toasts. On success it opens MainActivity, passing on any data URI the activity was launched
 * with, and finishes. An optional "message" extra is shown once as a dialog when the views are set
 * up.
 */
package com.belnevik.danjuan.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.platform.sdk.WeiboSdkProvider;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.model.enumtype.LoginType;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.dialog.LoadingDialog;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private LoadingDialog waitingDialog;// 等待认证对话框
    private EventListener loginReceiver;// 应用内登录事件监听器
    /**
     * Optional text from the launching intent; when it is not blank, initViews shows it in a
     * dialog.
     */
    private String message;
    /**
     * Data URI of the launching intent, passed on to MainActivity after a successful login.
     */
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else and removed in onDestroy, so login events are handled
        // only while this activity exists.
        registerLoginReceiver();
        Intent intent = getIntent();
        message = intent.getStringExtra("message");
        uri = intent.getData();
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    protected void onDestroy() {
        uri = null;
        unregisterLoginReceiver();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 11101 go only to LoginManager; every other result goes to the
        // base class and then to the Weibo SDK provider.
        if (requestCode == 11101) {
            LoginManager.getInstance().onActivityResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            WeiboSdkProvider.getInstance(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    // 注册应用内登录监听器
    private void registerLoginReceiver() {
        // Every branch first dismisses the waiting dialog, because login shows it for each
        // attempt.
        loginReceiver = new EventListener() {
            @Override
            public void onEvent(String topic, String source, Bundle args) {
                if (topic.equals(EventBus.topicKey(LoginManager.class, "onLoginSuccess"))) {
                    // 登录成功
                    // 关闭等待认证对话框
                    if (waitingDialog != null) {
                        waitingDialog.dismiss();
                    }
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // With no launch URI, MainActivity starts without data.
                    if (uri != null) {
                        intent.setData(uri);
                    }
                    startActivity(intent);
                    finish();
                } else if (topic.equals(EventBus.topicKey(LoginManager.class, "onLoginFailureNotFindUser"))) {
                    // 用户登录失败，转到注册界面
                    // 关闭等待认证对话框
                    if (waitingDialog != null) {
                        waitingDialog.dismiss();
                    }
                    // This activity stays open under the registration screen, unlike the success
                    // branch.
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class).setData(uri));
                } else if (topic.equals(EventBus.topicKey(LoginManager.class, "onLoginFailure"))) {
                    // 关闭等待认证对话框
                    if (waitingDialog != null) {
                        waitingDialog.dismiss();
                    }
                    // Falls back to the default failure text when the event has no args or a blank
                    // message.
                    String text = null;
                    if (args != null) {
                        text = args.getString("onLoginFailureMessage", "");
                    }
                    if (StringUtil.isBlank(text)) {
                        text = "登录失败";
                    }
                    ToastUtils.showText(LoginActivity.this, text);
                } else if (topic.equals(EventBus.topicKey(LoginManager.class, "onLoginCancel"))) {
                    // 用户取消
                    // 关闭等待认证对话框
                    if (waitingDialog != null) {
                        waitingDialog.dismiss();
                    }
                    ToastUtils.showText(LoginActivity.this, "取消登录");
                }

            }
        };
        // Subscribes only to the four LoginManager topics handled above.
        EventBus.register(loginReceiver,
                EventBus.topicKey(LoginManager.class, "onLoginSuccess"),
                EventBus.topicKey(LoginManager.class, "onLoginFailureNotFindUser"),
                EventBus.topicKey(LoginManager.class, "onLoginFailure"),
                EventBus.topicKey(LoginManager.class, "onLoginCancel"));
    }

    // 反注册应用内登录监听器
    public void unregisterLoginReceiver() {
        EventBus.unregister(loginReceiver);
    }

    private void initViews() {
        findViewById(R.id.btn_login_qq).setOnClickListener(this);
        findViewById(R.id.btn_login_wechat).setOnClickListener(this);
        findViewById(R.id.btn_login_weibo).setOnClickListener(this);
        if (!StringUtil.isBlank(message)) {
            DialogFactory.createInformationDialog(message).show(getSupportFragmentManager(), "classAlert");
        }
    }

    private void login(LoginType loginType) {
        // The dismiss listener clears the field, so after a dismissal the next login builds a new
        // dialog.
        if (waitingDialog == null) {
            waitingDialog = new LoadingDialog();
            waitingDialog.setMessage("登录中...");
            waitingDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    waitingDialog = null;
                }
            });
        }
        // 登录中等待对话框
        try {
            waitingDialog.dismiss();
            // These checks keep the dialog from being shown while it is already attached, visible
            // or being removed. Any exception here is printed, and the login call below still
            // runs.
            if (!waitingDialog.isAdded() && !waitingDialog.isVisible() && !waitingDialog.isRemoving()) {
                waitingDialog.show(getSupportFragmentManager(), "waitingDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The outcome comes later through the events handled by loginReceiver.
        LoginManager.getInstance().login(this, loginType);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.btn_login_qq: {
                login(LoginType.QQ);
            }
            break;
            case R.id.btn_login_wechat: {
                login(LoginType.WECHAT);
            }
            break;
            case R.id.btn_login_weibo: {
                login(LoginType.WEIBO);
            }
            break;
        }
    }
}
