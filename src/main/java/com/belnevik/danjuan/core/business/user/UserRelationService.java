/*
 * Wraps the relation endpoints as asynchronous calls. Each method fills a request object, attaches
 * an ApiCallback that adapts the response into the app's Callback, then calls executeAsync, so
 * results arrive later on the request's callback thread. addFriend and confirmFriend take two
 * steps: a check request runs first, and the add request is sent only from its success handler.
 * loadFriends walks pages of 20 using a friend-list timestamp kept by AccountFacade, while
 * loadFriendUpdates uses a separate info timestamp stored there. Every callback parameter is
 * null-checked before use.
 */
package com.belnevik.danjuan.core.business.user;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.user.UserRelationAddRequest;
import com.belnevik.danjuan.api.request.user.UserRelationCheckRequest;
import com.belnevik.danjuan.api.request.user.UserRelationInfoChangeRequest;
import com.belnevik.danjuan.api.request.user.UserRelationListRequest;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.user.UserRelaListDataResponse;
import com.belnevik.danjuan.api.response.user.UserRelationCheckDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.RelationExtType;
import com.belnevik.danjuan.model.enumtype.UserRelationOpType;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;

import java.util.List;

/*
 *用户关系
 */

public class UserRelationService {

    /**
     * The server response body is ignored: any success is reported as true, and errors pass the
     * server code and message through unchanged.
     */
    public static void pullIntoBlacklist(final Long ruid, final Callback<Boolean> callback) {
        UserRelationAddRequest request = new UserRelationAddRequest();
        // Blacklist operations use the same add request as friend operations, selected by
        // relaType, with no extension fields.
        request.relaType = UserRelationOpType.PULL_IN_BLACKLIST;
        request.ruid = ruid;
        request.isRelaExt = false;

        request.setCallback(new ApiCallback<DataResponse>() {
            @Override
            public void onSuccess(
                ApiRequest<DataResponse> request, DataResponse result) {
                if (callback!=null){callback.onSuccess(true);}
            }

            @Override
            public void onError(int code, String message) {
                if (callback!=null){callback.onError(code,message);}
            }
        });

        request.executeAsync();
    }

    /**
     * Same shape as pullIntoBlacklist, with the REMOVE_FROM_BLACKLIST operation.
     */
    public static void removeFromBlacklist(final Long ruid, final Callback<Boolean> callback) {
        UserRelationAddRequest request = new UserRelationAddRequest();
        request.relaType = UserRelationOpType.REMOVE_FROM_BLACKLIST;
        request.ruid = ruid;
        request.isRelaExt = false;

        request.setCallback(new ApiCallback<DataResponse>() {
            @Override
            public void onSuccess(
                ApiRequest<DataResponse> request, DataResponse result) {
                if (callback!=null){callback.onSuccess(true);}
            }

            @Override
            public void onError(int code, String message) {
                if (callback!=null){callback.onError(code,message);}
            }
        });

        request.executeAsync();
    }

    /**
     * First asks the server whether a friend relation with ruid already exists. The add request is
     * sent only when it does not; an existing relation is reported as error code 0 without a
     * second request. On success the caller gets the add request's DataResponse as is.
     */
    public static void addFriend(final Long ruid, RelationExtType extType,
        String extMessage, String extText, final Callback<DataResponse> callback) {
        //首先调用添加好友前的验证操作，如果验证通过，再调用添加好友的操作
        UserRelationCheckRequest userRelationCheckRequest = new UserRelationCheckRequest();
        // The check takes a relation status type, while the add below takes a separate operation
        // type enum.
        userRelationCheckRequest.relaType = UserRelationStatusType.FRIEND_STATUS;
        userRelationCheckRequest.ruid = ruid;
        userRelationCheckRequest.setCallback(new ApiCallback<UserRelationCheckDataResponse>() {
            @Override public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override public void onSuccess(
                ApiRequest<UserRelationCheckDataResponse> request,
                UserRelationCheckDataResponse result) {
                if (result != null) {
                    if (!result.isExist) {
                        //当前的好友关系不存在，进行添加请求
                        UserRelationAddRequest userRelationAddRequest =
                            new UserRelationAddRequest();
                        userRelationAddRequest.relaType = UserRelationOpType.ADD_FRIEND;
                        userRelationAddRequest.ruid = ruid;
                        // NONE sends a plain add. Any other type sets isRelaExt and copies the
                        // type, message and text together, so the three always travel as one set.
                        if (extType == RelationExtType.NONE) {
                            userRelationAddRequest.isRelaExt = false;
                        } else {
                            userRelationAddRequest.isRelaExt = true;
                            userRelationAddRequest.relaExtType = extType;
                            userRelationAddRequest.relaExtMessage = extMessage;
                            userRelationAddRequest.relaExtText = extText;
                        }

                        userRelationAddRequest.setCallback(
                            new ApiCallback<DataResponse>() {
                                @Override
                                public void onSuccess(
                                    ApiRequest<DataResponse> request,
                                    DataResponse result) {
                                    if (callback != null) {
                                        callback.onSuccess(result);
                                    }
                                }

                                @Override
                                public void onError(int code, String message) {
                                    if (callback != null) {
                                        callback.onError(code, message);
                                    }
                                }
                            });

                        userRelationAddRequest.executeAsync();
                    } else {
                        //已经是好友关系，不进行请求
                        if (callback != null) {
                            callback.onError(0, "已是好友关系");
                        }
                    }
                }
            }
        });
        userRelationCheckRequest.executeAsync();
    }

    /**
     * Checks for a pending incoming friend request from ruid (FRIEND_ADD_RECEIVER_STATUS), and
     * sends CONFIRM_FRIEND only if one exists. No pending request gives error -1, and a null check
     * result gives the 500 code and message from ApiResponse.Code.
     */
    public static void confirmFriend(final Long ruid, final Callback<Boolean> callback) {
        //首先检查是否有好友请求，如果有，再调用确认好友的操作
        UserRelationCheckRequest userRelationCheckRequest = new UserRelationCheckRequest();
        userRelationCheckRequest.relaType = UserRelationStatusType.FRIEND_ADD_RECEIVER_STATUS;
        userRelationCheckRequest.ruid = ruid;

        userRelationCheckRequest.setCallback(new ApiCallback<UserRelationCheckDataResponse>() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onSuccess(
                ApiRequest<UserRelationCheckDataResponse> request,
                UserRelationCheckDataResponse result) {
                if (result != null) {
                    if (result.isExist) {
                        //有好友关系请求，进行确认好友请求
                        UserRelationAddRequest userRelationAddRequest =
                            new UserRelationAddRequest();
                        userRelationAddRequest.ruid = ruid;
                        userRelationAddRequest.relaType = UserRelationOpType.CONFIRM_FRIEND;
                        userRelationAddRequest.isRelaExt = false;

                        userRelationAddRequest.setCallback(
                            new ApiCallback<DataResponse>() {
                                @Override
                                public void onSuccess(
                                    ApiRequest<DataResponse> request,
                                    DataResponse result) {
                                    if (callback != null) {
                                        callback.onSuccess(true);
                                    }
                                }

                                @Override
                                public void onError(int code, String message) {
                                    if (callback != null) {
                                        callback.onError(code, message);
                                    }
                                }
                            });

                        userRelationAddRequest.executeAsync();
                    } else {
                        //没有好友关系请求，不进行请求
                        if (callback != null) {
                            callback.onError(-1, "已经是好友！");
                        }
                    }
                } else {
                    if (callback != null){
                        callback.onError(ApiResponse.Code._500.getCode(),ApiResponse.Code._500.getMessage());
                    }
                }
            }
        });

        userRelationCheckRequest.executeAsync();
    }

    /**
     * A single request with no pre-check; success is reported as true whatever the response body
     * holds.
     */
    public static void deleteFriend(Long ruid, final Callback<Boolean> callback) {
        UserRelationAddRequest userRelationAddRequest = new UserRelationAddRequest();
        userRelationAddRequest.ruid = ruid;
        userRelationAddRequest.relaType = UserRelationOpType.DELETE_FRIEND;
        userRelationAddRequest.isRelaExt = false;

        userRelationAddRequest.setCallback(new ApiCallback<DataResponse>() {
            @Override
            public void onSuccess(ApiRequest<DataResponse> request, DataResponse result) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });

        userRelationAddRequest.executeAsync();
    }

    /**
     * Fetches the blacklist in one request: page 1, up to 999 entries, and timestamp 0 so no time
     * window is applied. The whole response object is handed on, and a null response becomes the
     * 500 error.
     */
    public static void loadBlacklist(final Callback<UserRelaListDataResponse> callback) {
        UserRelationListRequest userRelationListRequest = new UserRelationListRequest();
        userRelationListRequest.relaType = UserRelationStatusType.PULL_IN_BLACKLIST_SENDER_STATUS;
        userRelationListRequest.pageIndex = 1;
        userRelationListRequest.pageSize = 999;
        userRelationListRequest.queryTimestamp = 0L;

        userRelationListRequest.setCallback(new ApiCallback<UserRelaListDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<UserRelaListDataResponse> request,
                    UserRelaListDataResponse result) {
                if (result != null) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }else{
                    if (callback!=null){
                        callback.onError(ApiResponse.Code._500.getCode(),ApiResponse.Code._500.getMessage());
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });

        userRelationListRequest.executeAsync();
    }

    /**
     * Starts at page 1 and passes the timestamp stored by the last completed run as the query
     * timestamp.
     */
    public static void loadFriends(final Callback<List<User>> callback) {
        loadFriendsPage(1, AccountFacade.getApiFriendListUpdateTimestamp(), callback);
    }

    /**
     * Each page's items go to callback.onSuccess separately, so callers see several calls per run
     * and must treat each list as one batch of the whole. A page with null or no items ends the
     * run without moving the stored timestamp, and that null or empty list is still delivered.
     */
    private static void loadFriendsPage(final int pageIndex, final Long timestamp,
            final Callback<List<User>> callback) {

        UserRelationListRequest userRelationListRequest = new UserRelationListRequest();
        userRelationListRequest.relaType = UserRelationStatusType.FRIEND_STATUS;
        userRelationListRequest.pageIndex = pageIndex;
        userRelationListRequest.pageSize = 20;
        userRelationListRequest.queryTimestamp = timestamp;

        userRelationListRequest.setCallback(new ApiCallback<UserRelaListDataResponse>() {
            @Override public void onError(int code, String message) {
            }

            @Override
            public void onSuccess(ApiRequest<UserRelaListDataResponse> request,
                    UserRelaListDataResponse result) {
                // A null response ends the run without any callback.
                if (result != null) {
                    if (result.items != null && result.items.size() > 0) {
                        // A full page, 20 or more items, is taken to mean more may follow. For
                        // example, 45 friends load as pages 1, 2 and 3 with 20, 20 and 5 items.
                        // The next page is requested before this page is delivered. Later pages
                        // still use the original timestamp passed in, so every page in one run
                        // queries the same window; the stored timestamp advances only with the
                        // last page, so a run that fails halfway is fetched again next time.
                        if (result.items.size() >= 20) {
                            loadFriendsPage(pageIndex + 1, timestamp, callback);
                        } else {
                            AccountFacade.setApiFriendListUpdateTimestamp(result.timestamp);
                        }
                    }

                    if (callback != null) {
                        callback.onSuccess(result.items);
                    }
                }
            }
        });

        userRelationListRequest.executeAsync();
    }

    /**
     * Fetches friends whose profile info changed since the stored info timestamp. The timestamp
     * advances and the callback fires only when at least one item comes back; a null or empty
     * result, or any error, calls neither callback method.
     */
    public static void loadFriendUpdates(final Callback<List<User>> callback) {
        Long timestamp = AccountFacade.getApiFriendInfoUpdateTimestamp();

        UserRelationInfoChangeRequest userRelationInfoChangeRequest =
            new UserRelationInfoChangeRequest();
        userRelationInfoChangeRequest.relaType = UserRelationStatusType.FRIEND_STATUS;
        userRelationInfoChangeRequest.queryTimestamp = timestamp;

        userRelationInfoChangeRequest.setCallback(new ApiCallback<UserRelaListDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<UserRelaListDataResponse> request,
                    UserRelaListDataResponse result) {
                if (result != null && null != result.items && result.items.size() > 0) {
                    // The new timestamp is saved before the items are handed on, so the next call
                    // starts from this response's timestamp.
                    AccountFacade.setApiFriendInfoUpdateTimestamp(result.timestamp);

                    if (callback != null) {
                        callback.onSuccess(result.items);
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
            }
        });

        userRelationInfoChangeRequest.executeAsync();
    }
}
