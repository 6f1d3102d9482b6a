/*
 * Launched through start with a title and a URL as extras; onCreate shows the title and loads the
 * URL, and onBackPressed steps back through the page history before closing.
 */
package com.belnevik.danjuan.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;

/**
 * Shows one web page under a title; links open in the same view.
 */
public class WebActivity extends BaseAppbarTitleCenterActivity {

    private WebView webView;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTitle(getIntent().getStringExtra("title"));
        showBackButton();
        webView = (WebView) findViewById(R.id.web_view);
        // With no client set, a WebView hands followed links to another app; setting a plain
        // client keeps them in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back first undoes in-page navigation and closes the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
