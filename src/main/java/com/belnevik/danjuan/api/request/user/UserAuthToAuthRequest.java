/*
 * Posts an authentication submission to ApiUrl.ToAuth, carrying the chosen AuthType, the
 * authValues string and the real name.
 */
package com.belnevik.danjuan.api.request.user;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

public class UserAuthToAuthRequest extends ApiRequest<DataResponse> {
    public AuthType type;
    public String authValues;
    public String realName;


    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.ToAuth.getAbsoluteUrl();
    }

    /**
     * Unlike the re-auth enum of the same name, this one has no getters. toString returns the
     * code, so STUDENTCARD gives "2".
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

        @Override
        public String toString() {
            return mCode + "";
        }
    }
}
