/*
 * Lets a caller stop a request that is still running.
 */
package com.belnevik.danjuan.api.request.base;

/**
 * 用于取消
 */
public interface Cancelable {
	public void cancel();
}
