/*
 * Asks the user to type the requester's real name and checks it locally against the real name
 * carried in the SystemMessage. Only when it matches and a network is available does it return
 * RESULT_OK to the caller, which then sends the approval. No request is made from this screen.
 */
package com.belnevik.danjuan.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.db.entity.SystemMessage;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;

/**
 * 用于在协助认证的时候输入对方的真实姓名
 */
public class AssistAuthRealNameActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener{

    private EditText nameInput;
    private SystemMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assist_auth_real_name);

        // Same extra key as the builder below and as the caller. The views set up next dereference
        // message.
        message = (SystemMessage) getIntent().getSerializableExtra("authMessage");

        setupViews();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                verifyRealName();
                break;
            default:
                break;
        }
    }

    private void setupViews() {
        setTitle("填写真实姓名");
        showBackButton();


        // nameInput is assigned before the OK button gets its listener, so verifyRealName never
        // sees it unset.
        nameInput = (EditText) findViewById(R.id.edt_real_name);

        // 设置头像和名字，以及提示语
        ImageView icon = (ImageView) findViewById(R.id.img_icon);
        ImageLoader.load(this,
            message.getAvatar(), icon, R.mipmap.user_icon_default);

        TextView nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setText(message.getNikename());

        TextView tvHint = (TextView) findViewById(R.id.tv_real_name_hint);
        tvHint.setText(String.format(getResources().getString(R.string.auth_assist_real_name_hint), message.getNikename()));

        findViewById(R.id.btn_ok).setOnClickListener(this);

    }

    /**
     * 认证真实姓名
     */
    private void verifyRealName(){
        String newValue = nameInput.getText().toString();
        // Checks run in order: blank input, then name mismatch, then network. The first failing
        // check shows its toast and ends the method.
        if (StringUtil.isBlank(newValue)) {
            ToastUtils.showText(AssistAuthRealNameActivity.this, "请填写真实姓名");
        } else if (!newValue.equals(message.getRealName())) {
            ToastUtils.showText(AssistAuthRealNameActivity.this, "真实姓名错误");
        } else if(!NetworkUtil.isNetworkAvailable(AssistAuthRealNameActivity.this)) {
            ToastUtils.showResourceText(AssistAuthRealNameActivity.this, R.string.hint_network_no_connection);

        } else {
            // No data Intent is returned. The caller only looks at the request and result codes.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Builds the launch Intent with the SystemMessage under "authMessage", the key onCreate reads.
     */
    public static class AssistAuthRealNameIntentBuilder {
        private Intent intent;

        public AssistAuthRealNameIntentBuilder(Context context) {
            intent = new Intent(context, AssistAuthRealNameActivity.class);
        }

        public AssistAuthRealNameIntentBuilder withMessage(SystemMessage message) {
            intent.putExtra("authMessage", message);
            return this;
        }

        public Intent build() {return intent; }
    }

}
