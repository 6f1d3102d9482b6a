/*
 * Reports the outcome of one load: success, no data, or an error with a code.
 */
package com.belnevik.danjuan.callback;

/**
 * 单次加载结果
 */
public interface LoadCallback {

    void onLoadSuccess();

    void onLoadEmpty();

    void onLoadError(int code, String msg);
}
