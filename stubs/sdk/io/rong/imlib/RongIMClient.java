/*
 * Stand-in for RongCloud IMLib's io.rong.imlib.RongIMClient. There is no server: one process-wide
 * store plays the cloud. It holds every user's conversations, blacklist and messages not yet handed
 * over, and it outlives disconnect and logout, so two users can talk in one process by connecting
 * one after the other. One user is connected at a time. Callbacks run on the calling thread, before
 * the call returns.
 */
package io.rong.imlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIMClient {

    /**
     * The numeric values of these codes (1001 to 1005) are fixed by this stub; RongCloud's real
     * error codes carry other numbers, so a getValue() compared against SDK code numbers will not
     * match here.
     */
    public enum ErrorCode {
        NOT_CONNECTED(1001, "not connected"),
        RC_NET_UNAVAILABLE(1002, "network unavailable"),
        PARAMETER_ERROR(1003, "parameter error"),
        RC_HTTP_SEND_FAIL(1004, "upload failed"),
        REJECTED_BY_BLACKLIST(1005, "rejected by blacklist");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    public interface OnReceiveMessageListener {
        /** left = messages still to come in this batch. */
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess gets the Integer message id. */
    public abstract static class SendMessageCallback extends ResultCallback<Object> {
        public abstract void onError(Integer messageId, ErrorCode errorCode);

        @Override
        public final void onError(ErrorCode errorCode) {
            onError(null, errorCode);
        }
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    /** One user's conversation with one target. */
    private static final class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Entry> entries = new ArrayList<>(); // oldest first
        boolean top;
        boolean listed;

        Conv(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    /** One stored message; sender and receiver each hold their own entry. */
    private static final class Entry {
        final int id;
        final String owner;
        final Conv conv;
        final String senderId;
        final Message.MessageDirection direction;
        final long sentTime;
        MessageContent content;
        Message.SentStatus sentStatus;
        boolean read;
        boolean listened;
        boolean downloaded;

        Entry(int id, String owner, Conv conv, String senderId, Message.MessageDirection direction,
              MessageContent content, Message.SentStatus sentStatus, long sentTime) {
            this.id = id;
            this.owner = owner;
            this.conv = conv;
            this.senderId = senderId;
            this.direction = direction;
            this.content = content;
            this.sentStatus = sentStatus;
            this.sentTime = sentTime;
        }

        Message toMessage() {
            Message.ReceivedStatus receivedStatus = new Message.ReceivedStatus(0);
            if (listened) {
                receivedStatus.setListened();
            }
            if (downloaded) {
                receivedStatus.setDownload();
            }
            return new Message(id, direction, content, sentStatus, receivedStatus, sentTime);
        }
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static Context context;
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener connectionStatusListener;
    private static final Set<Class<? extends MessageContent>> registeredTypes = new HashSet<>();

    // The cloud, by user id: conversations, blocked senders, messages waiting for the next connect.
    private static final Map<String, Map<String, Conv>> conversations = new HashMap<>();
    private static final Map<String, Set<String>> blacklists = new HashMap<>();
    private static final Map<String, List<Entry>> undelivered = new HashMap<>();
    private static int lastMessageId;

    private String currentUserId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * The cloud belongs to the application it was set up for: init with another application (a new
     * install, such as the next Robolectric test) starts from an empty cloud, nobody connected.
     */
    public static void init(Context appContext) {
        Context app = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        synchronized (INSTANCE) {
            if (app != context) {
                conversations.clear();
                blacklists.clear();
                undelivered.clear();
                registeredTypes.clear();
                INSTANCE.currentUserId = null;
                INSTANCE.status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
            }
            context = app;
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /** A custom body can be stored and sent only once its (concrete) class is registered. */
    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        // This stub checks only that the class is non-null and concrete, unlike RongCloud IMLib,
        // which throws AnnotationNotFoundException when the class lacks its MessageTag annotation.
        if (type == null || Modifier.isAbstract(type.getModifiers())) {
            throw new AnnotationNotFoundException("not a concrete message type: " + type);
        }
        synchronized (INSTANCE) {
            registeredTypes.add(type);
        }
    }

    /** The token is "<user id>:<hex>"; the user id before ':' is who connects. */
    public static void connect(String token, ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
    }

    /**
     * No credential check happens here: any token with a user id, a colon and a hex tail connects
     * as that user, whereas the real SDK's server rejects tokens it did not issue and reports them
     * through onTokenIncorrect.
     */
    private synchronized void doConnect(String token, ConnectCallback callback) {
        int colon = token == null ? -1 : token.indexOf(':');
        if (colon <= 0 || !token.substring(colon + 1).matches("[0-9a-fA-F]+")) {
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        String userId = token.substring(0, colon);
        if (!networkAvailable()) {
            setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            fail(callback, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED && userId.equals(currentUserId)) {
            ok(callback, userId);
            return;
        }
        // One connection per process: whoever was connected goes offline.
        disconnect();
        currentUserId = userId;
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        ok(callback, userId);
        List<Entry> waiting = undelivered.remove(userId);
        for (int i = 0; waiting != null && i < waiting.size(); i++) {
            if (waiting.get(i).conv.entries.contains(waiting.get(i))) {
                deliver(waiting.get(i), waiting.size() - 1 - i);
            }
        }
    }

    /** Goes offline; the stored messages stay readable until logout. */
    public synchronized void disconnect() {
        if (status != ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    public synchronized void logout() {
        disconnect();
        currentUserId = null;
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public synchronized void getConversationList(ResultCallback<List<Conversation>> callback) {
        if (noUser(callback)) {
            return;
        }
        List<Conversation> list = new ArrayList<>();
        for (Conv conv : convs(currentUserId).values()) {
            if (conv.listed) {
                Entry latest = conv.entries.isEmpty() ? null : conv.entries.get(conv.entries.size() - 1);
                list.add(snapshot(conv, latest));
            }
        }
        sortByTopThenTime(list);
        ok(callback, list);
    }

    public synchronized void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                                  ResultCallback<Boolean> callback) {
        Conv conv = conv(type, targetId);
        if (conv == null) {
            fail(callback, currentUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
            return;
        }
        conv.top = isTop;
        conv.listed = true;
        ok(callback, true);
    }

    /** Takes the conversation off the list and marks it read; its messages stay. */
    public synchronized void removeConversation(Conversation.ConversationType type, String targetId,
                                                ResultCallback<Boolean> callback) {
        if (noUser(callback)) {
            return;
        }
        Conv conv = conv(type, targetId);
        boolean removed = conv != null && conv.listed;
        if (conv != null) {
            conv.listed = false;
            conv.top = false;
            markRead(conv);
        }
        ok(callback, removed);
    }

    /** Deletes every message of the conversation for the connected user. */
    public synchronized void clearMessages(Conversation.ConversationType type, String targetId,
                                           ResultCallback<Boolean> callback) {
        if (noUser(callback)) {
            return;
        }
        Conv conv = conv(type, targetId);
        boolean cleared = conv != null && !conv.entries.isEmpty();
        if (conv != null) {
            conv.entries.clear();
        }
        ok(callback, cleared);
    }

    /** Newest first. */
    public synchronized void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                               ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    /** Up to count messages older than oldestMessageId (-1: from the newest), newest first. */
    public synchronized void getHistoryMessages(Conversation.ConversationType type, String targetId,
                                                int oldestMessageId, int count,
                                                ResultCallback<List<Message>> callback) {
        if (noUser(callback)) {
            return;
        }
        List<Message> list = new ArrayList<>();
        Conv conv = conv(type, targetId);
        if (conv != null) {
            int end = conv.entries.size();
            if (oldestMessageId > 0) {
                end = -1;
                for (int i = 0; i < conv.entries.size(); i++) {
                    if (conv.entries.get(i).id == oldestMessageId) {
                        end = i;
                    }
                }
            }
            for (int i = end - 1; i >= 0 && list.size() < count; i--) {
                list.add(conv.entries.get(i).toMessage());
            }
        }
        ok(callback, list);
    }

    /** The store is the cloud: up to count messages sent before dateTime (0: from the newest), newest first. */
    public synchronized void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId,
                                                      long dateTime, int count,
                                                      ResultCallback<List<Message>> callback) {
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            fail(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Message> list = new ArrayList<>();
        Conv conv = conv(type, targetId);
        for (int i = conv == null ? -1 : conv.entries.size() - 1; i >= 0 && list.size() < count; i--) {
            if (dateTime <= 0 || conv.entries.get(i).sentTime < dateTime) {
                list.add(conv.entries.get(i).toMessage());
            }
        }
        ok(callback, list);
    }

    /** Received, unread messages of the listed conversations. */
    public synchronized void getTotalUnreadCount(ResultCallback<Integer> callback) {
        if (noUser(callback)) {
            return;
        }
        int total = 0;
        for (Conv conv : convs(currentUserId).values()) {
            if (conv.listed) {
                total += unread(conv);
            }
        }
        ok(callback, total);
    }

    public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                                       ResultCallback<Boolean> callback) {
        if (noUser(callback)) {
            return;
        }
        Conv conv = conv(type, targetId);
        boolean changed = conv != null && unread(conv) > 0;
        if (conv != null) {
            markRead(conv);
        }
        ok(callback, changed);
    }

    /** Keeps the listened and downloaded flags of the given status. */
    public synchronized void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus,
                                                      ResultCallback<Boolean> callback) {
        Entry entry = find(messageId);
        if (entry == null) {
            fail(callback, currentUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
            return;
        }
        entry.listened = receivedStatus.isListened();
        entry.downloaded = receivedStatus.isDownload();
        ok(callback, true);
    }

    public synchronized void setMessageSentStatus(int messageId, Message.SentStatus sentStatus,
                                                  ResultCallback<Boolean> callback) {
        Entry entry = find(messageId);
        if (entry == null) {
            fail(callback, currentUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
            return;
        }
        entry.sentStatus = sentStatus;
        ok(callback, true);
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, ResultCallback<Message> callback) {
        insertMessage(type, targetId, senderUserId, content, System.currentTimeMillis(), callback);
    }

    /** Stores a message for the connected user only; sent by them = SEND, else an unread RECEIVE. */
    public synchronized void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                           MessageContent content, long sentTime,
                                           ResultCallback<Message> callback) {
        if (currentUserId == null || !isKnownType(content) || targetId == null) {
            fail(callback, currentUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
            return;
        }
        boolean mine = currentUserId.equals(senderUserId);
        Entry entry = store(currentUserId, type, targetId, senderUserId,
                mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE,
                content, Message.SentStatus.SENT, sentTime);
        ok(callback, entry.toMessage());
    }

    /**
     * resultCallback gets the stored message first, then callback gets the send outcome with its
     * id. Without a connection the message stays stored as FAILED.
     */
    public synchronized void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                         String pushContent, String pushData, SendMessageCallback callback,
                                         ResultCallback<Message> resultCallback) {
        if (currentUserId == null || !isKnownType(content) || targetId == null) {
            ErrorCode code = currentUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR;
            fail(resultCallback, code);
            if (callback != null) {
                callback.onError(-1, code);
            }
            return;
        }
        Entry entry = store(currentUserId, type, targetId, currentUserId, Message.MessageDirection.SEND,
                content, Message.SentStatus.SENDING, System.currentTimeMillis());
        ok(resultCallback, entry.toMessage());
        ErrorCode error = isConnected() ? route(entry) : ErrorCode.NOT_CONNECTED;
        if (error != null) {
            entry.sentStatus = Message.SentStatus.FAILED;
        }
        if (callback != null) {
            if (error == null) {
                callback.onSuccess(entry.id);
            } else {
                callback.onError(entry.id, error);
            }
        }
    }

    /** Sends an already stored message (same id) with the body it carries now. */
    public synchronized void sendMessage(Message message, String pushContent, String pushData,
                                         IRongCallback.ISendMessageCallback callback) {
        Entry entry = find(message.getMessageId());
        if (entry == null || !isKnownType(message.getContent())) {
            callback.onError(message, currentUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
            return;
        }
        entry.content = message.getContent();
        entry.sentStatus = Message.SentStatus.SENDING;
        callback.onAttached(entry.toMessage());
        ErrorCode error = isConnected() ? route(entry) : ErrorCode.NOT_CONNECTED;
        if (error == null) {
            callback.onSuccess(entry.toMessage());
        } else {
            entry.sentStatus = Message.SentStatus.FAILED;
            callback.onError(entry.toMessage(), error);
        }
    }

    /**
     * Stores the message (onAttached), uploads thumbnail and image into the cloud folder with
     * progress, then routes it. The body's thumUri and remoteUri then point at the uploaded copies.
     */
    public synchronized void sendImageMessage(Conversation.ConversationType type, String targetId, ImageMessage content,
                                              String pushContent, String pushData,
                                              SendImageMessageCallback callback) {
        if (currentUserId == null || content == null || targetId == null) {
            callback.onError(null, currentUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
            return;
        }
        Entry entry = store(currentUserId, type, targetId, currentUserId, Message.MessageDirection.SEND,
                content, Message.SentStatus.SENDING, System.currentTimeMillis());
        callback.onAttached(entry.toMessage());
        ErrorCode error = isConnected() ? upload(entry, content, callback) : ErrorCode.NOT_CONNECTED;
        if (error == null) {
            error = route(entry);
        }
        if (error == null) {
            callback.onSuccess(entry.toMessage());
        } else {
            entry.sentStatus = Message.SentStatus.FAILED;
            callback.onError(entry.toMessage(), error);
        }
    }

    /**
     * Listed conversations of the given types whose text messages of the given kinds contain the
     * keyword (case-insensitive). Each result shows its newest matching message; newest first.
     */
    public synchronized void searchConversations(String keyword, Conversation.ConversationType[] types,
                                                 String[] objectNames,
                                                 ResultCallback<List<SearchConversationResult>> callback) {
        if (noUser(callback)) {
            return;
        }
        String needle = keyword == null ? "" : keyword.toLowerCase();
        List<Conversation> found = new ArrayList<>();
        for (Conv conv : convs(currentUserId).values()) {
            if (!conv.listed || !Arrays.asList(types).contains(conv.type)) {
                continue;
            }
            for (int i = conv.entries.size() - 1; i >= 0; i--) {
                Entry entry = conv.entries.get(i);
                String text = textOf(entry.content);
                if (text != null && Arrays.asList(objectNames).contains(objectName(entry.content))
                        && text.toLowerCase().contains(needle)) {
                    found.add(snapshot(conv, entry));
                    break;
                }
            }
        }
        sortByTopThenTime(found);
        List<SearchConversationResult> results = new ArrayList<>();
        for (Conversation conversation : found) {
            results.add(new SearchConversationResult(conversation));
        }
        ok(callback, results);
    }

    /** Messages from a blacklisted user to the connected user are refused. */
    public synchronized void addToBlacklist(String userId, OperationCallback callback) {
        changeBlacklist(userId, true, callback);
    }

    public synchronized void removeFromBlacklist(String userId, OperationCallback callback) {
        changeBlacklist(userId, false, callback);
    }

    private void changeBlacklist(String userId, boolean add, OperationCallback callback) {
        if (!isConnected() || userId == null) {
            if (callback != null) {
                callback.onError(isConnected() ? ErrorCode.PARAMETER_ERROR : ErrorCode.NOT_CONNECTED);
            }
            return;
        }
        Set<String> blocked = blacklists.get(currentUserId);
        if (blocked == null) {
            blocked = new HashSet<>();
            blacklists.put(currentUserId, blocked);
        }
        if (add) {
            blocked.add(userId);
        } else {
            blocked.remove(userId);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    // ---- store and routing ----

    /**
     * Private messages get a RECEIVE copy in the target's conversation with the sender, unless the
     * target blacklisted the sender. The copy is handed to the receive listener now if the target is
     * the connected user, else on the target's next connect. Group and system messages have no
     * members here, so they are only kept by the sender.
     */
    private ErrorCode route(Entry entry) {
        // In the real SDK the server delivers group messages to the group's members; this stub
        // never makes a RECEIVE copy for a group or system conversation, so no other user ever
        // gets one.
        if (entry.conv.type == Conversation.ConversationType.PRIVATE) {
            String receiver = entry.conv.targetId;
            Set<String> blocked = blacklists.get(receiver);
            if (blocked != null && blocked.contains(entry.senderId)) {
                return ErrorCode.REJECTED_BY_BLACKLIST;
            }
            Entry copy = store(receiver, entry.conv.type, entry.senderId, entry.senderId,
                    Message.MessageDirection.RECEIVE, entry.content, Message.SentStatus.SENT, entry.sentTime);
            if (receiver.equals(currentUserId) && isConnected()) {
                deliver(copy, 0);
            } else {
                List<Entry> waiting = undelivered.get(receiver);
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    undelivered.put(receiver, waiting);
                }
                waiting.add(copy);
            }
        }
        entry.sentStatus = Message.SentStatus.SENT;
        return null;
    }

    private void deliver(Entry entry, int left) {
        if (receiveListener != null) {
            receiveListener.onReceived(entry.toMessage(), left);
        }
    }

    private Entry store(String owner, Conversation.ConversationType type, String targetId, String senderId,
                        Message.MessageDirection direction, MessageContent content,
                        Message.SentStatus sentStatus, long sentTime) {
        Map<String, Conv> userConvs = convs(owner);
        String key = type.getValue() + ":" + targetId;
        Conv conv = userConvs.get(key);
        if (conv == null) {
            conv = new Conv(type, targetId);
            userConvs.put(key, conv);
        }
        conv.listed = true;
        Entry entry = new Entry(++lastMessageId, owner, conv, senderId, direction, content, sentStatus, sentTime);
        // Kept in time order, so a message inserted with an earlier time lands in its place.
        int at = conv.entries.size();
        while (at > 0 && conv.entries.get(at - 1).sentTime > sentTime) {
            at--;
        }
        conv.entries.add(at, entry);
        return entry;
    }

    private ErrorCode upload(Entry entry, ImageMessage image, SendImageMessageCallback callback) {
        // The "upload" copies files into a rong_cloud folder under the app's files directory (or
        // the temp directory before init), so remoteUri ends up as a file: Uri rather than the
        // http address the real SDK sets after uploading.
        File dir = new File(context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir")),
                "rong_cloud");
        try {
            if (image.getLocalUri() == null || image.getLocalUri().getPath() == null) {
                throw new IOException("no image file");
            }
            if (image.getThumUri() != null && image.getThumUri().getPath() != null) {
                File thumb = new File(image.getThumUri().getPath());
                image.setThumUri(Uri.fromFile(copy(thumb, new File(dir, entry.id + "_thumb_" + thumb.getName()), null, null)));
            }
            File source = new File(image.getLocalUri().getPath());
            image.setRemoteUri(Uri.fromFile(copy(source, new File(dir, entry.id + "_" + source.getName()), entry, callback)));
            return null;
        } catch (IOException e) {
            return ErrorCode.RC_HTTP_SEND_FAIL;
        }
    }

    private static File copy(File from, File to, Entry entry, SendImageMessageCallback callback) throws IOException {
        to.getParentFile().mkdirs();
        long total = from.length();
        long done = 0;
        int reported = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                int progress = total > 0 ? (int) (done * 100 / total) : 100;
                if (callback != null && progress != reported) {
                    reported = progress;
                    callback.onProgress(entry.toMessage(), progress);
                }
            }
        }
        return to;
    }

    private Map<String, Conv> convs(String userId) {
        Map<String, Conv> userConvs = conversations.get(userId);
        if (userConvs == null) {
            userConvs = new LinkedHashMap<>();
            conversations.put(userId, userConvs);
        }
        return userConvs;
    }

    private Conv conv(Conversation.ConversationType type, String targetId) {
        return currentUserId == null || type == null ? null : convs(currentUserId).get(type.getValue() + ":" + targetId);
    }

    private Entry find(int messageId) {
        if (currentUserId != null) {
            for (Conv conv : convs(currentUserId).values()) {
                for (Entry entry : conv.entries) {
                    if (entry.id == messageId) {
                        return entry;
                    }
                }
            }
        }
        return null;
    }

    private static int unread(Conv conv) {
        int count = 0;
        for (Entry entry : conv.entries) {
            if (entry.direction == Message.MessageDirection.RECEIVE && !entry.read) {
                count++;
            }
        }
        return count;
    }

    private static void markRead(Conv conv) {
        for (Entry entry : conv.entries) {
            entry.read = true;
        }
    }

    private static Conversation snapshot(Conv conv, Entry shown) {
        return new Conversation(conv.type, conv.targetId, shown == null ? null : shown.content,
                shown == null ? 0 : shown.sentTime, unread(conv), conv.top);
    }

    private static void sortByTopThenTime(List<Conversation> list) {
        Collections.sort(list, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1)
                : Long.compare(b.getSentTime(), a.getSentTime()));
    }

    private static boolean isKnownType(MessageContent content) {
        return content != null && (content.getClass().getName().startsWith("io.rong.message.")
                || registeredTypes.contains(content.getClass()));
    }

    private static String objectName(MessageContent content) {
        if (content instanceof TextMessage) {
            return "RC:TxtMsg";
        }
        return content instanceof RichContentMessage ? "RC:ImgTextMsg" : content.getClass().getSimpleName();
    }

    private static String textOf(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        return content instanceof RichContentMessage ? ((RichContentMessage) content).getContent() : null;
    }

    private boolean isConnected() {
        return currentUserId != null && status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(newStatus);
        }
    }

    private static boolean networkAvailable() {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private boolean noUser(ResultCallback<?> callback) {
        if (currentUserId == null) {
            fail(callback, ErrorCode.NOT_CONNECTED);
        }
        return currentUserId == null;
    }

    private static <T> void ok(ResultCallback<T> callback, T value) {
        if (callback != null) {
            callback.onSuccess(value);
        }
    }

    private static void fail(ResultCallback<?> callback, ErrorCode code) {
        if (callback != null) {
            callback.onError(code);
        }
    }
}
