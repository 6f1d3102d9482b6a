/*
 * Runs a still-photo capture screen: a CameraPreviewController drives the preview on the
 * SurfaceView, and each successful shot appends a file path to capturedPhotos. refreshThumbnail
 * keeps the OK button, the thumbnail and the count badge in step with that list. The image
 * browser, opened from the thumbnail, can shrink the list through onActivityResult. The optional
 * maxNumber extra, set through PhotoCaptureIntentBuilder, caps how many shots takePhoto allows,
 * and OK returns the list under "photo_list" with RESULT_OK.
 */
package com.belnevik.danjuan.ui.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.ui.base.BaseGestureActivity;
import com.belnevik.danjuan.ui.capture.widget.CameraPreviewController;
import com.belnevik.danjuan.ui.image.ImageBrowserActivity;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;

import java.util.ArrayList;

public class PhotoCaptureActivity extends BaseGestureActivity implements View.OnClickListener {


    private SurfaceView surfaceView;
    private ImageView captureButton;
    /**
     * 完成按钮
     */
    private View okButton;

    /**
     * Shows the newest captured photo; it stays hidden while the list is empty, and tapping it
     * opens the browser.
     */
    private ImageView thumbView;
    /**
     * Shows how many photos have been taken; it is GONE while the list is empty.
     */
    private TextView badgeView;

    private ImageButton flashButton;
    private ImageButton beautyButton;

    /**
     * 控制摄像头
     */
    private CameraPreviewController cameraController;

    /**
     * 最多可以拍的个数
     */
    private int maxNumber;

    /**
     * 已拍的照片
     */
    private ArrayList<String> capturedPhotos = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which takePhoto treats as no limit; a value of 9, for example,
        // blocks the tenth shot.
        maxNumber = getIntent().getIntExtra("maxNumber", 0);
        setContentView(R.layout.activity_photo_capture);
        // initViews must run after setContentView so that findViewById resolves, and before
        // initCamera, which reads surfaceView.
        initViews();
        initCamera();
    }


    /**
     * Swipe gestures reported by the base activity are ignored on this screen.
     */
    @Override
    protected void onSwipeLeft() {
    }

    @Override
    protected void onSwipeRight() {
    }



    private void initViews() {

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        captureButton = (ImageView) findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);
        thumbView = (ImageView) findViewById(R.id.img_thumb);
        // The thumbnail, badge and OK button start hidden; refreshThumbnail shows them once the
        // first photo path arrives.
        thumbView.setVisibility(View.INVISIBLE);
        thumbView.setOnClickListener(this);
        badgeView = (TextView) findViewById(R.id.tv_thumb_badge);
        badgeView.setVisibility(View.GONE);

        okButton = findViewById(R.id.btn_ok);
        okButton.setVisibility(View.INVISIBLE);
        okButton.setOnClickListener(this);

        findViewById(R.id.btn_close).setOnClickListener(this);
        flashButton = (ImageButton) findViewById(R.id.btn_flash);
        flashButton.setOnClickListener(this);
        beautyButton = (ImageButton) findViewById(R.id.btn_beauty);
        beautyButton.setVisibility(View.GONE);
        beautyButton.setOnClickListener(this);
        final View switchButton = findViewById(R.id.btn_switch_camera);
        // The switch control gets a listener only when the device reports more than one camera;
        // otherwise it is hidden.
        if (Camera.getNumberOfCameras() > 1) {
            switchButton.setOnClickListener(this);
        } else {
            switchButton.setVisibility(View.GONE);
        }

    }

    private void initCamera() {
        // The focus and mask views are handed to the controller, and this activity never touches
        // them again.
        cameraController = new CameraPreviewController(surfaceView, 0);
        cameraController.setFocusView(findViewById(R.id.view_focus_area));
        cameraController.setMaskView(findViewById(R.id.take_photo_mask_view));
    }

    //刷新闪光灯图标
    private void refreshFlashIcon() {
        // Called after every camera switch or flash toggle, since the newly active camera may have
        // no flash or may be in a different flash state.
        flashButton.setVisibility(cameraController.hasFlash() ? View.VISIBLE : View.GONE);
        flashButton.setImageResource(cameraController.isFlashOn() ? R.drawable.btn_flash_on_select : R.drawable.btn_flash_off_select);
    }



    private void openPhotoBrowser() {
        // Does nothing when the list is empty; otherwise the browser opens at the last, newest
        // index with deletion allowed, and request code 100 ties its reply to onActivityResult.
        if (capturedPhotos != null && capturedPhotos.size() > 0) {
            ImageBrowserActivity.ImageBrowserIntentBuilder builder = new ImageBrowserActivity.ImageBrowserIntentBuilder(this);
            final Intent intent = builder.setImageList(capturedPhotos).setPosition(capturedPhotos.size() - 1).setCanDelete(true).build();
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The browser reports removed paths under "deletedList". Each one still in
                // capturedPhotos is removed once, since remove drops only the first match, and the
                // thumbnail is redrawn only if something was actually removed.
                final ArrayList<String> delList = data.getStringArrayListExtra("deletedList");
                if (delList != null && delList.size() > 0) {
                    boolean changed = false;
                    for (String delPath : delList) {
                        if (capturedPhotos.contains(delPath)) {
                            capturedPhotos.remove(delPath);
                            changed = true;
                        }
                    }
                    if (changed) {
                        refreshThumbnail();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_ok:
                // The list itself goes into the result, so callers receive the paths in capture
                // order.
                final Intent data = new Intent();
                data.putStringArrayListExtra("photo_list", capturedPhotos);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case R.id.btn_switch_camera:
                cameraController.switchCamera();
                refreshFlashIcon();
                break;
            case R.id.btn_flash:
                cameraController.toggleFlash();
                refreshFlashIcon();
                break;
            case R.id.img_thumb:
                openPhotoBrowser();
                break;
            case R.id.btn_capture:
                takePhoto();
                break;
            default:
                break;
        }
    }


    private void takePhoto() {
        // With maxNumber 3 and three photos already taken, for example, this shows the limit toast
        // and returns before the camera is touched; maxNumber 0 skips the check.
        if (maxNumber > 0 && capturedPhotos != null && capturedPhotos.size() >= maxNumber) {
            ToastUtils.showText(this, String.format("最多可拍%d张", maxNumber));
            return;
        }
        ImageLoader.clearMemory(this);
        // The callback appends the path and refreshes the thumbnail; a blank path counts as a
        // failure and shows the same message as onError.
        cameraController.takePhoto(new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                if (!StringUtil.isBlank(data)) {
                    capturedPhotos.add(data);
                    refreshThumbnail();
                } else {
                    ToastUtils.showResourceText(PhotoCaptureActivity.this, R.string.msg_take_photo_fail);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtils.showResourceText(PhotoCaptureActivity.this, R.string.msg_take_photo_fail);
            }
        });
    }

    private void refreshThumbnail() {
        // The badge shows the list size and the thumbnail loads the last path, so three photos
        // show "3" and the third image; an empty list hides the OK button and the thumbnail again.
        if (capturedPhotos.size() > 0) {
            okButton.setVisibility(View.VISIBLE);
            thumbView.setVisibility(View.VISIBLE);
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText("" + capturedPhotos.size());
            ImageLoader.loadCropped(this, capturedPhotos.get(capturedPhotos.size() - 1), thumbView, false);
        } else {
            okButton.setVisibility(View.INVISIBLE);
            thumbView.setVisibility(View.INVISIBLE);
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the launch intent; setMaxNumber writes the same "maxNumber" key that onCreate reads,
     * and leaving it unset means no limit.
     */
    public static class PhotoCaptureIntentBuilder {
        private Intent intent;

        public PhotoCaptureIntentBuilder(Context context) {
            this.intent = new Intent(context, PhotoCaptureActivity.class);
        }

        public PhotoCaptureIntentBuilder setMaxNumber(int maxNumber) {
            intent.putExtra("maxNumber", maxNumber);
            return this;
        }

        public Intent build() {
            return intent;
        }

    }


}
