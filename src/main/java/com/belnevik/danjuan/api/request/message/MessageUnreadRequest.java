/*
 * Describes a GET request to the ApiUrl.MessageUnread address for the unread count of one message
 * type, typed to return MessageUnreadDataResponse.
 */
package com.belnevik.danjuan.api.request.message;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.message.MessageUnreadDataResponse;
import com.belnevik.danjuan.model.enumtype.MessageType;

/**
 * 查询消息未读数接口
 */
public class MessageUnreadRequest extends ApiRequest<MessageUnreadDataResponse> {

    /**
     * messageType has no default, so it stays null unless the caller sets it.
     */
    public MessageType messageType;

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return ApiUrl.MessageUnread.getAbsoluteUrl();
    }
}
