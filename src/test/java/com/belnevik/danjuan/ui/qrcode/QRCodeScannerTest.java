package com.belnevik.danjuan.ui.qrcode;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.common.QRCodeApiRequest;
import com.belnevik.danjuan.api.response.common.QRCodeDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.util.QrCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera frame holds a user's QR code (made by the app's QrCodeUtil from the code the
 * server gives); the scanner decodes it (ZBar stand-in on ZXing), fetches the URL and opens that
 * profile. The ZBar native library does not exist on this host: in the instrumented package
 * Robolectric makes System.loadLibrary a no-op.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belnevik.danjuan.ui.qrcode")
public class QRCodeScannerTest {

    private String qrCode;

    /** A preview frame (luminance plane, then chroma) showing the code on white. */
    private static byte[] frame(Camera camera, String text) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap code = QrCodeUtil.createQrCode(text, Math.min(size.width, size.height) - 40, null);
        byte[] data = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 0xFF);
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if ((code.getPixel(x, y) & 0xFF) < 128) {
                    data[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return data;
    }

    @Test
    public void scansAUserCodeAndOpensTheProfile() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("qr-user", "扫码");
        QRCodeApiRequest request = new QRCodeApiRequest();
        request.type = QRCodeApiRequest.QRType.USER;
        request.setCallback(new ApiCallback<QRCodeDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<QRCodeDataResponse> req, QRCodeDataResponse response) {
                qrCode = response.qrCode;
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        request.executeAsync();
        waitFor(() -> qrCode != null);

        // the beep: any sound plays for 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        QRCodeScannerActivity activity = Robolectric.buildActivity(QRCodeScannerActivity.class).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "scanner"), "camera");
        ShadowCamera shadowCamera = shadowOf(camera);

        // a code that is no user card: the error dialog, and scanning again once it is closed
        shadowCamera.invokePreviewCallback(frame(camera, "https://example.com/app"));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dlg") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlg")).dismiss();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dlg") == null);

        // a user card the server does not know: the error toast, and scanning goes on
        shadowCamera.invokePreviewCallback(frame(camera, qrCode + "x"));
        waitFor(() -> "二维码无效".equals(ShadowToast.getTextOfLatestToast()));

        shadowCamera.invokePreviewCallback(frame(camera, qrCode));
        waitFor(activity::isFinishing);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonDetailActivity.class.getName(), profile.getComponent().getClassName());
        User user = (User) profile.getSerializableExtra("user");
        assertNotNull(user);
        assertEquals(AccountFacade.getUser().id, user.id);
        assertTrue((profile.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
