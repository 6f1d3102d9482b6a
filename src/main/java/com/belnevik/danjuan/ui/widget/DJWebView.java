/*
 * A WebView subclass that turns off caching and zoom and reports page loads to three optional
 * listeners. Each loadUrl call resets a private status to LOADING and calls
 * WebUtil.syncLoginCookie before the request starts. The client then moves the status to FINISH or
 * ERROR, so each load reports at most one finish, and an error only before a finish. Link
 * navigation is never handled by the WebView itself; it is handed to the URL listener instead.
 * release detaches and destroys the view.
 */
package com.belnevik.danjuan.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnevik.danjuan.util.WebUtil;

import java.util.Map;

public class DJWebView extends WebView {

    private OnPageLoadFinishListener pageFinishListener;
    private OnUrlLoadingListener urlLoadingListener;
    private OnPageLoadErrorListener pageErrorListener;
    /**
     * LOADING is set by each loadUrl call; FINISH and ERROR are set only by the client callbacks,
     * and only when the matching listener is present.
     */
    private WebViewStatu status = WebViewStatu.LOADING;

    public DJWebView(Context context) {
        this(context, null);
    }

    public DJWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DJWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureSettings(context);
    }

    private void configureSettings(Context context) {
        // Together with clearCache(true) below, every page is fetched fresh from the network.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        getSettings().setUseWideViewPort(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setSupportZoom(false);
        getSettings().setDisplayZoomControls(false);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setUseWideViewPort(false);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        getSettings().setLoadWithOverviewMode(true);

        this.clearCache(true);
        this.clearHistory();
        setWebChromeClient(new WebChromeClient());

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The view is re-measured with unspecified bounds so that its measured size
                // reflects the finished content before the listener runs.
                view.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // The status only changes when a listener exists, so with no finish listener it
                // stays LOADING and later errors are still reported.
                if (status == WebViewStatu.LOADING && pageFinishListener != null) {
                    status = WebViewStatu.FINISH;
                    pageFinishListener.onPageFinished(view);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (urlLoadingListener != null) {
                    urlLoadingListener.onUrlLoading(view, url);
                }
                // Returning true stops the WebView from navigating on its own; with no listener
                // set, clicked links do nothing.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On M and later, the default request-based callback (invoked through super below)
                // calls this legacy method for main-frame errors, so this check keeps each error
                // from being reported twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (status != WebViewStatu.FINISH && pageErrorListener != null) {
                        status = WebViewStatu.ERROR;
                        pageErrorListener.onReceivedError(view, errorCode, description);
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed subresources such as images or scripts are ignored; only a failed main
                // document counts as a page error.
                if (request.isForMainFrame()) {
                    if (status != WebViewStatu.FINISH && pageErrorListener != null) {
                        status = WebViewStatu.ERROR;
                        pageErrorListener.onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()));
                    }
                }
            }
        });
    }

    /**
     * JavaScript and DOM storage are enabled only when this is called; page scripts then reach the
     * object under the name djJsClient.
     */
    public void setJavascriptInterface(Object object) {
        // 设置是否支持JavaScript
        getSettings().setJavaScriptEnabled(true);
        // 设置支持HTML5的本地存储
        getSettings().setDomStorageEnabled(true);
        // 设置JS调用Android
        addJavascriptInterface(object, "djJsClient");
    }

    @Override
    public void loadUrl(String url) {
        // Resetting the status lets the finish and error listeners fire again for this new load.
        status = WebViewStatu.LOADING;
        WebUtil.syncLoginCookie(getContext(), url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        status = WebViewStatu.LOADING;
        WebUtil.syncLoginCookie(getContext(), url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    public void release() {
        // The view is taken out of its parent before destroy(); it must not be reused after this
        // call.
        removeAllViews();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setTag(null);
        destroy();
    }

    public void setOnPageLoadFinishListener(OnPageLoadFinishListener pageLoadFinishListener) {
        this.pageFinishListener = pageLoadFinishListener;
    }

    public void setOnUrlLoadingListener(OnUrlLoadingListener urlLoadingListener) {
        this.urlLoadingListener = urlLoadingListener;
    }

    public void setOnPageLoadErrorListener(OnPageLoadErrorListener pageErrorListener) {
        this.pageErrorListener = pageErrorListener;
    }

    private enum WebViewStatu {
        LOADING, FINISH, ERROR
    }

    public interface OnPageLoadFinishListener {
        void onPageFinished(WebView webView);
    }

    public interface OnUrlLoadingListener {
        void onUrlLoading(WebView webView, String url);
    }

    public interface OnPageLoadErrorListener {
        void onReceivedError(WebView webView, int errorCode, String description);
    }
}
