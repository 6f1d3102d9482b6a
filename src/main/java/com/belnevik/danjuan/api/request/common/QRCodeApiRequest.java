/*
 * Requests a QR code by GET from the QRCode URL, with the type field choosing the QR kind.
 */
package com.belnevik.danjuan.api.request.common;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.common.QRCodeDataResponse;

public class QRCodeApiRequest extends ApiRequest<QRCodeDataResponse> {

    public static enum QRType {

        NONE(0, "未知"), USER(1, "用户名片");

        int mCode;

        String mSourceName;

        /**
         * Each constant pairs a numeric code with a name, stored in mCode and mSourceName.
         */
        QRType(int code, String name) {
            mCode = code;
            mSourceName = name;
        }

        public int getCode() {
            return mCode;
        }

        /**
         * Maps a code back to a constant: 1 gives USER, and any other value, such as 0 or 5, falls
         * back to NONE.
         */
        public QRType getTypeByCode(int code) {
            QRType qrType = NONE;
            switch (code) {
                case 1:
                    qrType = USER;
            }
            return qrType;
        }

        /**
         * Returns the code as text, so USER prints as "1" wherever the type is turned into a
         * string.
         */
        @Override
        public String toString() {
            return mCode + "";
        }
    }

    public QRType type;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.QRCode.getAbsoluteUrl();
    }

}
