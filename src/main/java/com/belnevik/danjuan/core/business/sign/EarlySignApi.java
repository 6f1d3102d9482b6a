/*
 * Exposes the early sign-in features as static calls. Each call builds one API request, sets a
 * callback and runs it asynchronously, forwarding the response or error code to an optional caller
 * Callback. Sign detail is the only call with local state: its response and the offset between the
 * server and device clocks are saved through EarlySignPreferences, and the no-argument
 * getSignDetail reads that saved copy without any request. Updating the sign cover also publishes
 * a plain-string EventBus topic on success or failure, after the caller's callback has run.
 */
package com.belnevik.danjuan.core.business.sign;

import android.os.Bundle;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.base.Cancelable;
import com.belnevik.danjuan.api.request.earlysign.EarlySignRankOfOneUserRequest;
import com.belnevik.danjuan.api.request.earlysign.EarlySignRankRequest;
import com.belnevik.danjuan.api.request.earlysign.EarlySignToSignRequest;
import com.belnevik.danjuan.api.request.earlysign.SignDetailRequest;
import com.belnevik.danjuan.api.request.earlysign.SignFriendsRequest;
import com.belnevik.danjuan.api.request.earlysign.SignHoldCoverRequest;
import com.belnevik.danjuan.api.request.earlysign.SignRecordRequest;
import com.belnevik.danjuan.api.response.early_sign.EarlySignDataResponse;
import com.belnevik.danjuan.api.response.early_sign.EarlySignRankDataResponse;
import com.belnevik.danjuan.api.response.early_sign.EarlySignRankOfOneUserDataResponse;
import com.belnevik.danjuan.api.response.early_sign.SignDetailDataResponse;
import com.belnevik.danjuan.api.response.early_sign.SignFriendDataResponse;
import com.belnevik.danjuan.api.response.early_sign.SignHoldCoverDataResponse;
import com.belnevik.danjuan.api.response.early_sign.SignRecordDataResponse;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.model.enumtype.EarlySignRankType;

/**
 * 早起打卡API
 */
public class EarlySignApi {

    /**
     * 获取本地的签到信息
     */
    public static SignDetailDataResponse getSignDetail() {
        // Reads only the saved copy, so it returns null until a network getSignDetail has stored
        // one, and it can lag behind the server.
        return EarlySignPreferences.getInstance().getSignDetail();
    }

    /**
     * 获取签到信息
     */
    public static void getSignDetail(final Callback<SignDetailDataResponse> callback) {
        SignDetailRequest request = new SignDetailRequest();

        request.setCallback(new ApiCallback<SignDetailDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<SignDetailDataResponse> request, SignDetailDataResponse response) {

                // A null response saves nothing and leaves the earlier copy and offset in place,
                // but the callback still receives null.
                if (null != response) {
                    // The offset is server time minus device time. For example, a server timestamp
                    // of 1000500 while the device clock reads 1000000 stores 500, which is
                    // positive when the server is ahead. A response without a timestamp stores 0,
                    // replacing any earlier offset.
                    long timeDiff = 0;
                    if (null != response.timestamp) {
                        //获取当前时间和服务器时间的差值
                        timeDiff = response.timestamp - System.currentTimeMillis();
                    }
                    //保存本地时间和服务器时间的差值
                    EarlySignPreferences.getInstance().saveTimeDiff(timeDiff);
                    //保存签到信息
                    EarlySignPreferences.getInstance().saveSignDetail(response);
                }

                // Saving happens before the callback, so a caller that reads getSignDetail() or
                // the offset inside onSuccess sees the new values.
                if (null != callback) {
                    callback.onSuccess(response);
                }

            }

            @Override
            public void onError(int code, String msg) {
                if (null != callback) {
                    callback.onError(code, msg);
                }
            }
        });
        // Runs asynchronously, so the method returns before anything is saved.
        request.executeAsync();
    }

    /**
     * 签到
     */
    public static void getEarlySign(final Callback<EarlySignDataResponse> callback) {

        // Performs the sign-in itself; it does not update the saved detail, so the local copy
        // changes only on the next detail fetch.
        EarlySignToSignRequest request = new EarlySignToSignRequest();

        request.setCallback(new ApiCallback<EarlySignDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<EarlySignDataResponse> request, EarlySignDataResponse response) {

                if (null != callback) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (null != callback) {
                    callback.onError(code, msg);
                }
            }
        });

        request.executeAsync();

    }

    /**
     * 获取签到排行榜
     *
     * @param pageIndex 当前页码
     * @param pageSize  每页数量
     * @param rankType  排行榜类型
     */
    public static Cancelable getEarlySignRank(
            final Integer rankType,
            final Integer pageIndex,
            final Integer pageSize,
            final Callback<EarlySignRankDataResponse> callback) {
        EarlySignRankRequest request = new EarlySignRankRequest();
        // The rank type arrives as a code and is converted to EarlySignRankType before it is set
        // on the request.
        request.rankType = EarlySignRankType.getTypeByCode(rankType);
        request.pageIndex = pageIndex;
        request.pageSize = pageSize;

        request.setCallback(new ApiCallback<EarlySignRankDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<EarlySignRankDataResponse> request, EarlySignRankDataResponse response) {
                if (null != callback) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (null != callback) {
                    callback.onError(code, msg);
                }
            }
        });

        request.executeAsync();

        // The request is returned as a Cancelable so that the caller can stop the page load; the
        // other calls in this class return nothing.
        return request;
    }

    /**
     * 获取某个用户的排行数据
     *
     * @param rankType 排行榜类型
     * @param uid      用户UID
     */

    public static void getEarlySignRankOfOneUser(
            final int rankType,
            final Long uid,
            final Callback<EarlySignRankOfOneUserDataResponse> callback) {

        // Same code-to-enum conversion as getEarlySignRank, but this call returns nothing, so it
        // cannot be cancelled.
        final EarlySignRankType rankTypeEnum = EarlySignRankType.getTypeByCode(rankType);

        EarlySignRankOfOneUserRequest request = new EarlySignRankOfOneUserRequest();
        request.rankType = rankTypeEnum;
        request.uid = uid;

        request.setCallback(new ApiCallback<EarlySignRankOfOneUserDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<EarlySignRankOfOneUserDataResponse> request, EarlySignRankOfOneUserDataResponse response) {
                if (null != callback) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (null != callback) {
                    callback.onError(code, msg);
                }
            }
        });

        request.executeAsync();


    }

    /**
     * 获取签到记录
     *
     * @param startTime 时间范围，开始时间
     * @param endTime   时间范围，结束时间
     * @param callback  结果回调
     */
    public static void getSignRecord(
            Long startTime,
            Long endTime,
            final Callback<SignRecordDataResponse> callback) {

        SignRecordRequest request = new SignRecordRequest();
        // Both bounds are passed to the request as given; this method does not check them.
        request.startTime = startTime;
        request.endTime = endTime;

        request.setCallback(new ApiCallback<SignRecordDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<SignRecordDataResponse> request, SignRecordDataResponse response) {

                if (null != callback) {
                    callback.onSuccess(response);
                }

            }

            @Override
            public void onError(int code, String msg) {

                if (null != callback) {
                    callback.onError(code, msg);
                }

            }
        });

        request.executeAsync();

    }


    /**
     * 获取好友签到数据
     *
     * @param pageIndex 当前页码
     * @param pageSize  每页数据量
     * @param callback  结果回调
     */
    public static void getSignFriends(
            int pageIndex,
            int pageSize,
            final Callback<SignFriendDataResponse> callback) {

        SignFriendsRequest request = new SignFriendsRequest();
        // The paging values go to the request unchanged; unlike getEarlySignRank, this call is not
        // cancellable.
        request.pageIndex = pageIndex;
        request.pageSize = pageSize;

        request.setCallback(new ApiCallback<SignFriendDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<SignFriendDataResponse> request, SignFriendDataResponse response) {
                if (null != callback) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int code, String msg) {

                if (null != callback) {
                    callback.onError(code, msg);
                }

            }
        });

        request.executeAsync();

    }

    /**
     * 获取更新签到封面
     *
     * @param image     签到图片
     * @param signature 签到文案
     * @param callback  结果回调
     */
    public static void holdSignCover(
            final String image,
            final String signature,
            final Callback<SignHoldCoverDataResponse> callback) {

        SignHoldCoverRequest request = new SignHoldCoverRequest();
        request.image = image;
        request.signature = signature;

        request.setCallback(new ApiCallback<SignHoldCoverDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<SignHoldCoverDataResponse> request, SignHoldCoverDataResponse response) {
                // The caller's callback runs first; the success topic is then published even when
                // the response is null.
                if (null != callback) {
                    callback.onSuccess(response);
                }

                Bundle args = new Bundle();

                // storyId is added only when the response carries one, so listeners get a bundle
                // that may lack it; image and signature always come from the arguments, not from
                // the response.
                if (null != response && null != response.storyId) {
                    args.putLong("sign_hold_cover_story_id", response.storyId);
                }

                args.putString("sign_hold_cover_image", image);
                args.putString("sign_hold_cover_signature", signature);
                // The topic is a plain string, not an EventBus.topicKey value like the ones
                // LoginManager publishes.
                EventBus.publish("sign_hold_cover_success", args);
            }

            @Override
            public void onError(int code, String msg) {
                if (null != callback) {
                    callback.onError(code, msg);
                }

                // Failure publishes the topic with no bundle, so the error code and message reach
                // only the callback.
                EventBus.publish("sign_hold_cover_failure");
            }
        });

        request.executeAsync();

    }

}
