/*
 * Checks that the list's submission menu item leads to the detail screen in submit mode. That
 * screen's title is "投稿", its page row loads the share URL with id=1, and its comment bar is
 * hidden.
 */
package com.belnevik.danjuan.ui.article;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The article list's "投稿" opens the detail screen in submit mode on the submission page,
 * without comments.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleSubmitTest {

    @Test
    public void submissionMenuOpensTheSubmitPage() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("article-submit", "小投");
        ArticleListActivity articles = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
        // The menu click only records the intent in the shadow; nothing is started until the next
        // test step.
        shadowOf(articles).clickMenuItem(R.id.menu_article_submission);
        Intent submit = shadowOf(articles).getNextStartedActivity();

        // The detail screen is built from the recorded intent itself, so it receives exactly the
        // extras the list sent.
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, submit).setup().get();
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.refresh_content_view);
        waitFor(() -> list.isShown() && list.getChildCount() > 0);
        assertEquals("投稿", ((TextView) detail.findViewById(R.id.tv_activity_title)).getText().toString());
        WebView page = (WebView) list.getChildAt(0);
        // The page is loaded with id=1, not with any listed article's id.
        assertEquals("http://share.example/share/article?id=1", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.activity_article_detail_comment_area_layout).getVisibility());
    }
}
