/*
 * Requests an upload token by GET from the CloudBs2Token URL, typed as CloudBs2TokenDataResponse.
 */
package com.belnevik.danjuan.api.request.cloudbs2;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.cloudbs2.CloudBs2TokenDataResponse;

public class CloudUploadTokenRequest extends ApiRequest<CloudBs2TokenDataResponse> {

    /**
     * bucket, appKey and secrete come preset but are public and not final, so callers can
     * overwrite them; key starts null.
     */
    public String bucket = "dankeimage";
    public String appKey = "YOUR_APP_KEY";
    public String secrete = "YOUR_APP_SECRET";
    public String key;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.CloudBs2Token.getAbsoluteUrl();
    }

}
