/*
 * Static helpers for the pixel-art game endpoints. Each one builds a request, fills in its fields,
 * attaches an ApiCallback that forwards success or error to the caller's optional Callback, and
 * starts the request asynchronously. The two image methods use the same request type and differ
 * only in the format value they set. Only getBuildInfo returns its request, typed as Cancelable,
 * so the caller can cancel it. No state is kept between calls.
 */
package com.belnevik.danjuan.core.business.pixelgame;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.base.Cancelable;
import com.belnevik.danjuan.api.request.pixelgame.PixelGameBuildInfoRequest;
import com.belnevik.danjuan.api.request.pixelgame.PixelGameCreateImageRequest;
import com.belnevik.danjuan.api.request.pixelgame.PixelGameBoardDefaultRequest;
import com.belnevik.danjuan.api.response.pixelgame.PixelGameBoardDefaultResponse;
import com.belnevik.danjuan.api.response.pixelgame.PixelGameBuildInfoResponse;
import com.belnevik.danjuan.api.response.pixelgame.PixelGameCreateImageResponse;
import com.belnevik.danjuan.core.callback.Callback;

/**
 * 像素画游戏Api
 *
 */
public class PixelGameApi {

    /**
     * 获取默认棋盘
     *
     * @param callback 获取默认棋盘的回调
     */
    public static void getDefaultBoard(Callback<PixelGameBoardDefaultResponse> callback) {
        PixelGameBoardDefaultRequest boardRequest = new PixelGameBoardDefaultRequest();
        // The adapter ignores the request argument and passes only the response on, so callers see
        // a plain Callback and not the ApiRequest types.
        boardRequest.setCallback(new ApiCallback<PixelGameBoardDefaultResponse>() {
            @Override
            public void onSuccess(ApiRequest<PixelGameBoardDefaultResponse> request, PixelGameBoardDefaultResponse response) {
                // A null callback is allowed: the request still runs and its result is dropped.
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
        // Returns at once; the result arrives later through the adapter above, and nothing is
        // returned to cancel it.
        boardRequest.executeAsync();
    }

    /**
     * 创建Gif格式的像素画图片
     *
     * @param id       id
     * @param callback 结果回调
     */
    public static void createGifImage(Long id, Callback<PixelGameCreateImageResponse> callback) {
        PixelGameCreateImageRequest imageRequest = new PixelGameCreateImageRequest();
        // The id is passed through as given, null included; nothing here checks it.
        imageRequest.id = id;
        // The f field carries the output format; "gif" here is the only difference from
        // createPngImage.
        imageRequest.f = "gif";

        imageRequest.setCallback(new ApiCallback<PixelGameCreateImageResponse>() {
            @Override
            public void onSuccess(ApiRequest<PixelGameCreateImageResponse> request, PixelGameCreateImageResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
        // Fire and forget, like getDefaultBoard: the caller gets no handle to cancel the image
        // build.
        imageRequest.executeAsync();
    }


    /**
     * 创建Png格式的像素画图片
     *
     * @param id       id
     * @param callback 结果回调
     */
    public static void createPngImage(Long id, Callback<PixelGameCreateImageResponse> callback) {
        PixelGameCreateImageRequest imageRequest = new PixelGameCreateImageRequest();
        imageRequest.id = id;
        // Same request as createGifImage, but with the format set to "png".
        imageRequest.f = "png";

        imageRequest.setCallback(new ApiCallback<PixelGameCreateImageResponse>() {
            @Override
            public void onSuccess(ApiRequest<PixelGameCreateImageResponse> request, PixelGameCreateImageResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
        imageRequest.executeAsync();
    }

    /**
     * 获取构建对象
     *
     * @param id       id
     * @param callback 结果回调
     */
    public static Cancelable getBuildInfo(Long id, Callback<PixelGameBuildInfoResponse> callback) {
        PixelGameBuildInfoRequest buildInfoRequest = new PixelGameBuildInfoRequest();
        // Only the id is set on this request; there is no format field.
        buildInfoRequest.id = id;

        buildInfoRequest.setCallback(new ApiCallback<PixelGameBuildInfoResponse>() {
            @Override
            public void onSuccess(ApiRequest<PixelGameBuildInfoResponse> request, PixelGameBuildInfoResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
        // The request is started before it is returned, so a caller that cancels it acts on a
        // request already in flight.
        buildInfoRequest.executeAsync();

        // Handing the request back as Cancelable lets a screen drop the build-info call, for
        // example when it closes.
        return buildInfoRequest;
    }

}
