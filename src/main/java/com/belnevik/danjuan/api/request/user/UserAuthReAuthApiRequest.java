/*
 * Posts a re-authentication decision to ApiUrl.ReAuth, made of an auth kind, an authId record and
 * a pass or no-pass status. Both nested enums pair a numeric code with a display name, and both
 * render as the code through toString.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

public class UserAuthReAuthApiRequest extends ApiRequest<DataResponse> {
    public AuthType type;

    public Long authId;

    public ReAuthStatus reAuthStatus;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.ReAuth.getAbsoluteUrl();
    }

    /**
     * Each constant's toString returns its code as text, so NOPASS gives "2". Any string
     * conversion of reAuthStatus therefore yields the number, not the name.
     */
    public enum ReAuthStatus {
        NONE(0, "未知"),
        PASS(1, "PASS"),
        NOPASS(2, "NOPASS");

        int mCode;
        String mName;

        ReAuthStatus(int code, String name) {
            mCode = code;
            mName = name;
        }

        public int getCode() {
            return mCode;
        }

        public String getName() {
            return mName;
        }

        @Override
        public String toString() {
            return mCode + "";
        }

    }

    /**
     * Holds the same codes and names as UserAuthToAuthRequest.AuthType, but it is a separate type,
     * so a value of one cannot be assigned to the other.
     */
    public enum AuthType {
        NONE(0, "未知"),
        CLASSMATE(1, "好友认证"),
        STUDENTCARD(2, "学生证认证");

        int mCode;
        String mName;

        AuthType(int code, String name) {
            mCode = code;
            mName = name;
        }

        public int getCode() {
            return mCode;
        }

        public String getName() {
            return mName;
        }

        @Override
        public String toString() {
            return mCode + "";
        }
    }
}
