/*
 * Page-load outcomes, with separate callbacks for the first page and for later pages.
 */
package com.belnevik.danjuan.callback;

/**
 * 分页加载结果：刷新（第一页）回调 onSuccess/onEmpty/onError，加载更多回调
 * onLoadMoreSuccess/onLastPage/onLoadMoreError。
 */
public interface PageLoadCallback {

    void onSuccess();

    void onEmpty();

    void onError(int code, String msg);

    void onLoadMoreSuccess();

    void onLastPage();

    void onLoadMoreError(int code, String msg);
}
