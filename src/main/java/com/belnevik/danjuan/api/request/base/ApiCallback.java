/*
 * Receives either the parsed data or an error code and message.
 */
package com.belnevik.danjuan.api.request.base;

/**
 * 接口回调基类接口
 */
public interface ApiCallback<T> {

	public void onSuccess(ApiRequest<T> req, T result);

	public void onError(int code, String error);
}
