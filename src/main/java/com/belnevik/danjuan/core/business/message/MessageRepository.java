package com.belnevik.danjuan.core.business.message;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.message.MessageUnreadRequest;
import com.belnevik.danjuan.api.response.message.MessageUnreadDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.db.DanjuanDbHelper;
import com.belnevik.danjuan.db.dao.SystemMessageDao;
import com.belnevik.danjuan.db.entity.SystemMessage;
import com.belnevik.danjuan.model.entity.MessageModel;
import com.belnevik.danjuan.model.enumtype.AuthStatus;
import com.belnevik.danjuan.model.enumtype.MessageType;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DebugLog;
import com.belnevik.danjuan.util.GsonUtils;
import com.umeng.message.entity.UMessage;

/**
 * 消息仓库: keeps the user's messages (friend requests, story/article/topic notices, system and
 * auth messages) in the local database, filled from pushes and from the server's unread list.
 */
public class MessageRepository {

    private static final String TAG = "MessageRepository";

    /**
     * A push carries one message as JSON in its custom field.
     */
    public static void handlePushMessage(UMessage body) {
        if (body == null || body.custom == null) {
            return;
        }
        try {
            saveMessage(GsonUtils.gson.fromJson(body.custom, MessageModel.class));
        } catch (Exception e) {
            DebugLog.error(TAG, "bad push message: " + e.getMessage());
        }
    }

    /**
     * Pulls the user's unread messages of a kind from the server and stores them; the server
     * marks them read.
     */
    public static void fetchUnreadMessages(Long uid, MessageType type, final Callback<Void> callback) {
        MessageUnreadRequest request = new MessageUnreadRequest();
        request.messageType = type;
        request.setCallback(new ApiCallback<MessageUnreadDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<MessageUnreadDataResponse> apiRequest, MessageUnreadDataResponse response) {
                if (response.messages != null) {
                    for (MessageModel model : response.messages) {
                        saveMessage(model);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(null);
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

    static void saveMessage(MessageModel model) {
        Long uid = AccountFacade.getUid();
        if (model == null || model.type == null || uid == null) {
            return;
        }
        if (model.type == MessageType.AUTH.getCode()) {
            MessageModel.AuthMessageCustom custom = GsonUtils.gson.fromJson(model.custom, MessageModel.AuthMessageCustom.class);
            SystemMessage message = new SystemMessage();
            message.setOwnerUserId(uid);
            message.setType(model.type);
            message.setSubType(model.subType);
            message.setContent(model.content);
            message.setCreateTime(model.createAt != null ? model.createAt : System.currentTimeMillis());
            message.setReaded(false);
            if (custom != null) {
                message.setUserId(custom.uid);
                message.setNikename(custom.nickName);
                message.setAvatar(custom.avatar);
                message.setRealName(custom.realName);
                message.setRid(custom.authId);
                message.setStatus(custom.authStatus != null ? custom.authStatus : AuthStatus.NONE.getCode());
                message.setExpiredTime(custom.authOutOfTime);
            }
            getSystemMessageDao().insert(message);
        }
    }

    public static void setAuthResult(Long messageId, boolean pass) {
        updateAuthStatus(messageId, pass ? AuthStatus.PASS : AuthStatus.NOPASS);
    }

    public static void expireAuthMessage(Long messageId) {
        updateAuthStatus(messageId, AuthStatus.EXPIRED);
    }

    private static void updateAuthStatus(Long messageId, AuthStatus status) {
        if (messageId == null) {
            return;
        }
        SystemMessageDao dao = getSystemMessageDao();
        SystemMessage message = dao.load(messageId);
        if (message != null) {
            message.setStatus(status.getCode());
            dao.update(message);
        }
    }

    private static SystemMessageDao getSystemMessageDao() {
        return DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getSystemMessageDao();
    }
}
