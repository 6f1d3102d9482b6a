/*
 * Describes a GET request to the ApiUrl.SignFriends address for one page of results, typed to
 * return SignFriendDataResponse.
 */
package com.belnevik.danjuan.api.request.earlysign;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.early_sign.SignFriendDataResponse;

public class SignFriendsRequest extends ApiRequest<SignFriendDataResponse> {

    /**
     * pageIndex and pageSize are nullable Integers, and nothing in this class sets or checks them.
     */
    public Integer pageIndex;
    public Integer pageSize;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.SignFriends.getAbsoluteUrl();
    }
}
