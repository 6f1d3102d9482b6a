/*
 * A portrait screen that hosts a CodeScanner on its SurfaceView, beeps on each decode, and treats
 * the first decoded value as a user QR code. Values that are blank or lack "/u/" show an
 * invalid-code dialog, and scanning resumes when it is dismissed. Other values keep scanning
 * stopped, show a loading dialog and send a QRCodeUserInfoRequest. On success with user info the
 * screen opens PersonDetailActivity and finishes; on error it shows the message and resumes
 * scanning. The beep MediaPlayer is prepared once in onCreate and released in onDestroy.
 */
package com.belnevik.danjuan.ui.qrcode;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.common.QRCodeUserInfoRequest;
import com.belnevik.danjuan.api.response.common.QRCodeUserInfoDataResponse;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.dialog.InformationDialog;
import com.belnevik.danjuan.ui.dialog.LoadingDialog;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;

import java.io.IOException;
import java.util.List;

public class QRCodeScannerActivity extends BaseAppbarTitleCenterActivity implements CodeScanner.ScanResultListener {
    private SurfaceView previewView;
    private MediaPlayer beepPlayer;
    private CodeScanner scanner;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scanner);
        // Portrait matches the 90-degree display rotation that CodeScanner applies to the preview.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        previewView = (SurfaceView) findViewById(R.id.surfaceView);
        // Construction only registers the surface callback; the camera opens later, when the
        // surface is created.
        scanner = new CodeScanner(previewView);
        scanner.setResultListener(this);
        setTitle(R.string.scan_qr_code);
        getToolBar().setBackgroundResource(R.color.translucent_80);
        showBackButton(R.drawable.back_white);

        prepareBeep();
    }

    @Override
    protected int getAppBarResId() {
        return R.layout.appbar_qr_code_scan;
    }

    @Override
    protected void onDestroy() {
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCodesScanned(List<String> codes) {
        // Only the first decoded value is used; any others from the same frame are ignored.
        if (codes != null && codes.size() > 0) {
            // The beep plays before validation, so invalid codes beep too.
            playBeep();
            handleScanResult(codes.get(0));
        }
    }

    private void prepareBeep() {
        if (beepPlayer == null) {
            // While this activity is in front, the volume keys adjust the music stream that the
            // beep uses.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);//音量
            beepPlayer = new MediaPlayer();
            //设置声音只与多媒体音量关联（不与闹铃和通知关联）
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Rewinds after each play so the next start plays the sound from the
                    // beginning.
                    beepPlayer.seekTo(0);
                }
            });
            AssetFileDescriptor fd = getResources().openRawResourceFd(R.raw.beep);

            try {
                // Offset and length are needed because the raw resource sits inside a larger file;
                // the descriptor can be closed once the data source is set.
                beepPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                beepPlayer.prepare();
            } catch (IOException e) {
                // A failed load leaves beepPlayer null, so playBeep silently skips.
                beepPlayer = null;
            }
        }
    }

    private void playBeep() {
        if (beepPlayer != null) {
            beepPlayer.start();
        }
    }

    private void handleScanResult(String value) {
        // A value passes only if it is non-blank and contains "/u/".
        if (StringUtil.isBlank(value) || value.contains("/u/") == false) {
            InformationDialog dialog = DialogFactory.createInformationDialog(getResources().getString(R.string.qr_code_invalid));
            dialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    // CodeScanner has already stopped scanning after the decode, so scanning
                    // restarts only once the user dismisses the dialog.
                    scanner.startScanning();
                }
            });

            dialog.show(getSupportFragmentManager(), "dlg");
            return;
        }

        // Scanning is already off after the decode; this keeps it off while the request is in
        // flight.
        scanner.stopScanning();
        fetchUserInfo(value);
    }

    private void fetchUserInfo(String value) {
        // Dismisses any earlier loading dialog so only one is shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogFactory.createLoadingDialog(getResources().getString(R.string.loading));
        loadingDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss(BaseDialog dialog) {
                // Clearing the field makes the later null checks in both callbacks skip an
                // already-dismissed dialog.
                loadingDialog = null;
            }
        });
        loadingDialog.show(getSupportFragmentManager(), "waitDialog");

        QRCodeUserInfoRequest request = new QRCodeUserInfoRequest(value);
        request.setCallback(new ApiCallback<QRCodeUserInfoDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<QRCodeUserInfoDataResponse> request, QRCodeUserInfoDataResponse response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // With no user info, the screen stays open and scanning stays stopped.
                if (response == null || response.userInfo == null) {
                    return;
                }

                // Starts the detail screen with request code 999 in a new task, then finishes this
                // screen, so no result comes back to it.
                new PersonDetailActivity.IntentBuilder(AppContextHolder.getContext())
                        .setUser(response.userInfo)
                        .startForResultWithFlags(QRCodeScannerActivity.this, 999, Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // On failure scanning is restarted so another code can be tried.
                ToastUtils.showText(AppContextHolder.getContext(), errorMessage);
                scanner.startScanning();
            }
        });
        request.executeAsync();
    }
}
