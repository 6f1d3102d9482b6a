/*
 * Connects an android.hardware.Camera to a SurfaceView. The surface holder callbacks open the
 * camera when the surface exists and release it when the surface goes away. Touches go to a
 * gesture detector, where a tap focuses and meters at that point, and to a scale detector, where a
 * pinch steps through the camera's zoom ratio list. The optional focus, mask and zoom-label views
 * give animated feedback. The camera, the previewing flag and cameraId are shared by every method.
 * takePhoto decodes the JPEG, rotates it by camera facing, inserts it into MediaStore and passes
 * the resulting path to the callback.
 */
package com.belnevik.danjuan.ui.capture.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.FileUtils;
import com.belnevik.danjuan.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 照相机预览控制器
 */
public class CameraPreviewController implements SurfaceHolder.Callback, View.OnTouchListener,
        GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, Animator.AnimatorListener, Camera.AutoFocusCallback, Camera.OnZoomChangeListener {

    private SurfaceView surfaceView;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Used both as the Camera.open index and as the value compared with the CAMERA_FACING_*
     * constants, so index 0 is handled as the back camera and 1 as the front.
     */
    private int cameraId;
    private Camera camera;
    /**
     * Becomes true only after startPreview succeeds. It keeps openCamera from opening twice and
     * releaseCamera from releasing a camera that is not held.
     */
    private boolean previewing;
    private View focusView;
    /**
     * Loaded once in setFocusView. When the stop animation ends, onAnimationEnd hides the focus
     * view.
     */
    private Animator focusStartAnimator;
    private Animator focusStopAnimator;
    private View maskView;
    private Animator takePhotoAnimator;
    /**
     * Created lazily and then reused, so removeCallbacks can find and cancel the pending hide.
     */
    private Runnable hideFocusViewTask;
    private boolean zoomSupported;
    /**
     * Read once per open. Each entry is indexed by zoom value and holds a ratio in hundredths, so
     * 100 means 1x.
     */
    private List<Integer> zoomRatios;
    private Runnable hideZoomLabelTask;
    private TextView zoomLabel;

    /**
     * 构建预览控制器
     *
     * @param surfaceView 预览控件
     * @param cameraId    相机索引
     */
    public CameraPreviewController(SurfaceView surfaceView, int cameraId) {
        this.surfaceView = surfaceView;
        this.cameraId = cameraId;
        this.surfaceView.setFocusable(true);
        // Registering the holder callback ties the camera's lifetime to the surface's lifetime.
        this.surfaceView.getHolder().addCallback(this);
        this.surfaceView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(surfaceView.getContext(), this);
        scaleGestureDetector = new ScaleGestureDetector(surfaceView.getContext(), this);
    }

    /**
     * setPreviewDisplay needs a live holder, so the camera opens only here.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        openCamera();
    }

    /**
     * Surface size changes do not restart the preview.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        releaseCamera();
    }

    /**
     * 打开摄像头
     */
    private void openCamera() {
        // Only the previewing flag is checked. After a failed open the flag stays false, so a
        // later call tries to open again.
        if (!previewing) {
            try {
                // Camera.open throws a RuntimeException when the camera is busy. The outer catch
                // releases any partly opened camera and shows a toast.
                camera = Camera.open(cameraId);
                Camera.Parameters parameters = camera.getParameters();
                zoomSupported = parameters.isZoomSupported();
                zoomRatios = parameters.getZoomRatios();
                camera.setZoomChangeListener(this);
                //设置拍摄的图像格式为jpeg格式
                parameters.setPictureFormat(ImageFormat.JPEG);
                //调整预览尺寸
                adjustPreviewSize(parameters);
                //选择宽度小于2048的最大照片尺寸
                choosePictureSize(parameters);
                // 设置jpg照片的质量
                parameters.setJpegQuality(100);

                // set the focus mode
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                // All settings are applied in one call, so a rejected combination fails the whole
                // open in the outer catch.
                camera.setParameters(parameters);
                // The fixed 90 degree display rotation assumes portrait. focusAt and the photo
                // rotation in takePhoto rely on the same rotation.
                camera.setDisplayOrientation(90);
                try {
                    camera.setPreviewDisplay(surfaceView.getHolder());
                    camera.startPreview();
                    previewing = true;
                    //默认聚焦到中心
                    focusAt(surfaceView.getWidth() / 2, surfaceView.getHeight() / 2);
                } catch (IOException e) {
                    // A preview display failure releases the camera without a toast, and
                    // previewing stays false.
                    e.printStackTrace();
                    camera.release();
                    camera = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                previewing = false;
                ToastUtils.showLongResourceText(surfaceView.getContext(), R.string.msg_camera_open_failure);
            }
        }
    }

    /**
     * 关闭摄像头
     */
    private void releaseCamera() {
        // A camera that failed before previewing was already released in openCamera, so only
        // previewing matters here.
        if (previewing) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
            // Hides the focus box so it does not stay visible over a stopped preview.
            if (focusView != null && focusView.getVisibility() == View.VISIBLE) {
                hideFocusView();
            }
        }
    }

    /**
     * 调整预览大小
     */
    private void adjustPreviewSize(Camera.Parameters parameters) {
        int screenWidth = DensityUtil.getScreenWidth(surfaceView.getContext());
        int screenHeight = DensityUtil.getScreenHeight(surfaceView.getContext());
        int targetArea = screenWidth * screenHeight;
        // Short side over long side, so screen and preview sizes compare the same whatever their
        // orientation, e.g. 1080x1920 gives 0.5625.
        float targetRatio = 1.0f * Math.min(screenWidth, screenHeight) / Math.max(screenWidth, screenHeight);
        int area;
        float ratio;
        int errorArea = targetArea;
        float errorRatio = 1;
        float optimalRatio = targetRatio;
        Camera.Size optimalSize = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            area = Math.abs(size.width * size.height - targetArea);
            ratio = 1.0f * Math.min(size.width, size.height) / Math.max(size.width, size.height);
            // Picks the closest aspect ratio and breaks ties by closest area. The first size is
            // always taken. An empty list leaves optimalSize null, and the failure is caught in
            // openCamera.
            if (optimalSize == null || Math.abs(ratio - targetRatio) < errorRatio || (Math.abs(ratio - targetRatio) == errorRatio && area < errorArea)) {
                optimalSize = size;
                errorArea = area;
                errorRatio = Math.abs(ratio - targetRatio);
                optimalRatio = ratio;
            }
        }
        //预览相机尺寸
        parameters.setPreviewSize(optimalSize.width, optimalSize.height);
        //如果手机的比例与预览框比例不相同，则需要变更预览框尺寸
        if (optimalRatio != targetRatio) {
            // Fits the chosen ratio inside the screen. For 1080x1920 and a ratio of 0.75, w = 1440
            // is more than 1080, so the view becomes 1080 wide and 1080 / 0.75 = 1440 tall.
            int w = (int) (screenHeight * optimalRatio);
            int h = screenHeight;
            if (w > screenWidth) {
                w = screenWidth;
                h = (int) (w / optimalRatio);
            }
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            surfaceView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 选择宽度小于2048的最大照片尺寸
     *
     * @param parameters 参数
     */
    private void choosePictureSize(Camera.Parameters parameters) {
        Camera.Size currentSize = null;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            // Only width is checked, and among equal widths the first listed size wins. If no size
            // is under 2048 the default picture size is kept.
            if (size.width < 2048 && (currentSize == null || size.width > currentSize.width)) {
                currentSize = size;
            }
        }
        if (currentSize != null) {
            parameters.setPictureSize(currentSize.width, currentSize.height);
        }
    }

    /**
     * 聚焦到指定位置
     *
     * @param x x坐标
     * @param y y坐标
     */
    private void focusAt(int x, int y) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Without focus-area support the camera still autofocuses and the box is still shown,
            // but no area is set.
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                // A 200 px square in view pixels centred on the touch.
                Rect focusRect = new Rect(x - 100, y - 100, x + 100, y + 100);
                // Camera areas use a fixed -1000..1000 space on both axes, whatever the view size.
                // The view rect is mapped back through the 90 degree display rotation (and the
                // front camera mirroring) into that space.
                Matrix matrix = new Matrix();
                matrix.setScale(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 : 1, 1);
                matrix.postRotate(90);
                matrix.postScale(surfaceView.getWidth() / 2000f, surfaceView.getHeight() / 2000f);
                matrix.postTranslate(surfaceView.getWidth() / 2f, surfaceView.getHeight() / 2f);
                // After inversion the matrix maps view pixels to camera area space. For a
                // 1080x1920 back-camera view, a tap at (540,960) gives a rect of
                // (440,860,640,1060), which maps to about (-104,-185,104,185).
                matrix.invert(matrix);
                RectF cameraRect = new RectF(focusRect);
                matrix.mapRect(cameraRect);
                int left = Math.round(cameraRect.left);
                int top = Math.round(cameraRect.top);
                int right = Math.round(cameraRect.right);
                int bottom = Math.round(cameraRect.bottom);

                // Taps near the view edges produce coordinates past the ±1000 area limits, so each
                // edge is clamped. The weight of 1000 is the highest the API allows.
                if (left < -1000) left = -1000;
                if (top < -1000) top = -1000;
                if (right > 1000) right = 1000;
                if (bottom > 1000) bottom = 1000;
                Camera.Area focusArea = new Camera.Area(new Rect(left, top, right, bottom), 1000);
                List<Camera.Area> list = new ArrayList<>();
                list.add(focusArea);
                // Metering areas are applied in their own setParameters call, and only when the
                // camera supports them.
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    parameters.setMeteringAreas(list);
                    camera.setParameters(parameters);
                }
                parameters.setFocusAreas(list);
                // Cancels any running focus cycle before the new areas take effect.
                camera.cancelAutoFocus();
                camera.setParameters(parameters);
            }
            // autoFocus can throw a RuntimeException. Catching it still lets the focus box appear.
            try {
                camera.autoFocus(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            //显示聚焦区域
            showFocusView(x, y);
        }
    }

    /**
     * 显示聚焦区域
     *
     * @param x x坐标
     * @param y y坐标
     */
    private void showFocusView(int x, int y) {
        if (focusView != null) {
            //调整聚焦框位置
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) focusView.getLayoutParams();
            // Centres the box on the touch. The box's layout params must be MarginLayoutParams
            // with a fixed size.
            marginLayoutParams.leftMargin = x - marginLayoutParams.width / 2;
            marginLayoutParams.topMargin = y - marginLayoutParams.height / 2;
            focusView.setLayoutParams(marginLayoutParams);
            //播放动画
            focusStartAnimator.end();
            focusStopAnimator.end();
            focusStartAnimator.start();
            focusView.setVisibility(View.VISIBLE);
            if (hideFocusViewTask == null) {
                hideFocusViewTask = new Runnable() {
                    @Override
                    public void run() {
                        hideFocusView();
                    }
                };
            }
            // Each tap restarts the 2 second hide timer.
            focusView.removeCallbacks(hideFocusViewTask);
            focusView.postDelayed(hideFocusViewTask, 2000);
        }
    }

    /**
     * 播放对焦停止动画
     */
    private void startFocusAnimation() {
        if (focusView != null) {
            // Starts the closing animation. Its end hides the view through onAnimationEnd.
            focusStartAnimator.cancel();
            focusStopAnimator.start();
        }
    }

    /**
     * 隐藏聚焦区域
     */
    private void hideFocusView() {
        // Expects focusView and both animators to be set. Every caller runs only after focusView
        // was non-null.
        focusStartAnimator.cancel();
        focusStopAnimator.cancel();
        focusView.setVisibility(View.GONE);
    }

    /**
     * 拍摄照片
     */
    public void takePhoto(final Callback<String> callback) {
        // With no open camera this returns without calling the callback.
        if (camera != null) {
            if (maskView != null && takePhotoAnimator != null) {
                // The mask is shown and hidden by this controller's animator listener methods.
                takePhotoAnimator.start();
            }
            try {
                // Only the JPEG callback is passed, so shutter and raw data are not delivered.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] bytes, Camera camera) {
                        //恢复预览
                        camera.startPreview();

                        try {
                            //解码并旋转照片
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            Matrix matrix = new Matrix();
                            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                //后置摄像头竖屏拍摄需要旋转90度
                                matrix.postRotate(90);
                            } else {
                                //前置摄像头竖屏拍摄需要旋转270度
                                matrix.postRotate(270);
                                //前置摄影头的手机旋转270度以后，再镜像呈现与预览一致
                                matrix.postScale(-1, 1);
                            }

                            // Turns the sensor's landscape image upright, e.g. 1920x1080 becomes
                            // 1080x1920. The front camera is also mirrored to match the preview.
                            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            bitmap.recycle();
                            //保存图片到系统相册
                            if (rotatedBitmap != null) {
                                ContentResolver contentResolver = surfaceView.getContext().getContentResolver();
                                // insertImage returns a content URI string, which FileUtils turns
                                // into a path. The title is the app name and the description is
                                // empty.
                                String path = FileUtils.getFilePathFromUri(contentResolver, MediaStore.Images.Media.insertImage(contentResolver, rotatedBitmap, surfaceView.getContext().getResources().getString(R.string.app_name), ""));
                                rotatedBitmap.recycle();
                                if (callback != null) {
                                    callback.onSuccess(path);
                                }
                            }
                        } catch (OutOfMemoryError err) {
                            if (callback != null) {
                                callback.onError(0, err.getMessage());
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(0, e.getMessage());
                }
            }
        }
    }

    /**
     * 根据手势缩放相机的焦距
     *
     * @param scaleFactor 缩放系数
     */
    private void zoomByScale(float scaleFactor) {
        if (camera != null && zoomSupported) {
            Camera.Parameters parameters = camera.getParameters();
            int zoom = parameters.getZoom();
            // Turns the zoom index into its ratio. An index outside the list is used as the ratio
            // itself.
            int ratio = zoom >= 0 && zoom < zoomRatios.size() ? zoomRatios.get(zoom) : zoom;
            // For example, a current ratio of 150 and a pinch factor of 1.2 gives 180. The loop
            // then finds the index i where ratios[i] < 180 < ratios[i+1], and picks i + 1 when
            // zooming in or i when zooming out.
            ratio = Math.round(ratio * scaleFactor);
            // A ratio equal to a list entry, or past either end, matches no interval and leaves
            // the zoom unchanged. With ratios 100,120,150,200, the top ratio 200 at a factor of
            // 1.02 gives 204 and nothing changes.
            for (int i = 0; i < zoomRatios.size() - 1; i++) {
                if (ratio > zoomRatios.get(i) && ratio < zoomRatios.get(i + 1)) {
                    // With ratios 100,120,150,200 at index 2 (150), a factor of 1.02 gives 153 and
                    // index 3, while 0.98 gives 147 and index 1.
                    int index = scaleFactor > 1 ? i + 1 : i;
                    //更新缩放倍率
                    parameters.setZoom(index);
                    camera.setParameters(parameters);
                    //显示缩放倍率
                    showZoomLabel(index);
                    break;
                }
            }
        }
    }

    /**
     * 显示相机当前的缩放倍率，倍率值每100为一倍
     *
     * @param zoom 缩放索引
     */
    private void showZoomLabel(int zoom) {
        if (zoomLabel != null) {
            if (hideZoomLabelTask == null) {
                hideZoomLabelTask = new Runnable() {
                    @Override
                    public void run() {
                        zoomLabel.setVisibility(View.GONE);
                    }
                };
            }
            // The label shows the zoom read back from the camera, not the index that was passed
            // in.
            zoom = camera.getParameters().getZoom();
            if (zoom >= 0 && zoom < zoomRatios.size()) {
                int ratio = zoomRatios.get(zoom);
                // A ratio of 150 is shown as ×1.5.
                zoomLabel.setText(String.format("×%01.1f", ratio / 100f));
                zoomLabel.setVisibility(View.VISIBLE);
                zoomLabel.removeCallbacks(hideZoomLabelTask);
                // Each update resets the 1 second hide delay.
                zoomLabel.postDelayed(hideZoomLabelTask, 1000);
            }
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // Toggles between indexes 0 and 1. Release must come first, since openCamera does nothing
        // while previewing is true.
        if (Camera.getNumberOfCameras() > 1) {
            if (cameraId == 0) {
                cameraId = 1;
            } else {
                cameraId = 0;
            }
            releaseCamera();
            openCamera();
            ToastUtils.showResourceText(surfaceView.getContext(), cameraId == 1 ? R.string.msg_open_front_camera : R.string.msg_open_back_camera);
        }
    }

    /**
     * 是否有闪光灯
     *
     * @return true 存在 false 不存在
     */
    public boolean hasFlash() {
        // Reports flash only for the back camera, and only when it supports FLASH_MODE_ON.
        return cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                && camera != null
                && camera.getParameters() != null
                && camera.getParameters().getSupportedFlashModes() != null && camera.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON);
    }

    /**
     * 是否打开了闪光灯
     *
     * @return true 已打开 false 已关闭
     */
    public boolean isFlashOn() {
        // The && is evaluated before ?:, so a missing camera or a non-back camera gives false.
        return camera != null && cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.Parameters.FLASH_MODE_ON.equals(camera.getParameters().getFlashMode())
                : false;
    }

    /**
     * 切换闪光灯模式
     */
    public void toggleFlash() {
        if (camera != null && cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            Camera.Parameters parameters = camera.getParameters();
            // Any mode other than ON, including a null mode, switches to ON. The toast is shown
            // before setParameters, so a failure also shows the error toast.
            if (!Camera.Parameters.FLASH_MODE_ON.equals(parameters.getFlashMode())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                ToastUtils.showResourceText(surfaceView.getContext(), R.string.msg_open_flash);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                ToastUtils.showResourceText(surfaceView.getContext(), R.string.msg_close_flash);
            }
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showResourceText(surfaceView.getContext(), R.string.msg_error_flash);
            }
        }
    }

    /**
     * 设置聚焦区域是示图
     *
     * @param focusView 聚焦区域是示图
     */
    public void setFocusView(View focusView) {
        this.focusView = focusView;
        if (this.focusView != null) {
            if (focusStartAnimator == null) {
                focusStartAnimator = AnimatorInflater.loadAnimator(this.focusView.getContext(), R.animator.focus_area_start);
            }
            if (focusStopAnimator == null) {
                focusStopAnimator = AnimatorInflater.loadAnimator(this.focusView.getContext(), R.animator.focus_area_stop);
            }
            // Both animators are pointed at the current view even when they were loaded for an
            // earlier one.
            focusStartAnimator.setTarget(this.focusView);
            focusStopAnimator.setTarget(this.focusView);
            focusStopAnimator.addListener(this);
        }
    }

    /**
     * 设置拍照时的蒙板是示图
     *
     * @param maskView 拍照时的蒙板是示图
     */
    public void setMaskView(View maskView) {
        this.maskView = maskView;
        // The animator is created only on the first non-null mask view.
        if (this.maskView != null && takePhotoAnimator == null) {
            takePhotoAnimator = AnimatorInflater.loadAnimator(this.maskView.getContext(), R.animator.take_photo_mask);
            takePhotoAnimator.setTarget(this.maskView);
            takePhotoAnimator.addListener(this);
        }
    }

    /**
     * 按下
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // onTouch returns true regardless, so the view keeps getting the rest of the gesture.
        return false;
    }

    /**
     * 点击，未移动，未释放
     */
    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    /**
     * 点击，即按又松
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // View coordinates go straight to focusAt, which maps them into camera space.
        focusAt((int) motionEvent.getX(), (int) motionEvent.getY());
        return true;
    }

    /**
     * 滚动
     */
    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    /**
     * 长按
     */
    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    /**
     * 飞触（点击，按住后移动，抬起。或者按住一段时间后移动，抬起）
     */
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    /**
     * 缩放比例
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // The scale factor is measured since the previous event, so each step zooms relative to
        // the current ratio.
        zoomByScale(scaleGestureDetector.getScaleFactor());
        return true;
    }

    /**
     * 缩放开始
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning true lets the detector keep sending onScale.
        return true;
    }

    /**
     * 缩放结束
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Both detectors see every event, so a tap focuses and a pinch zooms on the same surface.
        gestureDetector.onTouchEvent(motionEvent);
        scaleGestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * 动画开始
     */
    @Override
    public void onAnimationStart(Animator animator) {
        // Besides the mask animator, only focusStopAnimator has this listener, and it needs
        // nothing at start.
        if (animator == takePhotoAnimator && maskView != null) {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 动画结束
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        if (animator == focusStopAnimator) {
            //聚焦停止动画结束，隐藏聚焦框
            if (focusView != null) {
                // Cancels the pending 2 second hide, because the view is already being hidden.
                if (hideFocusViewTask != null) {
                    focusView.removeCallbacks(hideFocusViewTask);
                }
                focusView.setVisibility(View.GONE);
            }
        } else if (animator == takePhotoAnimator && maskView != null) {
            //隐藏拍照动画蒙板
            maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * 自动聚焦完成
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // On success the focus lock is released. The stop animation plays whether or not focus
        // succeeded.
        if (success) {
            camera.cancelAutoFocus();
        }
        startFocusAnimation();
    }

    /**
     * 相机焦距变更
     */
    @Override
    public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
        // zoomValue has no effect, because showZoomLabel rereads the zoom from the camera.
        showZoomLabel(zoomValue);
    }
}
