/*
 * Binds a SurfaceView to the rear camera and decodes barcodes from its preview frames with the
 * zbar ImageScanner. The surface callbacks drive the lifecycle: surfaceCreated opens the camera,
 * picks a preview size, starts preview, auto-focus and scanning, and surfaceDestroyed stops and
 * releases it. Each frame passes through previewCallback, which decodes only while scanEnabled is
 * set. On the first hit it hands all decoded strings to the ScanResultListener and turns scanning
 * off, so the listener must call startScanning to scan again. Auto-focus repeats by posting
 * autoFocusTask one second after each focus pass, for as long as previewing stays true.
 */
package com.belnevik.danjuan.ui.qrcode;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class CodeScanner implements SurfaceHolder.Callback {

	static {
		// Runs once when the class is loaded, before any ImageScanner is built in the constructor.
		System.loadLibrary("iconv");
	}

	private Camera camera;
	/**
	 * True only between a successful startPreview and releaseCamera; it keeps openCamera from
	 * opening twice and tells autoFocusTask whether the camera may still be used.
	 */
	private boolean previewing;
	/**
	 * Checked at the start of every preview frame; set by startScanning and cleared by
	 * stopScanning, which also runs after each successful decode.
	 */
	private boolean scanEnabled;
    private ImageScanner imageScanner;
    private ScanResultListener resultListener;
    private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Handler handler;

    public CodeScanner(SurfaceView view) {
        imageScanner = new ImageScanner();
        // Symbology 0 applies the setting to all symbol types; a density of 3 makes zbar scan
        // every third pixel line across and down, trading some accuracy for speed.
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);

		//取景器
		surfaceView = view;

		//取景器的句柄
		surfaceHolder = surfaceView.getHolder();
		//监听
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Bound to the Looper of the constructing thread; autoFocusTask is posted here.
        handler = new Handler();
    }

    /**
     * The listener may stay null; frames are then still decoded, but results are dropped and
     * scanning is never switched off.
     */
    public void setResultListener(ScanResultListener listener) {
        resultListener = listener;
	}
	
	private void openCamera() {
		//开启后摄像头
		if (!previewing) {
			// 打开摄像头  
			try {
                //打开camera
                camera = Camera.open();

                //camera设置参数
                Camera.Parameters parameters = camera.getParameters();

                //根据设备的尺寸设置预览
                setBestPreviewSize(parameters);

                //自动对焦
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                // Size and focus mode must be applied before preview starts.
                camera.setParameters(parameters);

                //旋转90度
                camera.setDisplayOrientation(90);
                
                //将取景器设置为摄像头的预览视图
                try {
                    //视图
                    camera.setPreviewDisplay(surfaceHolder);
                    //从摄像头里面大量的读取预览图
                    camera.setPreviewCallback(previewCallback);
                    //开始预览
                    camera.startPreview();

                    // Set after startPreview succeeds and before autoFocus, so the first focus
                    // callback's delayed task sees the camera as live.
                    previewing = true;
                    camera.autoFocus(autoFocusCallback);
                    // Scanning is enabled on every open, so a recreated surface resumes decoding
                    // even if it was stopped before.
                    startScanning();
                } catch (IOException e) {
                    // Reached when setPreviewDisplay fails; the camera is released and previewing
                    // stays false, so releaseCamera will not touch it.
                    e.printStackTrace();
                    camera.release();
                    ToastUtils.showLongResourceText(surfaceView.getContext(), R.string.msg_camera_open_failure);
                }
            } catch (Exception e) {
                // Catches failures of Camera.open, for example when the camera is in use. It also
                // catches a null from open on devices with no back camera, which shows up as a
                // NullPointerException at getParameters.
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
	
	private void releaseCamera() {
		// Does nothing unless preview is running. The preview callback is cleared first so no
		// frame reaches a released camera.
		if (previewing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
            previewing = false;
        }
	}

    /**
     * 选取最合适的预览尺寸：
     * 1.宽高比与屏幕的宽高比最接近。
     * 2.宽高比相同时，面积与屏幕面积最接近。
     * 若选中的宽高比与屏幕不一致，则按该比例调整surface的高度。
     */
    private void setBestPreviewSize(Camera.Parameters param) {

        //选中尺寸的宽高比
        float defaultRatio = 1.0f;

        int screenWidth = DensityUtil.getScreenWidth(surfaceView.getContext());
        int screenHeight = DensityUtil.getScreenHeight(surfaceView.getContext());
        //屏幕面积
        int maxSize = screenWidth * screenHeight;
        //屏幕的宽高比（短边/长边）
        float screenRatio = Math.min(screenWidth, screenHeight) * 1.0f /
                Math.max(screenWidth, screenHeight);

        //缺省最匹配的size和相应算法对应的距离值
        Camera.Size bestSize = null;
        // These starting values are placeholders; the first size in the loop always replaces them
        // through the bestSize == null branch.
        int bestSizeDiff = maxSize;
        float bestRatioDiff = defaultRatio;

        //得到支持的所有预览尺寸List
        List<Camera.Size> sizes = param.getSupportedPreviewSizes();
        //遍历所有的预览尺寸
        for (Camera.Size currSize : sizes) {
            //预览面积与屏幕面积的差
            int sizeDiff = Math.abs(currSize.width * currSize.height - maxSize);
            //预览图的宽高比（短边/长边）
            float ratio = currSize.height < currSize.width ? currSize.height * 1.0f / currSize.width : currSize.width * 1.0f / currSize.height;
            //预览宽高比与屏幕宽高比的差
            float ratioDiff = Math.abs(ratio - screenRatio);

            if (bestSize == null) {
                bestSize = currSize;
                bestSizeDiff = sizeDiff;
                bestRatioDiff = ratioDiff;
                defaultRatio = ratio;
                continue;
            }

            //宽高比更接近
            if (ratioDiff < bestRatioDiff) {
                bestSize = currSize;
                bestRatioDiff = ratioDiff;
                bestSizeDiff = sizeDiff;
                defaultRatio = ratio;
                continue;
            }

            //宽高比相同时，面积更接近
            if (ratioDiff == bestRatioDiff&& sizeDiff < bestSizeDiff) {
                bestSizeDiff = sizeDiff;
                bestSize = currSize;
                defaultRatio = ratio;
                continue;
            }
        }

        param.setPreviewSize(bestSize.width, bestSize.height);
        //如果匹配的比例不合适，设置surface的比例
        if (defaultRatio != screenRatio) {
            ViewGroup.LayoutParams params = this.surfaceView.getLayoutParams();
            params.width = screenWidth;
            // Example: a chosen 640x480 size gives ratio 0.75, so on a 1080-wide screen the
            // surface becomes 1080 / 0.75 = 1440 high, matching the rotated preview.
            params.height = (int)(params.width / defaultRatio);
            this.surfaceView.setLayoutParams(params);
        }
    }

	/**
	 * Only flips the flag; the camera keeps previewing either way.
	 */
	public void startScanning() {
        scanEnabled = true;
	}
	
	public void stopScanning() {
        scanEnabled = false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// DO NOTHING
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

    //自动对焦控制
    Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            // A task posted before releaseCamera may still run afterwards; this check turns it
            // into a no-op.
            if (previewing) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The delay is posted whether or not focus succeeded, forming a one-second loop with
            // autoFocusTask.
            handler.postDelayed(autoFocusTask, 1000);
        }
    };

    //预览回调
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (!scanEnabled) {
                return;
            }

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            // The image is declared as width × height single-byte samples in zbar's "Y800" format,
            // so only the first width*height bytes of the frame are read.
            Image image = new Image(size.width, size.height, "Y800");

            /**
             * preview to the image
             */
            image.setData(data);

            // Returns the number of symbols found; 0 means nothing was decoded in this frame.
            int result = imageScanner.scanImage(image);
            if (result != 0 && resultListener != null) {
                SymbolSet syms = imageScanner.getResults();
                if (syms != null && syms.size() > 0) {
                    ArrayList<String> values = new ArrayList<>();
                    for (Symbol sym : syms) {
                        values.add(sym.getData());
                    }
                    // All symbols from the frame are passed on, in the order zbar returns them.
                    resultListener.onCodesScanned(values);
                }

                // Runs for every nonzero result while a listener is set, so the listener fires at
                // most once until startScanning is called again.
                stopScanning();
            }
        }
    };

    /**
     * 扫描结果侦听器
     */
    public interface ScanResultListener {

        public void onCodesScanned(List<String> result);
    }
}
