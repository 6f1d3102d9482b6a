/*
 * Hosts the pixel game as a web page inside a status layout, using the game id and URL read from a
 * PixelGameActivity host. A DJWebView is built in code in onActivityCreated, loads the URL, and
 * reports page finish and load errors to the status layout, whose retry reloads the same URL. The
 * fragment itself is the page's JavaScript interface: getUserCookie hands out the login token only
 * while the current page has the same scheme, host and port as the game URL. The WebView is
 * released by whichever of onDestroyView, onDestroy and onDetach comes first.
 */
package com.belnevik.danjuan.ui.pixelgame;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountManager;
import com.belnevik.danjuan.ui.base.StatusLayoutFragment;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutListener;
import com.belnevik.danjuan.ui.widget.DJWebView;
import com.belnevik.danjuan.util.DebugLog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PixelGameWebFragment extends StatusLayoutFragment {

    private FrameLayout rootLayout;

    private DJWebView webView;

    /**
     * gameId and url are set only when the host is PixelGameActivity; loads are skipped while
     * gameId is null.
     */
    private Long gameId;

    private String url;

    @Override
    public String getPageName() {
        return "PixelGame";
    }

    public static PixelGameWebFragment newInstance() {
        PixelGameWebFragment fragment = new PixelGameWebFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initStatusLayout() {
        statusLayout = StatusLayoutBuilder.builder(getActivity())
                .setContentLayout(R.layout.fragment_pixel_game)
                .setEmptyLayout(R.layout.activity_emptydata)
                .setErrorLayout(R.layout.activity_error)
                .setLoadingLayout(R.layout.activity_loading)
                .setNetworkErrorLayout(R.layout.activity_networkerror)
                .setRetryViewId(R.id.button_retry)
                .setRetryListener(new StatusLayoutListener() {
                    @Override
                    public void onRetry() {
                        // Loading stays shown until onPageFinished or onReceivedError switches the
                        // layout; with no gameId, no load starts and the loading view remains.
                        showLoading();
                        if (gameId != null) {
                            webView.loadUrl(url);
                        }
                    }
                })
                .build();
        statusLayout.reset();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is available here because onActivityCreated runs after the fragment's view has
        // been created.
        setupWebView(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupWebView(View view) {
        rootLayout = (FrameLayout) view.findViewById(R.id.fragment_pixel_game_root_fl);
        // Created in code and added to the root frame below, rather than inflated from the layout.
        webView = new DJWebView(getContext());
        // Exposes this fragment's @JavascriptInterface methods, here getUserCookie, to pages
        // loaded in the WebView.
        webView.setJavascriptInterface(this);
        webView.setOnPageLoadFinishListener(new DJWebView.OnPageLoadFinishListener() {
            @Override
            public void onPageFinished(WebView view) {
                showContent();
            }
        });
        webView.setOnPageLoadErrorListener(new DJWebView.OnPageLoadErrorListener() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description) {
                // A disconnected network is recognised by the error description text and gets the
                // network error layout; every other failure gets the generic error layout.
                if (description.contains("ERR_INTERNET_DISCONNECTED")) {
                    showNetworkError();
                } else {
                    showError();
                }
            }
        });
        rootLayout.addView(webView);
        if (gameId != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PixelGameActivity) {
            this.gameId = ((PixelGameActivity) context).getGameId();
            this.url = ((PixelGameActivity) context).getUrl();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseWebView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    /**
     * Page script calls this on a thread other than the main one, which is why getCurrentPageUrl
     * may have to hop to the main thread.
     */
    @JavascriptInterface
    public String getUserCookie() {
        // Returns null instead of the token when either URL is unknown or the current page's
        // origin differs from the game URL's.
        if (!isGameOrigin(getCurrentPageUrl())) {
            return null;
        }
        String token = AccountManager.getInstance().getAccount().getLoginToken();
        DebugLog.info("PixelGame", "token requested");
        return token;
    }

    private String getCurrentPageUrl() {
        final DJWebView view = webView;
        if (view == null) {
            return null;
        }
        // WebView.getUrl must be read on the main thread; when already there, it is read directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return view.getUrl();
        }
        // Otherwise the read is posted to the main looper, and this thread blocks in get until it
        // has run.
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return view.getUrl();
            }
        });
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isGameOrigin(String pageUrl) {
        if (pageUrl == null || url == null) {
            return false;
        }
        // Path and query are ignored, and scheme and host compare case-insensitively, so a page on
        // the same host with another path matches. An explicit port 443 against no port does not
        // match, because getPort returns -1 when the port is absent.
        Uri page = Uri.parse(pageUrl);
        Uri game = Uri.parse(url);
        return game.getScheme() != null && game.getScheme().equalsIgnoreCase(page.getScheme())
                && game.getHost() != null && game.getHost().equalsIgnoreCase(page.getHost())
                && game.getPort() == page.getPort();
    }

    private void releaseWebView() {
        // Called from three lifecycle callbacks; nulling webView after release makes every call
        // after the first do nothing.
        if (webView != null) {
            DebugLog.debug("PixelGame", "release WebView");
            webView.release();
            webView = null;
        }
    }
}
