/*
 * Stores the signed-in user's incoming messages in the local greenDAO database and serves counts
 * and pages of them. Messages arrive either from a push, whose custom JSON handlePushMessage
 * parses, or from the server's unread list in fetchUnreadMessages. Both hand each MessageModel to
 * saveMessage, which sends it by type to the system, friend-request or business table. The
 * remaining methods count, page, mark read, accept, delete or change the status of those rows,
 * filtered by owner id. Some of them publish an EventBus topic after a change.
 */
package com.belnevik.danjuan.core.business.message;

import android.os.AsyncTask;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.message.MessageUnreadRequest;
import com.belnevik.danjuan.api.response.message.MessageUnreadDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.task.TaskRunner;
import com.belnevik.danjuan.db.DanjuanDbHelper;
import com.belnevik.danjuan.db.dao.BusinessMessageDao;
import com.belnevik.danjuan.db.dao.FriendRequestMessageDao;
import com.belnevik.danjuan.db.dao.SystemMessageDao;
import com.belnevik.danjuan.db.entity.BusinessMessage;
import com.belnevik.danjuan.db.entity.FriendRequestMessage;
import com.belnevik.danjuan.db.entity.SystemMessage;
import com.belnevik.danjuan.model.entity.MessageModel;
import com.belnevik.danjuan.model.enumtype.AuthStatus;
import com.belnevik.danjuan.model.enumtype.BusinessMessageSubtype;
import com.belnevik.danjuan.model.enumtype.MessageType;
import com.belnevik.danjuan.model.enumtype.UserMessageSubtype;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DebugLog;
import com.belnevik.danjuan.util.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.entity.UMessage;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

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
        // A push without a custom payload carries no message and is ignored.
        if (body == null || body.custom == null) {
            return;
        }
        // Parse errors and any exception from saving, such as a database failure, are caught and
        // only logged, so a bad push never reaches the caller.
        try {
            saveMessage(GsonUtils.gson.fromJson(body.custom, MessageModel.class));
        } catch (Exception e) {
            DebugLog.error(TAG, "bad push message: " + e.getMessage());
        }
    }

    /**
     * Messages are stored only while a user is logged in; with no uid, or with a model that has no
     * type, nothing is saved. Each call inserts a new row that is owned by the current uid and
     * starts unread.
     */
    static void saveMessage(MessageModel model) {
        Long uid = AccountFacade.getUid();
        if (model == null || model.type == null || uid == null) {
            return;
        }
        // createAt is used when present; otherwise the current time is used.
        long createTime = model.createAt != null ? model.createAt : System.currentTimeMillis();
        if (model.type == MessageType.AUTH.getCode()) {
            // The nested custom field is itself JSON; when it is absent, the sender and auth
            // fields stay unset.
            MessageModel.AuthMessageCustom custom = GsonUtils.gson.fromJson(model.custom, MessageModel.AuthMessageCustom.class);
            SystemMessage message = new SystemMessage();
            message.setOwnerUserId(uid);
            message.setType(model.type);
            message.setSubType(model.subType);
            message.setContent(model.content);
            message.setCreateTime(createTime);
            message.setReaded(false);
            if (custom != null) {
                message.setUserId(custom.uid);
                message.setNikename(custom.nickName);
                message.setAvatar(custom.avatar);
                message.setRealName(custom.realName);
                message.setRid(custom.authId);
                // A missing auth status is stored as the NONE code.
                message.setStatus(custom.authStatus != null ? custom.authStatus : AuthStatus.NONE.getCode());
                message.setExpiredTime(custom.authOutOfTime);
            }
            getSystemMessageDao().insert(message);
            EventBus.publish("system_message_changed");
        } else if (model.type == MessageType.USER.getCode() && model.subType != null
                && model.subType == UserMessageSubtype.ADD_FRIEND.getCode()) {
            MessageModel.UserMessageCustom custom = GsonUtils.gson.fromJson(model.custom, MessageModel.UserMessageCustom.class);
            MessageModel.FriendRequestExtra extra = GsonUtils.gson.fromJson(model.extra, MessageModel.FriendRequestExtra.class);
            FriendRequestMessage message = new FriendRequestMessage();
            message.setOwnerUserId(uid);
            message.setCreateTime(createTime);
            message.setReaded(false);
            // Stays false until acceptFriendRequest sets it.
            message.setAccepted(false);
            if (custom != null) {
                message.setUserId(custom.uid);
                message.setNikename(custom.nickName);
                message.setAvatar(custom.avatar);
                message.setUserAuth(custom.userAuth);
                message.setUserRole(custom.userRole);
            }
            if (extra != null) {
                message.setExtType(extra.relaExtType);
                message.setExtMessage(extra.relaExtMessage);
                message.setExtText(extra.relaExtText);
            }
            getFriendRequestMessageDao().insert(message);
            EventBus.publish("friend_request_changed");
        } else if (model.type == MessageType.BUSNIESS.getCode()) {
            // The object payload is read as a raw JsonElement and written back to the row as a
            // JSON string, so a payload of any shape is kept.
            MessageModel.BusinessMessageCustom<JsonElement> custom = GsonUtils.gson.fromJson(model.custom,
                    new TypeToken<MessageModel.BusinessMessageCustom<JsonElement>>() {}.getType());
            BusinessMessage message = new BusinessMessage();
            message.setOwnerUserId(uid);
            message.setSubtype(model.subType);
            message.setContent(model.content);
            message.setCreateTime(createTime);
            message.setReaded(false);
            if (custom != null) {
                message.setUserId(custom.uid);
                message.setNikename(custom.nickName);
                message.setAvatar(custom.avatar);
                message.setUserAuth(custom.userAuth);
                message.setUserRole(custom.userRole);
                message.setSuserId(custom.suid);
                message.setSnikename(custom.snickName);
                message.setSavatar(custom.savatar);
                message.setSuserAuth(custom.suserAuth);
                message.setSuserRole(custom.suserRole);
                message.setObject(custom.object != null ? GsonUtils.gson.toJson(custom.object) : null);
            }
            // Unlike the system and friend-request branches, this branch publishes no EventBus
            // topic.
            getBusinessMessageDao().insert(message);
        }
    }

    /**
     * Pulls the unread messages of the type from the server into the local store; the callback
     * may be null.
     */
    public static void fetchUnreadMessages(Long uid, MessageType type, final Callback<Void> callback) {
        // The request runs asynchronously. On success every returned model goes through
        // saveMessage, so the stored owner is whichever uid is logged in at that moment, and the
        // callback gets null only after all models are saved.
        MessageUnreadRequest request = new MessageUnreadRequest();
        request.messageType = type;
        request.setCallback(new ApiCallback<MessageUnreadDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<MessageUnreadDataResponse> request, MessageUnreadDataResponse response) {
                // A null response or a null list still counts as success, with nothing saved.
                if (response != null && response.messages != null) {
                    for (MessageModel model : response.messages) {
                        saveMessage(model);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Counts the unread messages of each row of the message centre in the background.
     */
    public static AsyncTask loadMessageCounts(final Long uid, final Callback<MessageModel.AllMessageCount> callback) {
        // The six database counts run off the main thread. The result reaches the callback in
        // onPostExecute, which AsyncTask runs on the main thread and skips when the returned task
        // has been cancelled.
        AsyncTask<Void, Void, MessageModel.AllMessageCount> task = new AsyncTask<Void, Void, MessageModel.AllMessageCount>() {
            @Override
            protected MessageModel.AllMessageCount doInBackground(Void... voids) {
                MessageModel.AllMessageCount count = new MessageModel.AllMessageCount();
                // Story likes, story comments, article comment lights, article comment replies and
                // topic story adds each map to one business subtype. Friend requests are counted
                // separately by countUnreadFriendRequests.
                count.storyLikeCount = countUnreadBusinessMessages(uid, BusinessMessageSubtype.LIGHT_ADD);
                count.storyCommentCount = countUnreadBusinessMessages(uid, BusinessMessageSubtype.COMMENT_ADD);
                count.articleLikeCount = countUnreadBusinessMessages(uid, BusinessMessageSubtype.ARTICLE_COMMENT_LIGHTED);
                count.articleCommentCount = countUnreadBusinessMessages(uid, BusinessMessageSubtype.ARTICLE_COMMENT_REPLY);
                count.topicMessageCount = countUnreadBusinessMessages(uid, BusinessMessageSubtype.TOPIC_STORY_ADD);
                // The long count is narrowed to int, as countUnreadBusinessMessages also does.
                count.systemMessageCount = (int) countUnreadSystemMessages(uid);
                return count;
            }

            @Override
            protected void onPostExecute(MessageModel.AllMessageCount count) {
                if (callback != null) {
                    callback.onSuccess(count);
                }
            }
        };
        TaskRunner.execute(task);
        return task;
    }

    /**
     * Counts rows that match the owner, the subtype and the unread flag together.
     */
    private static int countUnreadBusinessMessages(Long uid, BusinessMessageSubtype subtype) {
        return (int) getBusinessMessageDao().queryBuilder()
                .where(BusinessMessageDao.Properties.OwnerUserId.eq(uid),
                        BusinessMessageDao.Properties.Subtype.eq(subtype.getCode()),
                        BusinessMessageDao.Properties.Readed.eq(false))
                .count();
    }

    public static long countUnreadFriendRequests(Long uid) {
        if (uid == null) {
            return 0;
        }
        return getFriendRequestMessageDao().queryBuilder()
                .where(FriendRequestMessageDao.Properties.OwnerUserId.eq(uid),
                        FriendRequestMessageDao.Properties.Readed.eq(false))
                .count();
    }

    public static long countUnreadSystemMessages(Long uid) {
        return getSystemMessageDao().queryBuilder()
                .where(SystemMessageDao.Properties.OwnerUserId.eq(uid),
                        SystemMessageDao.Properties.Readed.eq(false))
                .count();
    }

    /**
     * Newest first. Without reloading only the unread messages are listed, with it all of them.
     */
    public static void queryBusinessMessages(BusinessMessageSubtype subtype, Long uid, boolean reloading,
                                             int page, int pageSize, Callback<List<BusinessMessage>> callback) {
        // page is zero-based: page 2 with pageSize 20 skips 40 rows and returns at most 20. The
        // query runs on the calling thread and the callback is invoked before this method returns,
        // so callback must not be null.
        QueryBuilder<BusinessMessage> builder = getBusinessMessageDao().queryBuilder()
                .where(BusinessMessageDao.Properties.OwnerUserId.eq(uid),
                        BusinessMessageDao.Properties.Subtype.eq(subtype.getCode()));
        // The unread filter is added to the same where chain, so all three conditions must hold.
        if (!reloading) {
            builder.where(BusinessMessageDao.Properties.Readed.eq(false));
        }
        callback.onSuccess(builder.orderDesc(BusinessMessageDao.Properties.CreateTime)
                .offset(page * pageSize).limit(pageSize).list());
    }

    public static void queryFriendRequests(Long uid, int page, int pageSize, Callback<List<FriendRequestMessage>> callback) {
        // Friend requests are listed whether read or unread, newest first, and paged the same way
        // as business messages.
        callback.onSuccess(getFriendRequestMessageDao().queryBuilder()
                .where(FriendRequestMessageDao.Properties.OwnerUserId.eq(uid))
                .orderDesc(FriendRequestMessageDao.Properties.CreateTime)
                .offset(page * pageSize).limit(pageSize).list());
    }

    public static void querySystemMessages(Long uid, int page, int pageSize, Callback<List<SystemMessage>> callback) {
        // System messages are listed whether read or unread, newest first, and paged as above.
        callback.onSuccess(getSystemMessageDao().queryBuilder()
                .where(SystemMessageDao.Properties.OwnerUserId.eq(uid))
                .orderDesc(SystemMessageDao.Properties.CreateTime)
                .offset(page * pageSize).limit(pageSize).list());
    }

    public static void markBusinessMessagesRead(Long uid, BusinessMessageSubtype subtype) {
        // Loads only the unread rows, flips the flag in memory, then writes them back in one
        // transaction; no event is published for business messages.
        List<BusinessMessage> messages = getBusinessMessageDao().queryBuilder()
                .where(BusinessMessageDao.Properties.OwnerUserId.eq(uid),
                        BusinessMessageDao.Properties.Subtype.eq(subtype.getCode()),
                        BusinessMessageDao.Properties.Readed.eq(false))
                .list();
        for (BusinessMessage message : messages) {
            message.setReaded(true);
        }
        getBusinessMessageDao().updateInTx(messages);
    }

    public static void markFriendRequestsRead(Long uid) {
        List<FriendRequestMessage> messages = getFriendRequestMessageDao().queryBuilder()
                .where(FriendRequestMessageDao.Properties.OwnerUserId.eq(uid),
                        FriendRequestMessageDao.Properties.Readed.eq(false))
                .list();
        for (FriendRequestMessage message : messages) {
            message.setReaded(true);
        }
        getFriendRequestMessageDao().updateInTx(messages);
        // Published after the write, so listeners that recount see the new state.
        EventBus.publish("friend_request_changed");
    }

    public static void markSystemMessagesRead(Long uid) {
        List<SystemMessage> messages = getSystemMessageDao().queryBuilder()
                .where(SystemMessageDao.Properties.OwnerUserId.eq(uid),
                        SystemMessageDao.Properties.Readed.eq(false))
                .list();
        for (SystemMessage message : messages) {
            message.setReaded(true);
        }
        // No event follows, unlike in markFriendRequestsRead.
        getSystemMessageDao().updateInTx(messages);
    }

    public static void deleteBusinessMessages(List<BusinessMessage> messages) {
        // Rows are deleted by their keys in one transaction, so the list should come from an
        // earlier query such as queryBusinessMessages.
        getBusinessMessageDao().deleteInTx(messages);
    }

    public static void acceptFriendRequest(Long messageId) {
        // A null id, or a row that no longer exists, makes this a silent no-op. Only the accepted
        // flag changes, not the read flag.
        FriendRequestMessage message = messageId == null ? null : getFriendRequestMessageDao().load(messageId);
        if (message != null) {
            message.setAccepted(true);
            getFriendRequestMessageDao().update(message);
        }
    }

    public static void updateSystemMessage(SystemMessage message) {
        // Writes every column of the given row back, matched by its key.
        getSystemMessageDao().update(message);
    }

    public static void setAuthResult(Long messageId, boolean pass) {
        updateAuthStatus(messageId, pass ? AuthStatus.PASS : AuthStatus.NOPASS);
    }

    public static void expireAuthMessage(Long messageId) {
        updateAuthStatus(messageId, AuthStatus.EXPIRED);
    }

    /**
     * Shared by setAuthResult and expireAuthMessage: it loads the row by id, changes only its
     * status code and saves it. A null id or a missing row does nothing, and no event is
     * published.
     */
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

    /**
     * Each DAO is fetched from the session for the application context on every call instead of
     * being kept in a field.
     */
    private static SystemMessageDao getSystemMessageDao() {
        return DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getSystemMessageDao();
    }

    private static FriendRequestMessageDao getFriendRequestMessageDao() {
        return DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getFriendRequestMessageDao();
    }

    private static BusinessMessageDao getBusinessMessageDao() {
        return DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getBusinessMessageDao();
    }
}
