/*
 * Hosts a DJWebView for one URL taken from the intent. onCreate wires the title and link listeners
 * before loading the page, and onDestroy releases the web view. IntentBuilder writes the URL under
 * the same "url" extra key that onCreate reads.
 */
package com.belnevik.danjuan.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.widget.DJWebView;
import com.belnevik.danjuan.util.WebUtil;

/**
 * Opens a page of a djtp:// link in the app's own web view, which carries the login cookie; the
 * page's title becomes the screen's title, and its links go through WebUtil's rules.
 */
public class DJWebActivity extends BaseAppbarTitleCenterActivity {

    private DJWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dj_web);
        showBackButton();
        webView = (DJWebView) findViewById(R.id.web_view);
        // The title is read only after a page finishes loading, so the bar shows the page's own
        // title and no title is passed by the caller.
        webView.setOnPageLoadFinishListener(new DJWebView.OnPageLoadFinishListener() {
            @Override
            public void onPageFinished(WebView view) {
                setTitle(view.getTitle());
            }
        });
        webView.setOnUrlLoadingListener(new DJWebView.OnUrlLoadingListener() {
            @Override
            public void onUrlLoading(WebView view, String url) {
                // Links reported by the web view are handed to WebUtil together with this activity
                // as the context.
                WebUtil.loadUrlInView(DJWebActivity.this, view, url);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // The web view is released before the superclass finishes destroying the activity.
        webView.release();
        super.onDestroy();
    }

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, DJWebActivity.class);
        }

        public IntentBuilder setUrl(String url) {
            intent.putExtra("url", url);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
