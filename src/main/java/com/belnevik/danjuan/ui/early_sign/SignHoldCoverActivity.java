/*
 * Lets the user write a short text and submit it with a cover image whose upload starts as soon as
 * the screen opens. newIntent stores the image path under the extra that onCreate reads, and
 * startUpload sends the file through CloudUploader while the user types. submit finishes at once
 * with the uploaded URL or with no cover, or it waits behind a loading dialog. The uploading flag
 * links the button to the listener: completion finishes the screen only after submit has set it.
 */
package com.belnevik.danjuan.ui.early_sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.sign.EarlySignApi;
import com.belnevik.danjuan.core.cloud.CloudUploader;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.dialog.LoadingDialog;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.ProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;
import com.yy.yycloud.bs2.transfer.Transfer;

import java.io.File;

public class SignHoldCoverActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener {

    private String coverPath;
    private CloudUploader uploader;
    private boolean uploading;

    private EditText inputEdit;
    private LoadingDialog waitDialog;

    public static Intent newIntent(Context context, String coverPath) {
        Intent intent = new Intent(context, SignHoldCoverActivity.class);
        intent.putExtra("cover_file", coverPath);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coverPath = getIntent().getStringExtra("cover_file");
        setContentView(R.layout.activity_sign_hold_cover);
        initViews();
        startUpload();
    }

    private void initViews() {
        setTitle(R.string.early_sign_hold_cover_title);
        showBackButton();
        inputEdit = (EditText) findViewById(R.id.edt_input);
        // The standard length filter returns null when input fits, so any non-null result means
        // input was cut or dropped and the limit toast is shown.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) {
                    ToastUtils.showText(SignHoldCoverActivity.this, String.format("已达字数上限%d字", 50));
                }
                return result;
            }
        }});

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes Done or Enter, so the keyboard never submits; submission
                // happens only through the button.
                if (EditorInfo.IME_ACTION_DONE == actionId ||
                        ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    private void startUpload() {
        File coverFile = new File(coverPath);
        // An empty or absent file creates no uploader, which later makes submit send the text
        // without a cover.
        if (coverFile != null && coverFile.length() > 0 && coverFile.exists()) {
            uploader = new CloudUploader();
            uploader.uploadImage(coverFile, new ProgressListener() {
                @Override
                public void progressChanged(ProgressEvent progressEvent) {
                    // Completion is ignored until submit sets uploading; before that, submit
                    // itself sees the Completed state and uses the URL.
                    synchronized (SignHoldCoverActivity.this) {
                        if (ProgressEventType.TRANSFER_COMPLETED_EVENT == progressEvent.getEventType() && uploading) {
                            finishWithCover(uploader.getUrl());
                        } else if (ProgressEventType.TRANSFER_FAILED_EVENT == progressEvent.getEventType() && uploading) {
                            finishWithCover(null);
                        }
                    }
                }

                @Override
                public void onPersistableTransfer(PersistableTransfer persistableTransfer) {

                }
            });
        }
    }

    private void submit() {
        // The text is trimmed before the 5-character minimum is checked, so "  abc  " counts as 3
        // and is rejected.
        if (inputEdit.getText().toString().trim().length() < 5) {
            ToastUtils.showText(this, "最少输入5个字");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
            return;
        }
        // With no uploader or transfer, or with any state other than Completed or InProgress, the
        // text is submitted without a cover.
        synchronized (this) {
            if (uploader == null || uploader.getUpload() == null) {
                finishWithCover(null);
            } else if (uploader.getUpload().getState() == Transfer.TransferState.Completed) {
                finishWithCover(uploader.getUrl());
            } else if (uploader.getUpload().getState() == Transfer.TransferState.InProgress) {
                // Leaves finishing to the listener; the dialog stays until finishWithCover dismisses
                // it.
                showWaitDialog();
                uploading = true;
            } else {
                finishWithCover(null);
            }
        }
    }

    private void finishWithCover(String coverUrl) {
        EarlySignApi.holdSignCover(coverUrl, inputEdit.getText().toString().trim(), null );
        if (waitDialog != null)
            waitDialog.dismiss();
        finish();
    }

    private void showWaitDialog() {
        // The dialog is built once and reused on later calls.
        if (waitDialog == null) {
            waitDialog = DialogFactory.createLoadingDialog("封面图片上传中...");
        }
        waitDialog.show(getSupportFragmentManager(), "waitDialog");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            submit();
        }
    }
}
