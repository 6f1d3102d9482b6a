package com.belnevik.danjuan.core.callback;

/**
 * 业务回调. Exactly one of the two is called, on the main thread.
 */
public interface Callback<T> {

    void onSuccess(T data);

    void onError(int code, String message);
}
