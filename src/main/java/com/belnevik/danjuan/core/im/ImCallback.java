/*
 * Result callback with two outcomes: a typed value, or an error code and message.
 */
package com.belnevik.danjuan.core.im;

public abstract class ImCallback<T> {
    public abstract void onSuccess(T t);

    public abstract void onFailure(int errorCode, String errorMessage);
}
