/*
 * Carries one video message from its local insert to the final send, acting as the insert's result
 * callback. When the insert succeeds, send records the message, marks it SENDING, reports it and
 * hands the file to chatHandler with an UploadProgressListener attached. That listener sets
 * progress and the two paths, then calls uploadThumb. A finished thumbnail upload sets the thumb
 * URL and starts uploadVideo, whose completion sets the video URL and sends the message with the
 * filled-in VideoMessage. updateProgress merges progress from all three stages, and file or upload
 * failures mark the message FAILED and report through MessageCallback.onError.
 */
package com.belnevik.danjuan.core.im;

import android.net.Uri;
import android.os.Bundle;

import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;

import com.belnevik.danjuan.core.cloud.CloudUploader;
import com.belnevik.danjuan.core.event.EventBus;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.File;

final class VideoMessageSender extends RongIMClient.ResultCallback {
    final MessageCallback callback;
    final VideoMessage videoMessage;
    final ChatHandler chatHandler;
    final File file;
    /**
     * Null until send runs. uploadThumb, uploadVideo and sendVideoMessage all dereference it, so
     * they may only run after send.
     */
    private Message message;
    /**
     * thumbPath and videoPath are set by UploadProgressListener.onResult just before uploadThumb
     * reads them.
     */
    String thumbPath;
    String videoPath;
    /**
     * Processing percent, written by UploadProgressListener; onResult forces it to 100.
     */
    int progress;
    private int thumbProgress;
    private int videoProgress;
    /**
     * Last total passed to onProgress. It starts at 0, so a total of 0 is never reported.
     */
    private int lastProgress;
    VideoMessageSender(MessageCallback callback, VideoMessage videoMessage,
                              ChatHandler chatHandler, File file) {
        this.callback = callback;
        this.videoMessage = videoMessage;
        this.chatHandler = chatHandler;
        this.file = file;
    }

    @Override
    public void onSuccess(Object o) {
        send((Message) o);
    }

    final void updateProgress() {
        // Weighted total: processing 50%, thumbnail upload 10%, video upload 40%
        int totalProgress = (int) (progress * 0.5 + thumbProgress * 0.1 + videoProgress * 0.4);
        // Example: processing 100, thumbnail 50 and video 0 give 50 + 5 + 0 = 55. The cast
        // truncates, so processing 33 alone gives 16. Only a change from lastProgress is reported,
        // so repeated events with the same total produce one callback.
        if (totalProgress != lastProgress) {
            lastProgress = totalProgress;
            if (callback != null) {
                callback.onProgress(message, totalProgress);
            }
        }
    }

    /**
     * Runs after processing reports its result. A missing or empty thumbnail stops the send: the
     * message is marked FAILED both in memory and in the store, error -1 is reported, and no
     * upload starts.
     */
    final void uploadThumb() {
        final CloudUploader uploader = new CloudUploader();
        final File thumb = new File(thumbPath);
        if (thumb == null || !thumb.exists() || thumb.length() == 0) {
            message.setSentStatus(Message.SentStatus.FAILED);
            RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(),
                    Message.SentStatus.FAILED, null);
            if (callback != null) {
                callback.onError(message, -1, "thumb file error");
            }
            return;
        }
        uploader.uploadImage(thumb, new UiProgressListener() {
            @Override
            public void HandleProgressChanged(ProgressEvent event) {
                // On completion the uploaded URL becomes the thumb URL, and only then does the
                // video upload start. A cancel or failure marks the message FAILED and reports
                // RC_HTTP_SEND_FAIL.
                if (ProgressEventType.TRANSFER_COMPLETED_EVENT == event.getEventType()) {
                    videoMessage.setThumbUrl(Uri.parse(uploader.getUrl()));
                    uploadVideo();
                } else if (ProgressEventType.TRANSFER_CANCELED_EVENT == event.getEventType() ||
                        ProgressEventType.TRANSFER_FAILED_EVENT == event.getEventType()) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(),
                            Message.SentStatus.FAILED, null);
                    if (callback != null) {
                        callback.onError(message,
                                RongIMClient.ErrorCode.RC_HTTP_SEND_FAIL.getValue(), "upload failed");
                    }
                }
                // Percent in long arithmetic: 512 of 2048 bytes gives 25. This runs after the
                // branch above, so on completion uploadVideo has already started before the
                // thumbnail share reaches 100. The zero-length check at the top keeps the divisor
                // non-zero.
                thumbProgress = (int) (event.getBytesTransferred() * 100L / thumb.length());
                updateProgress();
            }

            @Override
            public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {

            }
        });
    }

    /**
     * Same shape as uploadThumb for the video file. A missing or empty file reports error -2, and
     * completion sets the video URL and starts the final send.
     */
    private void uploadVideo() {
        final CloudUploader uploader = new CloudUploader();
        final File video = new File(videoPath);
        if (video == null || !video.exists() || video.length() == 0) {
            message.setSentStatus(Message.SentStatus.FAILED);
            RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(),
                    Message.SentStatus.FAILED, null);
            if (callback != null) {
                callback.onError(message, -2, "video file error");
            }
            return;
        }
        uploader.uploadVideo(video, new UiProgressListener() {
            @Override
            public void HandleProgressChanged(ProgressEvent event) {
                if (ProgressEventType.TRANSFER_COMPLETED_EVENT == event.getEventType()) {
                    videoMessage.setVideoUrl(Uri.parse(uploader.getUrl()));
                    sendVideoMessage();
                } else if (ProgressEventType.TRANSFER_CANCELED_EVENT == event.getEventType() ||
                        ProgressEventType.TRANSFER_FAILED_EVENT == event.getEventType()) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(),
                            Message.SentStatus.FAILED, null);
                    if (callback != null) {
                        callback.onError(message,
                                RongIMClient.ErrorCode.RC_HTTP_SEND_FAIL.getValue(), "upload failed");
                    }
                }
                videoProgress = (int) (event.getBytesTransferred() * 100L / video.length());
                updateProgress();
            }

            @Override
            public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {

            }
        });
    }

    /**
     * By now videoMessage holds both uploaded URLs. It becomes the content of the already inserted
     * Message, and that same Message is sent.
     */
    private void sendVideoMessage() {
        message.setContent(videoMessage);
        RongIMClient.getInstance().sendMessage(message, null, null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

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
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onError(message, errorCode.getValue(), errorCode.getMessage());
                        }
                    }
                });
    }
    /**
     * Called from onSuccess with the inserted message. Because it is marked SENDING before the
     * callback, the caller's first onSuccess already shows the message in progress. The listener
     * is attached to chatHandler before sendText is called with the file path.
     */
    public void send(Message message) {
        this.message = message;
        message.setSentStatus(Message.SentStatus.SENDING);
        RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(),
                Message.SentStatus.SENDING, null);
        if (callback != null) {
            callback.onSuccess(message);
        }
        UploadProgressListener uploadProgressListener = new UploadProgressListener(this);
        chatHandler.setCallback(uploadProgressListener);
        chatHandler.sendText(file.getAbsolutePath());
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        // The local insert failed, so there is no message yet; MessageCallback's onFailure is
        // empty, so the error goes to onError.
        if (callback != null) {
            callback.onError(null, errorCode.getValue(), errorCode.getMessage());
        }
    }

}
