/*
 * Reports a video load event by GET, sending vid, channelId, source_url and type as parameters
 * under those exact names; unset fields go into the map as null.
 */
package com.belnevik.danjuan.api.request.video;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

/**
 * 视频加载状态统计Http请求
 */
public class VideoLoadStatsRequest extends ApiRequest<DataResponse> {

    public String vid;
    public String channelId;
    public String source_url;
    public String type;

    @Override
    public String getUrl() {
        return ApiUrl.VideoLoadStats.getAbsoluteUrl();
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }
}
