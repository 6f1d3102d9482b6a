/*
 * Decodes the bitmap the QR screen displays with ZXing, then sends the decoded text as a
 * QRCodeUserInfoRequest, going from the drawn code back to a user record. The image is filled
 * asynchronously, so the drawable is polled for before its pixels are read. The last check
 * compares the returned user id with the logged-in uid.
 */
package com.belnevik.danjuan.ui.mine;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.common.QRCodeUserInfoRequest;
import com.belnevik.danjuan.api.response.common.QRCodeUserInfoDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The QR code screen draws the server's code for me; scanning it leads back to me.
 */
@RunWith(RobolectricTestRunner.class)
public class MineQRCodeTest {

    @Test
    public void qrCodeLeadsBackToMe() throws Exception {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("qr-owner", "小码");

        MineQRCodeActivity activity = Robolectric.buildActivity(MineQRCodeActivity.class).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.img_qr_code);
        // The ImageView has no drawable until the code arrives; the cast below expects a
        // BitmapDrawable once one is set.
        waitFor(() -> image.getDrawable() != null);

        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One int per pixel in ARGB, row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Read as ZBar reads (every finder pattern weighed), as a phone's scanner would.
        String text = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))))[0].getText();

        // What a scanner does with it: a GET to the scanned address names the user.
        AtomicReference<QRCodeUserInfoDataResponse> scanned = new AtomicReference<>();
        // The decoded text is passed to the request unchanged, so the code must hold an address
        // the request can call.
        QRCodeUserInfoRequest request = new QRCodeUserInfoRequest(text);
        request.setCallback(new ApiCallback<QRCodeUserInfoDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<QRCodeUserInfoDataResponse> req, QRCodeUserInfoDataResponse data) {
                scanned.set(data);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        // The request completes asynchronously; the reference carries the result back to the
        // polling wait, and an error leaves it empty.
        request.executeAsync();
        waitFor(() -> scanned.get() != null);
        assertEquals(AccountFacade.getUid(), scanned.get().userInfo.id);
    }
}
