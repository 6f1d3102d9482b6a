/*
 * Reports a video playback event by GET, sending vid, channelId and type as parameters under those
 * names; any unset field goes into the parameter map as null.
 */
package com.belnevik.danjuan.api.request.video;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

/**
 * 视频播放状态统计Http请求
 */
public class VideoPlayStatsRequest extends ApiRequest<DataResponse> {

    public String vid;
    public String channelId;
    public String type;

    @Override
    public String getUrl() {
        return ApiUrl.VideoPlayStats.getAbsoluteUrl();
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }
}
