/*
 * Checks the article list screen against the server's data. The first test expects four titles in
 * a fixed order, a play mark on the first row only, and a tap on the last row opening the detail
 * screen for article 501. The second test edits the server's article map directly, through
 * reflection, and then calls onRefresh. The list must shrink from four rows to two, and then hide
 * and show the no-data view once the map is empty.
 */
package com.belnevik.danjuan.ui.article;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The article list, newest first, with a play mark on video articles; a row opens the
 * article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ArticleListTest {

    @Test
    public void listsArticlesAndOpensOne() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("article-list", "小读");
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.refresh_content_view);
        // The list is polled both for being shown and for its row count, because both are set only
        // once the first load has arrived.
        waitFor(() -> list.isShown() && list.getChildCount() == 4);

        String[] titles = {"课间操比赛视频", "高考倒计时100天", "校园趣事合集", "如何高效复习"};
        for (int i = 0; i < titles.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.item_article_list_title_tv)).getText().toString());
            // Hidden marks must be GONE, not INVISIBLE, so they take no space in their rows.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.item_article_list_playmask).getVisibility());
        }

        // The last row, "如何高效复习", carries id 501 into the detail screen's articleId extra.
        list.getChildAt(3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(501L, next.getLongExtra("articleId", -1));
    }

    @Test
    public void refreshShowsWhatIsLeft() throws Exception {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("article-refresh", "小刷");
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.refresh_content_view);
        waitFor(() -> list.isShown() && list.getChildCount() == 4);

        // Two articles are taken down: a refresh shows the two left.
        Map<Long, ?> articles = serverArticles();
        // Removing 501 and 502 leaves two of the four articles, which the refresh below must show
        // as two rows.
        articles.remove(501L);
        articles.remove(502L);
        // onRefresh is called directly, without a swipe gesture, to reload from the first page.
        activity.onRefresh();
        waitFor(() -> list.getChildCount() == 2);

        // None left: the empty page, with nothing to load more from.
        articles.clear();
        activity.onRefresh();
        // With no articles the list view itself is hidden, rather than shown with zero rows.
        waitFor(() -> !list.isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_no_data).getVisibility());
    }

    /** The stand-in's article table; its API takes no article down. */
    @SuppressWarnings("unchecked")
    private static Map<Long, ?> serverArticles() throws Exception {
        // Loads the Store class by name, reads its static INSTANCE field (hence the null receiver)
        // and then that instance's articles field. setAccessible is needed because the fields are
        // not public. The map returned is the live object, so removing entries changes what the
        // server serves on the next request. Removal uses Long keys and relies on the keys really
        // being Long.
        Class<?> store = Class.forName("stubserver.Store");
        Field instance = store.getDeclaredField("INSTANCE");
        Field articles = store.getDeclaredField("articles");
        instance.setAccessible(true);
        articles.setAccessible(true);
        return (Map<Long, ?>) articles.get(instance.get(null));
    }
}
