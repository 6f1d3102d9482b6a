/*
 * Reports a send's outcome by message id; the inherited onFailure is final and empty, so errors
 * arrive through onError.
 */
package com.belnevik.danjuan.core.im;

public abstract class SendStatusCallback extends ImCallback<Integer> {
    @Override
    public abstract void onSuccess(Integer messageId);

    public abstract void onError(Integer messageId, int errorCode, String errorMessage);

    @Override
    public final void onFailure(int errorCode, String errorMessage) {
    }
}
