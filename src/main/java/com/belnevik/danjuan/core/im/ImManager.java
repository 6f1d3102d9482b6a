/*
 * Wraps the static RongIMClient API for the rest of the app. init installs the receive listener,
 * the connection-status listener and the video content type. connect chooses between keeping a
 * live connection, using a cached token or requesting a new token. The other methods forward
 * conversation, message, unread and blacklist operations and turn library results into ImCallback,
 * MessageCallback or SendStatusCallback calls. Several successes also publish EventBus events
 * (im_connect_success, delete_chat_conversation, chat_message_unread_changed,
 * receive_chat_message, send_chat_message) alongside the events MessageReceiver and
 * ConnectionStatusReceiver raise for incoming traffic. Wrappers check their callbacks for null
 * before use, except searchConversations, which passes its callback to the library unchanged.
 */
package com.belnevik.danjuan.core.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.im.ImTokenRequest;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.im.ImTokenDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.FileUtils;
import com.belnevik.danjuan.util.ImageUtils;
import com.belnevik.danjuan.util.StringUtil;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.List;

public class ImManager {
    /**
     * The listeners are installed right after RongIMClient.init, so incoming messages become
     * receive_chat_message events through MessageReceiver and status changes become
     * im_connection_changed events through ConnectionStatusReceiver. VideoMessage is then
     * registered as a content type. If its annotation is missing, the exception is only printed
     * and init still returns normally.
     */
    public static void init(Context context) {
        RongIMClient.init(context);
        RongIMClient.setOnReceiveMessageListener(new MessageReceiver());
        RongIMClient.setConnectionStatusListener(new ConnectionStatusReceiver());
        try {
            RongIMClient.registerMessageType(VideoMessage.class);
        } catch (AnnotationNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the status straight from the client; connect uses it to skip reconnecting when the
     * client is already CONNECTED or CONNECTING.
     */
    public static RongIMClient.ConnectionStatusListener.ConnectionStatus getConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    /**
     * Opens the IM connection with a token already in hand. Both failure paths report error code
     * 1, one for a rejected token and one for any other connect error, so callers can tell them
     * apart only by the message. The library's ErrorCode is not passed on to the caller.
     */
    public static void connectWithToken(String token, final Callback<Void> callback) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                if (callback != null) {
                    callback.onError(1, "IM Token已过期");
                }
            }

            @Override
            public void onSuccess(String s) {
                handleConnected(s);
            }
            // im_connect_success is published before the callback runs, so event listeners learn
            // of the connection first, and they hear of it even when no callback was given.
            void handleConnected(String s) {
                EventBus.publish("im_connect_success");
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(1, "无法连接到IM服务器");
                }
            }
        });
    }
    /**
     * Not logged in: fails at once with the 401 code and message from ApiResponse and never
     * touches the client. Logged in and already CONNECTED or CONNECTING: reports success at once,
     * so a caller arriving during CONNECTING gets onSuccess before the connection is actually up.
     * Otherwise it connects with the token cached in AccountFacade, or fetches one through
     * ImTokenRequest, caches it and then connects. In every case the result comes back through the
     * same callback.
     */
    public static void connect(final Callback<Void> callback) {
        if(AccountFacade.isLoggedIn()){
            RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = ImManager.getConnectionStatus();
            if(connectionStatus==RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                    ||connectionStatus==RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING){
                if (callback != null) {
                    callback.onSuccess(null);
                }
            } else {
                String token = AccountFacade.getImToken();
                // A cached token that StringUtil treats as empty counts as absent and sends the
                // flow to the server request below.
                if (!StringUtil.isEmpty(token)) {
                    connectWithToken(token, callback);
                } else {
                    ImTokenRequest imTokenRequest = new ImTokenRequest();
                    imTokenRequest.setCallback(new ApiCallback<ImTokenDataResponse>() {
                        @Override
                        public void onSuccess(ApiRequest<ImTokenDataResponse> request, ImTokenDataResponse response) {
                            // The token is stored in AccountFacade whenever a response object
                            // arrives, before it is checked, so whatever value the response holds
                            // replaces the cached one.
                            String token = null;
                            if (response != null) {
                                token = response.token;
                                AccountFacade.setImToken(token);
                            }
                            // If the response has no token, the caller gets onError(1, ...).
                            if (!StringUtil.isEmpty(token)) {
                                connectWithToken(token, callback);
                            } else if (callback != null) {
                                callback.onError(1, "获取不到IM Token");
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            if (callback != null) {
                                callback.onError(code, "获取不到IM Token");
                            }
                        }
                    });
                    // Runs asynchronously: connect returns before the token arrives, and the
                    // caller's callback fires later from inside this request's callback.
                    imTokenRequest.executeAsync();
                }
            }
        }else {
            if(callback!=null){
                callback.onError(ApiResponse.Code._401.getCode(),ApiResponse.Code._401.getMessage());
            }
        }
    }
    /**
     * Unlike connect, disconnect and logout take no callback and publish no event of their own.
     */
    public static void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public static void logout() {
        RongIMClient.getInstance().logout();
    }

    /**
     * The raw ResultCallback hands its result over as Object, so this wrapper and the similar ones
     * below cast it to the type the library returns for that call. For lists the cast is
     * unchecked, so element types are not verified here. Errors from every wrapper of this shape
     * are reduced to the ErrorCode's numeric value and message.
     */
    public static void getConversationList(final ImCallback<List<Conversation>> callback) {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                notifySuccess((List<Conversation>) o);
            }
            void notifySuccess(List<Conversation> list) {
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                }
            }
        });
    }

    /**
     * Sets the to-top flag of one conversation from isTop and passes the library's Boolean result
     * on unchanged; no event is published.
     */
    public static void setConversationToTop(final Conversation.ConversationType conversationType,
                                             String targetId, boolean isTop,
                                             final ImCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(conversationType, targetId, isTop,
                new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        notifySuccess((Boolean) o);
                    }
                    void notifySuccess(Boolean aBoolean) {
                        if (callback != null) {
                            callback.onSuccess(aBoolean);
                        }
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                });
    }

    /**
     * Removes the conversation identified by type and targetId. On failure only the callback hears
     * of it, so delete_chat_conversation listeners only see successful removals.
     */
    public static void removeConversation(final Conversation.ConversationType type, String targetId,
                                           final ImCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId,
                new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        notifySuccess((Boolean) o);
                    }
                    // The "delete_chat_conversation" event is published whether or not a callback
                    // was passed, after the callback runs.
                    void notifySuccess(Boolean aBoolean) {
                        if (callback != null) {
                            callback.onSuccess(aBoolean);
                        }
                        // The bundle carries the type and id that were passed in, not values read
                        // from the library's result.
                        Bundle args = new Bundle();
                        args.putSerializable("conversation_type", type);
                        args.putString("target_id", targetId);
                        EventBus.publish("delete_chat_conversation", null, args);
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                });
    }

    /**
     * Asks the client for the latest count messages of one conversation and passes the list on
     * unchanged. No cap is applied here, unlike getRemoteHistoryMessages.
     */
    public static void getLatestMessages(Conversation.ConversationType conversationType,
                                          String targetId, int count,
                                          final ImCallback<List<Message>> callback) {
        RongIMClient.getInstance().getLatestMessages(conversationType, targetId, count,
                new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        notifySuccess((List<Message>) o);
                    }
                    void notifySuccess(List<Message> list) {
                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                });
    }
    /**
     * Forwards oldestMessageId and count unchanged, so any limit on page size is the library's
     * own.
     */
    public static void getHistoryMessages(Conversation.ConversationType conversationType,
                                           String targetId, int oldestMessageId, int count,
                                           final ImCallback<List<Message>> callback) {
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId,
                oldestMessageId, count,
                new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        notifySuccess((List<Message>) o);
                    }
                    void notifySuccess(List<Message> list) {
                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                });
    }
    /**
     * Asks the client for messages of one conversation, starting from dateTime, and passes the
     * list on unchanged.
     */
    public static void getRemoteHistoryMessages(Conversation.ConversationType conversationType,
                                                 String targetId, long dateTime, int count,
                                                 final ImCallback<List<Message>> callback) {
        //每次不能超过20
        int realCount = count>20 ? 20 :count;
        // Example of the cap: count 50 asks for 20, while count 5 asks for 5. Values of 20 or
        // less, including zero or negative ones, pass through untouched, so a caller wanting more
        // than 20 has to call again.
        RongIMClient.getInstance().getRemoteHistoryMessages(conversationType, targetId,
                dateTime, realCount,
                new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        notifySuccess((List<Message>) o);
                    }
                    void notifySuccess(List<Message> list) {
                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                });
    }

    /**
     * Unread total as the library reports it, cast from Object to Integer.
     */
    public static void getTotalUnreadCount(final ImCallback<Integer> callback) {
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                notifySuccess((Integer) o);
            }
            void notifySuccess(Integer integer) {
                if (callback != null) {
                    callback.onSuccess(integer);
                }
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                }
            }
        });
    }

    /**
     * On success chat_message_unread_changed is published before the callback runs, and it is
     * published even when no callback is given. A failure publishes nothing.
     */
    public static void clearUnreadStatus(Conversation.ConversationType type, String targetId,
                                         final ImCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId,
                new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        notifySuccess((Boolean) o);
                    }
                    void notifySuccess(Boolean aBoolean) {
                        EventBus.publish("chat_message_unread_changed");
                        if (callback != null) {
                            callback.onSuccess(aBoolean);
                        }
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                });
    }
    /**
     * Builds a text message stamped with the given user's id, name and icon, using userId as both
     * target and sender and dateTime as its time. It goes through insertMessage rather than
     * sendMessage, so it is announced through receive_chat_message like an incoming message and
     * not as a sent one.
     */
    public static void sendTextMessage(Conversation.ConversationType type, String userId,
                                       String userName, String userIcon, String text, long dateTime,
                                       final ImCallback<Message> callback) {
        TextMessage textMessage = TextMessage.obtain(text);
        UserInfo userInfo = new UserInfo(userId, userName, Uri.parse(userIcon));
        textMessage.setUserInfo(userInfo);
        insertMessage(type, userId, userId, textMessage, dateTime, callback);
    }
    /**
     * Stores content in one conversation as coming from senderId at dateTime. Success triggers the
     * follow-up steps below; failure only reaches the callback.
     */
    public static void insertMessage(Conversation.ConversationType type, String targetId,
                                      String senderId, MessageContent content, long dateTime,
                                      final ImCallback<Message> callback) {
        RongIMClient.getInstance().insertMessage(type, targetId, senderId, content, dateTime,
                new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        notifySuccess((Message) o);
                    }
                    void notifySuccess(Message message) {
                        // After the insert the received status is replaced with a new
                        // ReceivedStatus(0) without waiting for a result. Then
                        // receive_chat_message is published under the same chat_message key that
                        // MessageReceiver uses, so handlers of incoming messages also see inserted
                        // ones. The callback comes last.
                        RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(),
                                new Message.ReceivedStatus(0), null);
                        Bundle args = new Bundle();
                        args.putParcelable("chat_message", message);
                        EventBus.publish("receive_chat_message", null, args);
                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                });
    }

    /**
     * Clears the stored messages of one conversation. Unlike removeConversation, no event is
     * published, so only the callback learns of it.
     */
    public static void clearMessages(Conversation.ConversationType type, String targetId,
                                      final ImCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(type, targetId,
                new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        notifySuccess((Boolean) o);
                    }
                    void notifySuccess(Boolean aBoolean) {
                        if (callback != null) {
                            callback.onSuccess(aBoolean);
                        }
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                });
    }


    /**
     * Reports through two callbacks. sendStatusCallback gets the message id from the
     * SendMessageCallback on success or failure. callback gets the Message object from the
     * ResultCallback, with send_chat_message published just before. Either callback may be null.
     */
    public static void sendMessage(final Conversation.ConversationType type,
                                    String targetId, MessageContent content,
                                    final SendStatusCallback sendStatusCallback,
                                    final ImCallback<Message> callback) {
        RongIMClient.getInstance().sendMessage(type, targetId, content, null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        notifySuccess((Integer) o);
                    }
                    void notifySuccess(Integer integer) {
                        if (sendStatusCallback != null) {
                            sendStatusCallback.onSuccess(integer);
                        }
                    }
                    @Override
                    public void onError(Integer messageId,
                                        RongIMClient.ErrorCode errorCode) {
                        if (sendStatusCallback != null) {
                            sendStatusCallback.onError(messageId, errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                }, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        notifySuccess((Message) o);
                    }
                    void notifySuccess(Message message) {
                        Bundle args = new Bundle();
                        args.putParcelable("chat_message", message);
                        EventBus.publish("send_chat_message", null, args);
                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends a picture as an ImageMessage with a downscaled thumbnail. The extra string records the
     * original width, height and the isSecret flag through ImageMessageInfo.format, and fullSize
     * is handed to ImageMessage.obtain unchanged.
     */
    public static void sendImageMessage(final Conversation.ConversationType conversationType,
                                         String targetId, final File image,
                                         boolean fullSize, boolean isSecret,
                                         final MessageCallback callback) {
        // Dimensions come from the original file, so extra describes the full image and not the
        // thumbnail.
        ImageUtils.ImageSize size = ImageUtils.getImageSize(image.getAbsolutePath());
        String extra = ImageMessageInfo.format(size.width, size.height, null, isSecret);

        File photoDir = FileUtils.getTempDirectory(AppContextHolder.getContext());

        // The temp directory is created if needed, so saveBitmap has a folder to write the
        // thumbnail into.
        photoDir.mkdirs();

        File imageThumb;
        // Each send writes its own thumbnail file.
        File photo = new File(photoDir, "send_image_thumb_" + System.nanoTime() + ".jpg");
        // A null bitmap makes the original file serve as its own thumbnail, so a message is still
        // built and sent.
        Bitmap bitmap = ImageUtils.loadScaledBitmap(image.getAbsolutePath(), 360, 360);

        if (bitmap == null) {
            imageThumb = image;
        } else {
            ImageUtils.saveBitmap(bitmap, photo);
            // Recycled right after saving to release its pixel memory, since the bitmap is not
            // used again.
            bitmap.recycle();
            imageThumb = photo;
        }

        final Uri localUri = Uri.fromFile(imageThumb);
        final Uri remoteUri = Uri.fromFile(image);
        // The thumbnail URI goes in as the first argument and the original file's URI as the
        // second.
        ImageMessage imageMessage = ImageMessage.obtain(localUri, remoteUri, fullSize);
        imageMessage.setExtra(extra);

        RongIMClient.getInstance().sendImageMessage(conversationType, targetId,
                imageMessage, null, null,
                new RongIMClient.SendImageMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onError(message, errorCode.getValue(), errorCode.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Message message) {
                        Bundle args = new Bundle();
                        args.putParcelable("chat_message", message);
                        EventBus.publish("send_chat_message", null, args);
                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                    }

                    @Override
                    public void onProgress(Message message, int progress) {
                        if (callback != null) {
                            callback.onProgress(message, progress);
                        }
                    }
                });
    }

    /**
     * Starts the multi-step video send that VideoMessageSender drives. The message is first
     * inserted locally with the current user as sender. Only when that insert succeeds does the
     * sender hand the file to chatHandler, upload the thumbnail and then the video, and send the
     * finished message. The extra string is built from the given width, height and isSecret, the
     * same way as for images.
     */
    public static void sendVideoMessage(Conversation.ConversationType type, String targetId,
                                        int width, int height,
                                        File file, ChatHandler chatHandler, boolean isSecret,
                                        MessageCallback messageCallback) {
        String extra = ImageMessageInfo.format(width, height, null, isSecret);
        VideoMessage videoMessage = VideoMessage.obtain(file);
        videoMessage.setExtra(extra);
        RongIMClient.getInstance().insertMessage(type, targetId,
                RongIMClient.getInstance().getCurrentUserId(),
                videoMessage, new VideoMessageSender(messageCallback, videoMessage, chatHandler, file));
    }

    /**
     * Searches only private and group conversations, and only the two listed message type names.
     * The callback is handed to the library as is, without the wrapping or null check the other
     * methods use.
     */
    public static void searchConversations(String searchWords,
                                            RongIMClient.ResultCallback<List<SearchConversationResult>> callback) {
        RongIMClient.getInstance().searchConversations(searchWords,
                new Conversation.ConversationType[]{
                        Conversation.ConversationType.PRIVATE,
                        Conversation.ConversationType.GROUP},
                new String[]{"RC:TxtMsg", "RC:ImgTextMsg"}, callback);
    }

    /**
     * Sets the download flag on the message's current received status and saves it by message id,
     * so flags already present in that status are saved with it. message must be non-null, because
     * its status is read before any library call.
     */
    public static void markDownloaded(Message message, final ImCallback<Boolean> callback) {
        Message.ReceivedStatus receivedStatus = message.getReceivedStatus();
        receivedStatus.setDownload();
        RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(),
                receivedStatus, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        notifySuccess((Boolean) o);
                    }

                    void notifySuccess(Boolean aBoolean) {
                        if (callback != null) {
                            callback.onSuccess(aBoolean);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                });
    }

    /**
     * Same pattern as markDownloaded, but it sets the listened flag instead.
     */
    public static void markListened(Message message, final ImCallback<Boolean> callback) {
        Message.ReceivedStatus receivedStatus = message.getReceivedStatus();
        receivedStatus.setListened();
        RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(),
                receivedStatus, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        notifySuccess((Boolean) o);
                    }

                    void notifySuccess(Boolean aBoolean) {
                        if (callback != null) {
                            callback.onSuccess(aBoolean);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                });
    }

    /**
     * OperationCallback carries no value, so success is reported as onSuccess(null).
     */
    public static void addToBlacklist(String userId, final ImCallback<Void> callback) {
        RongIMClient.getInstance().addToBlacklist(userId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                }
            }
        });
    }

    /**
     * Mirrors addToBlacklist: success is onSuccess(null), and failure passes on the ErrorCode's
     * value and message.
     */
    public static void removeFromBlacklist(String userId, final ImCallback<Void> callback) {
        RongIMClient.getInstance().removeFromBlacklist(userId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailure(errorCode.getValue(), errorCode.getMessage());
                }
            }
        });
    }
}
