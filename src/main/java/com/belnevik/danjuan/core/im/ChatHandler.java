package com.belnevik.danjuan.core.im;

/**
 * Prepares a recorded video for sending in a chat (the chat screen exports it); VideoMessageSender
 * then uploads what it gets back and sends the message.
 */
public abstract class ChatHandler {

    public interface Callback {
        /**
         * @param status progress of the preparation, 0-100
         */
        void onStatus(int status);

        void onResult(String thumb, String video);
    }

    protected Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Starts preparing the video at path; reports through the callback.
     */
    public abstract void sendText(String path);
}
