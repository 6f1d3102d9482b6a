/*
 * Wraps topic-related server calls and local checks on topic text and status. Each request method
 * builds a request object, copies its arguments into public fields, and attaches an ApiCallback
 * that forwards the result to the caller's Callback. It then starts the request with executeAsync.
 * The list methods return the request as a Cancelable; the add, detail and permission-check calls
 * return nothing, so callers cannot cancel them. The validation helpers and appendTopicStatus run
 * locally on strings and already-fetched topic detail, without any request.
 */
package com.belnevik.danjuan.core.business.topic;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.base.Cancelable;
import com.belnevik.danjuan.api.request.topic.TopicAddRequest;
import com.belnevik.danjuan.api.request.topic.TopicDetailRequest;
import com.belnevik.danjuan.api.request.topic.TopicJoinListRequest;
import com.belnevik.danjuan.api.request.topic.TopicListRequest;
import com.belnevik.danjuan.api.request.topic.TopicStoryListRequest;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.api.response.topic.TopicAddDataResponse;
import com.belnevik.danjuan.api.response.topic.TopicCheckRightDataResponse;
import com.belnevik.danjuan.api.response.topic.TopicDetailDataResponse;
import com.belnevik.danjuan.api.response.topic.TopicJoinListDataResponse;
import com.belnevik.danjuan.api.response.topic.TopicListDataResponse;
import com.belnevik.danjuan.api.response.topic.TopicStoryListDataResponse;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.Topic;
import com.belnevik.danjuan.model.enumtype.TopicListType;
import com.belnevik.danjuan.model.enumtype.TopicStoryListType;

import java.util.List;
import java.util.regex.Pattern;

/**
 * All members are static and no state is kept between calls, so each call creates and owns its own
 * request object.
 */
public class TopicApi {

    /**
     * 获取话题列表
     *
     * @param listType       列表类型
     * @param timestamp      时间戳
     * @param nextPageSign   下一页标识
     * @param pageSize       分页大小
     * @param resultCallback 结果回调
     */
    public static Cancelable fetchTopicList(TopicListType listType,
                                            Long timestamp,
                                            Integer nextPageSign,
                                            Integer pageSize,
                                            final Callback<TopicListDataResponse> resultCallback) {
        // The arguments are copied as given; null values are passed into the request fields
        // unchanged.
        TopicListRequest listRequest = new TopicListRequest();
        listRequest.type = listType;
        listRequest.timestamp = timestamp;
        // The caller's nextPageSign is stored as the request's pageIndex, so the page token from
        // the previous response goes back in this field.
        listRequest.pageIndex = nextPageSign;
        listRequest.pageSize = pageSize;
        // The callback is attached before executeAsync so the request already has it when the
        // response arrives.
        listRequest.setCallback(new ApiCallback<TopicListDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<TopicListDataResponse> topicListDataResponseFDJApiRequest, TopicListDataResponse topicListDataResponse) {
                // The full response object is passed on unchanged; a null resultCallback makes the
                // call fire-and-forget, and the result is dropped.
                if (resultCallback != null) resultCallback.onSuccess(topicListDataResponse);
            }

            @Override
            public void onError(int codeType, String msg) {
                if (resultCallback != null) {
                    resultCallback.onError(codeType, msg);
                }
            }
        });
        listRequest.executeAsync();
        // The returned request is the handle the caller uses to cancel the in-flight call.
        return listRequest;
    }


    /**
     * 获取话题下的故事列表
     *
     * @param topicId        话题ID
     * @param listType       列表类型
     * @param timestamp      时间戳
     * @param nextPageSign   下一页标识
     * @param pageSize       分页大小
     * @param resultCallback 结果回调
     */
    public static Cancelable fetchTopicStoryList(Long topicId,
                                                 TopicStoryListType listType,
                                                 Long timestamp,
                                                 Integer nextPageSign,
                                                 Integer pageSize,
                                                 final Callback<List<StoryDetailDataResponse>> resultCallback) {
        TopicStoryListRequest topicStoryListRequest = new TopicStoryListRequest();
        topicStoryListRequest.topicId = topicId;
        topicStoryListRequest.type = listType;
        topicStoryListRequest.timestamp = timestamp;
        topicStoryListRequest.pageIndex = nextPageSign;
        topicStoryListRequest.pageSize = pageSize;
        // The request callback is typed on the wrapper response, but the caller's Callback
        // receives only its list.
        topicStoryListRequest.setCallback(new ApiCallback<TopicStoryListDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<TopicStoryListDataResponse> topicStoryListDataResponseFDJApiRequest, TopicStoryListDataResponse topicStoryListDataResponse) {
                // Only the storys field is forwarded, so the caller gets the list itself rather
                // than the wrapper response.
                if (resultCallback != null) resultCallback.onSuccess(topicStoryListDataResponse.storys);
            }

            @Override
            public void onError(int codeType, String msg) {
                if (resultCallback != null) resultCallback.onError(codeType, msg);
            }
        });
        topicStoryListRequest.executeAsync();
        return topicStoryListRequest;
    }

    /**
     * 添加一个话题
     *
     * @param title          标题
     * @param content        内容
     * @param expireDays     过期时间
     * @param resultCallback 结果回调
     */
    public static void addTopic(String title,
                                String content,
                                Integer expireDays,
                                final Callback<Topic> resultCallback) {
        // Returns void, so the caller has no Cancelable for this request and learns the outcome
        // only through resultCallback.
        TopicAddRequest addRequest = new TopicAddRequest();
        addRequest.title = title;
        addRequest.content = content;
        addRequest.expireDays = expireDays;
        addRequest.setCallback(new ApiCallback<TopicAddDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<TopicAddDataResponse> topicAddDataResponseFDJApiRequest, TopicAddDataResponse topicAddDataResponse) {
                // Unwraps the created topic from the response, so the caller receives the Topic
                // entity alone.
                if (resultCallback != null) resultCallback.onSuccess(topicAddDataResponse.topic);
            }

            @Override
            public void onError(int codeType, String msg) {
                if (resultCallback != null) resultCallback.onError(codeType, msg);
            }
        });
        addRequest.executeAsync();
    }

    /**
     * 获取指定话题数据
     *
     * @param topicId        话题ID
     * @param resultCallback 结果回调
     */
    public static void fetchTopicDetail(Long topicId,
                                        final Callback<TopicDetailDataResponse> resultCallback) {
        // Only the topic id is sent; the whole detail response is forwarded, which
        // appendTopicStatus can later read.
        TopicDetailRequest detailRequest = new TopicDetailRequest();
        detailRequest.topicId = topicId;
        detailRequest.setCallback(new ApiCallback<TopicDetailDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<TopicDetailDataResponse> topicDetailDataResponseFDJApiRequest, TopicDetailDataResponse topicDetailDataResponse) {
                if (resultCallback != null) resultCallback.onSuccess(topicDetailDataResponse);
            }

            @Override
            public void onError(int codeType, String msg) {
                if (resultCallback != null) resultCallback.onError(codeType, msg);
            }
        });
        detailRequest.executeAsync();
    }

    /**
     * 获取已加入的话题列表
     *
     * @param timestamp      时间戳
     * @param pageSize       分页大小
     * @param resultCallback 结果回调
     */
    public static Cancelable fetchJoinedTopics(Long timestamp,
                                               Integer pageSize,
                                               final Callback<TopicJoinListDataResponse> resultCallback) {
        // Pages only by timestamp and pageSize; unlike the other list calls, no type or page index
        // is set.
        TopicJoinListRequest joinListRequest = new TopicJoinListRequest();
        joinListRequest.timestamp = timestamp;
        joinListRequest.pageSize = pageSize;
        joinListRequest.setCallback(new ApiCallback<TopicJoinListDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<TopicJoinListDataResponse> topicJoinListDataResponseFDJApiRequest, TopicJoinListDataResponse topicJoinListDataResponse) {
                if (resultCallback != null) resultCallback.onSuccess(topicJoinListDataResponse);
            }

            @Override
            public void onError(int codeType, String msg) {
                if (resultCallback != null) resultCallback.onError(codeType, msg);
            }
        });
        joinListRequest.executeAsync();
        return joinListRequest;
    }

    /**
     * 检查是否有发起话题权限
     *
     * @param resultCallback 结果回调
     */
    public static void checkTopicRight(final Callback<TopicCheckRightDataResponse> resultCallback) {
        // No dedicated request class is used here: an anonymous ApiRequest supplies only the HTTP
        // method and the absolute URL, so no parameters are sent.
        ApiRequest<TopicCheckRightDataResponse> checkRightRequest = new ApiRequest<TopicCheckRightDataResponse>() {
            @Override
            public HttpMethod getHttpMethod() {
                return HttpMethod.GET;
            }

            @Override
            public String getUrl() {
                // The URL is built from the ApiUrl entry each time getUrl is called.
                return ApiUrl.TopicCheckRight.getAbsoluteUrl();
            }
        };
        checkRightRequest.setCallback(new ApiCallback<TopicCheckRightDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<TopicCheckRightDataResponse> topicCheckRightDataResponseFDJApiRequest, TopicCheckRightDataResponse topicCheckRightDataResponse) {
                if (resultCallback != null) resultCallback.onSuccess(topicCheckRightDataResponse);
            }

            @Override
            public void onError(int codeType, String msg) {
                if (resultCallback != null) resultCallback.onError(codeType, msg);
            }
        });
        checkRightRequest.executeAsync();
    }


    /**
     * 内容不为空、不含表情、不含换行且不以空格开头
     *
     * @param content 内容
     * @return 是/否
     */
    public static boolean isValidContent(String content) {
        // The checks short-circuit left to right, and the null test comes first so the helpers
        // never receive null. An empty string passes every check and returns true; " hi" fails on
        // the leading space.
        return content != null && !containsEmoji(content) && !containsNewline(content) && !startsWithSpace(content);
    }

    private static boolean startsWithSpace(String content) {
        // The length test keeps charAt(0) from throwing on an empty string. Only the plain space
        // character counts, so a leading tab passes.
        return (content.length() > 0) && (' ' == content.charAt(0));
    }


    /**
     * 包含换行
     *
     * @param content 内容
     * @return 是/否
     */
    private static boolean containsNewline(String content) {
        // Only the '\n' character is matched, so text containing a lone '\r' is not caught by this
        // check.
        String reg = "\n";
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(reg);
        return pattern.matcher(content).find();
    }

    /**
     * 判断是否含有emoji表情
     *
     * @param content 内容
     * @return 是/否
     */
    public static boolean containsEmoji(String content) {
        // The pattern has three character-class alternatives, and find() reports a match anywhere
        // in the text, so a single matching character anywhere makes the result true.
        String reg = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
        Pattern pattern = Pattern.compile(reg, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        return pattern.matcher(content).find();
    }

    public static boolean isEmojiFree(String content) {
        // Unlike isValidContent, this allows newlines and a leading space. Null returns false
        // rather than throwing.
        return content != null && !containsEmoji(content);
    }

    /**
     * 检查话题状态，并将状态描述追加到缓冲区
     *
     * @param topicCanStoryResponse 话题详情
     * @param strTopicStatus        状态描述
     * @return 话题有效时为true
     */
    public static boolean appendTopicStatus(TopicDetailDataResponse topicCanStoryResponse, StringBuffer strTopicStatus) {
        // strTopicStatus must be non-null, since every branch appends to it. Exactly one message
        // is appended per call, and only the final valid branch returns true.
        boolean checkStatus = false;
        // Any missing level of the nested response.topic.topic chain falls through to the
        // data-error message.
        if (topicCanStoryResponse != null && topicCanStoryResponse.topic != null && topicCanStoryResponse.topic.topic != null) {
            Topic curTopic = topicCanStoryResponse.topic.topic;
            // The checks run in a fixed order: forbidden, then validity, then verify status, then
            // time. A forbidden topic reports only its forbidden text, even if it is also expired.
            if (Boolean.TRUE.equals(curTopic.forbidden)) {
                strTopicStatus.append(curTopic.forbiddenToString());
            } else if (Boolean.FALSE.equals(curTopic.validity)) {
                strTopicStatus.append(curTopic.validityToString());
            } else if (curTopic.verifyStatus == null || curTopic.verifyStatus == 1) {
                // The topic's times are compared with the timestamp carried in the detail
                // response, not with the local clock. For example, expireAt 1000 and timestamp
                // 1000 give a difference of 0, so the topic counts as expired.
                if (curTopic.expireAt != null && (curTopic.expireAt - topicCanStoryResponse.timestamp <= 0)) {
                    strTopicStatus.append("该话题已过期");
                } else if (curTopic.publishAt != null && (curTopic.publishAt - topicCanStoryResponse.timestamp > 0)) {
                    strTopicStatus.append("该话题尚未生效");
                } else {
                    // This is reached only when the topic is not forbidden, not invalid, has
                    // verifyStatus null or 1, and is within its publish and expiry times (or those
                    // times are null).
                    strTopicStatus.append("话题有效");
                    checkStatus = true;
                }
            } else {
                strTopicStatus.append(curTopic.verifyStatusToString());
            }
        } else {
            strTopicStatus.append("话题数据错误");
        }
        return checkStatus;
    }
}
