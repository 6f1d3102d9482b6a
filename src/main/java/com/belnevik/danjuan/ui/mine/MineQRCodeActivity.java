/*
 * Shows the signed-in user's QR code, fetched from the server, with the user's round avatar or a
 * bundled logo in its centre. onCreate binds the image view first and then requests a USER QR code
 * asynchronously. A non-blank code goes to showQrCode, which picks the centre image and passes it
 * to drawQrCode to render and display. On an error or an empty code only a log line is written,
 * and the image stays empty.
 */
package com.belnevik.danjuan.ui.mine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.common.QRCodeApiRequest;
import com.belnevik.danjuan.api.response.common.QRCodeDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.util.DebugLog;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.ImageUtils;
import com.belnevik.danjuan.util.QrCodeUtil;
import com.belnevik.danjuan.util.StringUtil;

public class MineQRCodeActivity extends BaseAppbarTitleCenterActivity {

    private ImageView qrImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_qrcode);

        // 初始化控件
        initViews();

        QRCodeApiRequest qrCodeApiRequest=new QRCodeApiRequest();
        qrCodeApiRequest.type= QRCodeApiRequest.QRType.USER;
        qrCodeApiRequest.setCallback(new ApiCallback<QRCodeDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<QRCodeDataResponse> req, QRCodeDataResponse response) {
                // A null response is handled the same way as a blank code.
                String qrCode=null;
                if(response!=null) qrCode=response.qrCode;
                if(!StringUtil.isBlank(qrCode)) {
                    showQrCode(qrCode);
                } else {
                    DebugLog.info("MineQRCodeActivity","二维码获取失败");
                }
            }

            @Override
            public void onError(int code, String message) {
                DebugLog.info("MineQRCodeActivity","二维码获取失败");
            }
        });
        qrCodeApiRequest.executeAsync();
    }

    private void showQrCode(final String qrCode) {
        User user= AccountFacade.getUser();
        // Without a user or an avatar URL the bundled logo is used directly. A failed avatar load
        // falls back to the same logo.
        if(user==null || StringUtil.isBlank(user.avatar)){
            drawQrCode(qrCode, BitmapFactory.decodeResource(getResources(), R.mipmap.dj_logo_qrcode));
        } else {
            // The avatar is requested at 120 by 120 and cropped to a circle before drawing.
            ImageLoader.loadBitmap(this, user.avatar, 120, 120, new ImageLoader.BitmapCallback() {
                @Override
                public void onLoadFailed(Exception e) {
                    Bitmap d= BitmapFactory.decodeResource(getResources(),R.mipmap.dj_logo_qrcode);
                    drawQrCode(qrCode,d);
                }

                @Override
                public void onBitmapLoaded(Bitmap b) {
                    Bitmap cb = ImageUtils.toCircleBitmap(b);
                    drawQrCode(qrCode,cb);
                }
            });
        }
    }

    private void drawQrCode(String qrCode, Bitmap b) {
        // Four resource colours are passed to QrCodeUtil along with a 300 dp size converted to
        // pixels for the screen density.
        int[] c=new int[]{getResources().getColor(R.color.btn_red_bg_color),getResources().getColor(R.color.main_title_text_color),getResources().getColor(R.color.btn_blue_bg_color),getResources().getColor(R.color.btn_purple_bg_color)};
        Bitmap qrCodeBitmap = QrCodeUtil.createQrCode(qrCode, DensityUtil.dpToPx(MineQRCodeActivity.this,300.0F),b,c);
        qrImageView.setImageBitmap(qrCodeBitmap);
        // The centre bitmap is recycled once the QR bitmap is built, so it cannot be drawn again
        // afterwards.
        b.recycle();
    }

    private void initViews() {
        setTitle("我的二维码");
        showBackButton();
        qrImageView=(ImageView)findViewById(R.id.img_qr_code);
    }

}
