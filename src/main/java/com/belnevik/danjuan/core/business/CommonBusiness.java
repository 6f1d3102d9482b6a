/*
 * Static helpers that wrap app-wide API calls and image uploads. Most public methods turn a
 * request's ApiCallback, or an upload's progress events, into one onSuccess or onError on the
 * caller's Callback, and every callback argument may be null. The city list is cached as JSON in a
 * temp-directory file. fetchCities sends the stored update timestamp only while that file exists
 * and writes a non-empty result back on a background task. loadCities reads that file when it is
 * present and otherwise falls back to fetchCities. Light and comment operations publish EventBus
 * events keyed by story id after the server accepts them.
 */
package com.belnevik.danjuan.core.business;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.common.FeedbackRequest;
import com.belnevik.danjuan.api.request.common.InformConfigRequest;
import com.belnevik.danjuan.api.request.common.ReportRequest;
import com.belnevik.danjuan.api.request.common.AddressRequest;
import com.belnevik.danjuan.api.request.common.FunctionConfigRequest;
import com.belnevik.danjuan.api.request.light.LightAddRequest;
import com.belnevik.danjuan.api.request.light.LightDeleteRequest;
import com.belnevik.danjuan.api.request.school.SchoolNearbyRequest;
import com.belnevik.danjuan.api.request.comment.CommentAddRequest;
import com.belnevik.danjuan.api.request.comment.CommentDeleteRequest;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.comment.CommentDataResponse;
import com.belnevik.danjuan.api.response.common.AddressDataResponse;
import com.belnevik.danjuan.api.response.common.FunctionConfigDataResponse;
import com.belnevik.danjuan.api.response.common.InformConfigDataResponse;
import com.belnevik.danjuan.api.response.common.InformDataResponse;
import com.belnevik.danjuan.api.response.light.LightDataResponse;
import com.belnevik.danjuan.api.response.school.SchoolNearbyDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.cloud.CloudUploader;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.task.TaskRunner;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.model.entity.ReportReason;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.InformConfigType;
import com.belnevik.danjuan.model.enumtype.ReportType;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DebugLog;
import com.belnevik.danjuan.util.FileUtils;
import com.belnevik.danjuan.util.ImageUtils;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 公用业务
 */

public class CommonBusiness {

    /**
     * Uploads the file at the URI's path through a new CloudUploader. The URL is read from that
     * same uploader instance when the completed event arrives, which is why the uploader is final
     * and captured by the listener. Canceled and failed transfers both become onError(-1, ...).
     * Intermediate progress events produce no callback.
     */
    public static void uploadImage(Uri imageUri, final Callback<String> callback) {
        File image = new File(imageUri.getPath());
        if (image == null) {
            if (callback != null) {
                callback.onError(-1, "图片处理失败");
            }
            return;
        }

        final CloudUploader uploader = new CloudUploader();
        uploader.uploadImage(image, new UiProgressListener() {
            @Override
            public void HandleProgressChanged(ProgressEvent progressEvent) {
                if (ProgressEventType.TRANSFER_COMPLETED_EVENT == progressEvent.getEventType()) {
                    if (callback != null) {
                        String url = uploader.getUrl();
                        callback.onSuccess(url);
                    }
                } else if (ProgressEventType.TRANSFER_CANCELED_EVENT == progressEvent.getEventType()
                        || ProgressEventType.TRANSFER_FAILED_EVENT == progressEvent.getEventType()) {
                    if (callback != null) {
                        callback.onError(-1, "图片上传失败");
                    }
                }
            }

            // Nothing is done with the persistable transfer handed to this listener, so no
            // transfer state is kept by this method.
            @Override
            public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {

            }
        });
    }

    /**
     * Decodes a downsampled bitmap sized toward reqWidth and reqHeight, writes it to a file in the
     * cache directory, and uploads that file. Completion and failure are mapped exactly as in
     * uploadImage. The file name is constant, so every call writes to the same path.
     */
    public static void uploadScaledImage(String picPath, int reqWidth, int reqHeight,
                                         final Callback<String> callback) {
        Bitmap smallbitmap = ImageUtils.decodeSampledBitmap(picPath, reqWidth, reqHeight);
        final File file = new File(FileUtils.getCacheDirectory(AppContextHolder.getContext()),
                "/tmp_smallbitmap.png");
        // When the bitmap cannot be saved, the upload is skipped and the caller gets onError with
        // code -1.
        if (!ImageUtils.saveBitmap(smallbitmap, file)) {
            if (callback != null) {
                callback.onError(-1, "图片处理失败");
            }
            return;
        }
        final CloudUploader uploader = new CloudUploader();
        uploader.uploadImage(file, new UiProgressListener() {
            @Override
            public void HandleProgressChanged(ProgressEvent progressEvent) {
                if (ProgressEventType.TRANSFER_COMPLETED_EVENT == progressEvent.getEventType()) {
                    if (callback != null) {
                        String url = uploader.getUrl();
                        callback.onSuccess(url);
                    }
                } else if (ProgressEventType.TRANSFER_CANCELED_EVENT == progressEvent.getEventType()
                        || ProgressEventType.TRANSFER_FAILED_EVENT == progressEvent.getEventType()) {
                    if (callback != null) {
                        callback.onError(-1, "图片上传失败");
                    }
                }
            }

            @Override
            public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {

            }
        });
    }

    /**
     * Requests the city list and, on success, records the server timestamp and refreshes the local
     * cache file, then hands the response to the caller.
     */
    public static void fetchCities(final Callback<AddressDataResponse> callback) {
        final Long lastUpdateAt = AccountFacade.getApiAddressUpdateTimestamp();
        AddressRequest request = new AddressRequest();
        // An incremental fetch is requested only when a stored timestamp exists, is not zero, and
        // the cache file is still present. For example, if area.json was deleted, the stored
        // timestamp is ignored and lastUpdateAt stays unset, so the request does not depend on a
        // cache that no longer exists.
        if (lastUpdateAt != null && !lastUpdateAt.equals(new Long(0)) && getAreaFile().exists()) {
            request.lastUpdateAt = lastUpdateAt;
        }
        request.setCallback(new ApiCallback<AddressDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<AddressDataResponse> apiRequest, AddressDataResponse response) {
                if (response != null) {
                    // The timestamp is stored even when the list below is empty, so the next call
                    // asks only for changes after this response.
                    AccountFacade.setApiAddressUpdateTimestamp(response.timestamp);
                    // The cache is overwritten only for a non-empty list, so an empty incremental
                    // answer keeps the existing file. The write runs asynchronously, so the
                    // caller's onSuccess may run before the file is updated.
                    if (response.allCity != null && response.allCity.size() > 0) {
                        saveCities(getAreaFile(), response);
                    }
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } else {
                    if (callback != null) {
                        // A null response body is reported as the 500 code and message from
                        // ApiResponse.Code rather than as success.
                        callback.onError(ApiResponse.Code._500.getCode(), ApiResponse.Code._500.getMessage());
                    }
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                DebugLog.info("CommonBusiness", "获取城市失败 " + statusCode + errorMessage);
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Serializes the whole response with Gson and writes it to cacheFile on a TaskRunner
     * background task. Exceptions are only printed, and the Boolean result is not read by anything
     * here, so callers are not told whether the write succeeded.
     */
    private static void saveCities(final File cacheFile, final AddressDataResponse response) {
        TaskRunner.execute(new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                FileOutputStream fileOutputStream = null;
                OutputStreamWriter outputStreamWriter = null;
                Gson gson = new Gson();
                String strJson = gson.toJson(response);
                try {
                    fileOutputStream = new FileOutputStream(cacheFile);
                    outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.append(strJson);
                    DebugLog.info("CommonBusiness", "城市写入文件成功 " + cacheFile.getAbsoluteFile());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing the writer flushes its buffered text and also closes the wrapped
                    // stream. The second close covers the case where the stream opened but
                    // creating the writer threw.
                    if (outputStreamWriter != null) {
                        try {
                            outputStreamWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Prefers the cached file whenever it exists, with no check of its age. Only a call to
     * fetchCities refreshes the cache.
     */
    public static void loadCities(final Callback<AddressDataResponse> callback) {
        File file = getAreaFile();
        if (file.exists()) {
            readCitiesFile(file, callback);
        } else {
            fetchCities(callback);
        }
    }

    /**
     * Builds a new File for area.json in the temp directory on each call. fetchCities, loadCities
     * and the save path all rely on this one location.
     */
    private static File getAreaFile() {
        return new File(FileUtils.getTempDirectory(AppContextHolder.getContext()), "/area.json");
    }

    /**
     * Parses the cached JSON off the main thread and delivers the result in onPostExecute, which
     * AsyncTask runs on the main thread.
     */
    private static void readCitiesFile(final File file, final Callback<AddressDataResponse> callback) {
        TaskRunner.execute(new AsyncTask<Void, Integer, AddressDataResponse>() {
            @Override
            protected AddressDataResponse doInBackground(Void... voids) {
                FileReader fileReader = null;
                AddressDataResponse response;
                try {
                    fileReader = new FileReader(file);
                    Gson gson = new Gson();
                    // Gson returns null for an empty file. A read or parse exception also leaves
                    // the response null, and both cases end in onError(-1, ...) below.
                    response = gson.fromJson(fileReader, AddressDataResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = null;
                } finally {
                    if (fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return response;
            }

            @Override
            protected void onPostExecute(AddressDataResponse addressDataResponse) {
                if (callback != null) {
                    if (addressDataResponse != null) {
                        callback.onSuccess(addressDataResponse);
                    } else {
                        callback.onError(-1, "数据为空");
                    }
                }
            }
        });
    }

    /**
     * Passes the function-config result straight through. Unlike fetchCities, a null response is
     * forwarded as a success.
     */
    public static void fetchFunctionConfig(final Callback<FunctionConfigDataResponse> callback) {
        FunctionConfigRequest request = new FunctionConfigRequest();
        request.setCallback(new ApiCallback<FunctionConfigDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<FunctionConfigDataResponse> apiRequest, FunctionConfigDataResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Page size is fixed at 20 and pageIndex is sent as given. lng and lat are boxed and are
     * copied onto the request unchanged.
     */
    public static void fetchSchoolsNearby(int pageIndex, Double lng, Double lat, final Callback<SchoolNearbyDataResponse> callback) {
        SchoolNearbyRequest request = new SchoolNearbyRequest();
        request.lng = lng;
        request.lat = lat;
        request.pageIndex = pageIndex;
        request.pageSize = 20;
        request.setCallback(new ApiCallback<SchoolNearbyDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<SchoolNearbyDataResponse> apiRequest, SchoolNearbyDataResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Adds a light with type 1, the same type value that cancelLightStory and postComment use for
     * stories. The caller's callback runs first. The "story_light" event is then published on
     * every success, with the light entity only when the response carries one, so listeners must
     * handle its absence.
     */
    public static void lightStory(final Long storyId, final Callback<LightDataResponse> callback) {
        LightAddRequest request = new LightAddRequest();
        request.rid = storyId;
        request.type = 1;
        request.setCallback(new ApiCallback<LightDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<LightDataResponse> apiRequest, LightDataResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
                Bundle bundle = new Bundle();
                // putLong unboxes storyId, so storyId must be non-null here.
                bundle.putLong("story_id", storyId);
                if (response != null && response.light != null) {
                    bundle.putSerializable("story_light_entity", response.light);
                }
                EventBus.publish("story_light", bundle);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Removes a story light. On success, the "story_light_cancel" event carries only the story id,
     * after the caller's callback has run.
     */
    public static void cancelLightStory(final Long storyId, final Callback<DataResponse> callback) {
        LightDeleteRequest request = new LightDeleteRequest();
        request.rid = storyId;
        request.type = 1;
        request.setCallback(new ApiCallback<DataResponse>() {
            @Override
            public void onSuccess(ApiRequest<DataResponse> apiRequest, DataResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
                Bundle bundle = new Bundle();
                bundle.putLong("story_id", storyId);

                EventBus.publish("story_light_cancel", bundle);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }

            }
        });
        request.executeAsync();
    }

    /**
     * beUserId is sent only for a user with a positive id. For example, a null user or an id of 0
     * sends null. pid and content are passed through unchanged.
     */
    public static void postComment(final Long storyId, final User user, Long pid, String content, final Callback<CommentDataResponse> callback) {
        CommentAddRequest request = new CommentAddRequest();
        request.type = 1;
        request.rid = storyId;
        request.beUserId = (user == null || user.id == null || user.id <= 0) ? null : user.id;
        request.pid = pid;
        request.content = content;
        request.setCallback(new ApiCallback<CommentDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<CommentDataResponse> apiRequest, CommentDataResponse response) {
                // The returned comment is completed before it is broadcast. A missing author
                // becomes the current account user, and a missing reply target becomes the passed
                // user. The event is published before the caller's callback, and only when a
                // comment came back.
                if (response != null && response.comment != null) {
                    if (response.comment.user == null) {
                        response.comment.user = AccountFacade.getUser();
                    }
                    if (response.comment.beUser == null && user != null) {
                        response.comment.beUser = user;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("story_id", storyId);
                    bundle.putSerializable("story_comment_entity", response.comment);

                    EventBus.publish("story_comment", bundle);
                }
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Deletes by comment id alone. storyId is used only to label the "comment_delete" event.
     */
    public static void deleteComment(final Long storyId, final Long commentId, final Callback<DataResponse> callback) {
        CommentDeleteRequest request = new CommentDeleteRequest();
        request.id = commentId;
        request.setCallback(new ApiCallback<DataResponse>() {
            @Override
            public void onSuccess(ApiRequest<DataResponse> apiRequest, DataResponse response) {
                Bundle bundle = new Bundle();
                // Unlike the light methods, each id is added only when non-null, so the event
                // bundle may lack either key. The event is published before the caller's callback.
                if (storyId != null) {
                    bundle.putLong("story_id", storyId);
                }
                if (commentId != null) {
                    bundle.putLong("comment_id", commentId);
                }

                EventBus.publish("comment_delete", bundle);

                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Sends feedback fields unchanged; imgUrls is a single string, so any joining of several URLs
     * is left to the caller.
     */
    public static void submitFeedback(Integer type, String content, String imgUrls, String deviceInfo,
                                      final Callback<DataResponse> callback) {
        FeedbackRequest request = new FeedbackRequest();
        request.type = type;
        request.content = content;
        request.imgUrls = imgUrls;
        request.deviceInfo = deviceInfo;
        request.setCallback(new ApiCallback<DataResponse>() {
            @Override
            public void onSuccess(ApiRequest<DataResponse> apiRequest, DataResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Fetches the inform configuration for the given InformConfigType and forwards the response or
     * error unchanged.
     */
    public static void fetchInformConfig(InformConfigType id, final Callback<InformConfigDataResponse> callback) {
        InformConfigRequest request = new InformConfigRequest();
        request.id = id;
        request.setCallback(new ApiCallback<InformConfigDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<InformConfigDataResponse> apiRequest, InformConfigDataResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Reduces each ReportReason to its integer type. For example, reasons with types 2 and 5 send
     * [2, 5]. A null or empty list sends an empty list, never null.
     */
    public static void submitReport(ReportType type, Long rid, List<ReportReason> reason, final Callback<InformDataResponse> callback) {
        ReportRequest request = new ReportRequest();
        request.type = type;
        request.rid = rid;
        ArrayList<Integer> reasonTypes = new ArrayList<>();
        if (reason != null && reason.size() > 0) {
            for (ReportReason entity : reason) {
                reasonTypes.add(entity.type);
            }
        }
        request.reason = reasonTypes;
        request.setCallback(new ApiCallback<InformDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<InformDataResponse> apiRequest, InformDataResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Uses an anonymous ApiRequest that only supplies the time URL. Only the response's timestamp
     * field reaches the caller, as a Long.
     */
    public static void fetchServerTime(final Callback<Long> callback) {
        ApiRequest<DataResponse> request = new ApiRequest<DataResponse>() {
            @Override
            public String getUrl() {
                return ApiUrl.Time.getAbsoluteUrl();
            }
        };
        request.setCallback(new ApiCallback<DataResponse>() {
            @Override
            public void onSuccess(ApiRequest<DataResponse> apiRequest, DataResponse response) {
                if (callback != null) {
                    callback.onSuccess(response.timestamp);
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

}
