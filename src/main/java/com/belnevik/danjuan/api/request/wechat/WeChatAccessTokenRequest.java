/*
 * Exchanges an app id, secret, code and grant type for a WeChat access token by GET, and replaces
 * the base class's parsing and delivery with its own. parseResponse decodes the raw reply with
 * Gson into the private tokenResponse field. deliverResponse reads that field, so it relies on
 * parseResponse having run first.
 */
package com.belnevik.danjuan.api.request.wechat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.wechat.WeChatAccessTokenResponse;

public class WeChatAccessTokenRequest extends ApiRequest<WeChatAccessTokenResponse> {

    /**
     * appId
     */
    public String appId;

    /**
     * Secret
     */
    public String secret;

    /**
     * code
     */
    public String code;

    /**
     * grantType
     */
    public String grant_type;

    private WeChatAccessTokenResponse tokenResponse;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.WeChatAccessToken.getAbsoluteUrl();
    }

    @Override
    protected void parseResponse(String result) {
        // A null or empty body leaves tokenResponse null, and so does malformed JSON in the catch
        // below.
        if(null!=result&&!result.equals("")){
            Gson gson = new Gson();
            try {
                tokenResponse = gson.fromJson(result,WeChatAccessTokenResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                tokenResponse = null;
            }
        }else {
            tokenResponse = null;
        }
    }

    @Override
    protected void deliverResponse() {
        // With no callback, the result is dropped without any notice.
        if (callback != null) {
            if (tokenResponse!=null) {
                callback.onSuccess(this, tokenResponse);
            } else {
                // Any missing token, whether from an empty body or bad JSON, is reported with the
                // _TIME_OUT code and message.
                callback.onError(ApiResponse.Code._TIME_OUT.getCode(), ApiResponse.Code._TIME_OUT.getMessage());
            }
        }
    }
}
