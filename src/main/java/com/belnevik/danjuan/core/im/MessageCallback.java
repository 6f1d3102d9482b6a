/*
 * Callback for media sends that reports the stored message, progress and errors; the inherited
 * onFailure is final and empty, so errors arrive only through onError.
 */
package com.belnevik.danjuan.core.im;

import io.rong.imlib.model.Message;

public abstract class MessageCallback extends ImCallback<Message> {
    @Override
    public abstract void onSuccess(Message message);

    public abstract void onProgress(Message message, int value);

    public abstract void onError(Message message, int errorCode, String errorMsg);

    @Override
    public final void onFailure(int errorCode, String errorMessage) {

    }
}
