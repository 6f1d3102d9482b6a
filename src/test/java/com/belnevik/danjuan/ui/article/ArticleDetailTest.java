/*
 * Drives the article detail screen under Robolectric. The test first likes comment 601, then opens
 * article 501 and checks the list's web page row, its hot and latest comment sections and the
 * comment count. It then sends a comment through the comment dialog: a text that is too short only
 * raises a toast, and a long one becomes a new latest row and raises the count. Finally it opens a
 * comment's thread and copies the share link through the share dialog. Each step idles the main
 * looper or polls with waitFor, so asynchronous work has landed before an assertion reads the
 * views.
 */
package com.belnevik.danjuan.ui.article;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.user.UserUpdateRequest;
import com.belnevik.danjuan.api.response.article.ArticleLightAddResponse;
import com.belnevik.danjuan.core.business.article.ArticleRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.ArticleComment;
import com.belnevik.danjuan.ui.dialog.StoryCommentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * An article page with its hot and latest comments; a comment is sent from the bottom
 * bar and a comment row opens its thread; the article's link is shared from the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ArticleDetailTest {

    /**
     * Reads the text of view id inside the row-th attached child. This is a layout position, not
     * an adapter position, so it only finds rows that are laid out; the tall h1600dp screen keeps
     * every row on screen.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Opens the comment dialog from the bottom bar, types content and presses its send button.
     * Callers read the toast or the list afterwards.
     */
    private static void send(ArticleDetailActivity activity, String content) {
        activity.findViewById(R.id.activity_article_detail_comment_send_tv).performClick();
        // Idling lets the fragment transaction run, so the dialog can be found by its tag on the
        // next line.
        shadowOf(Looper.getMainLooper()).idle();
        StoryCommentDialog dialog = (StoryCommentDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("ArticleDetailCommentDialog");
        ((TextView) dialog.getDialog().findViewById(R.id.edt_input)).setText(content);
        // The send button's id is resolved by name at run time in the app's package, rather than
        // through a constant in R.
        dialog.getDialog().findViewById(activity.getResources().getIdentifier("btn_send", "id", activity.getPackageName())).performClick();
        // Runs the click's queued work, such as the length check's toast, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the signed-in user in a school. */
    static void joinSchool() {
        UserUpdateRequest update = new UserUpdateRequest();
        update.schoolId = 1001L;
        AppTestSupport.updateUser(update);
    }

    @Test
    public void readsCommentsAndSendsOne() {
        // Called first, before any registration or request in the test.
        AppTestSupport.server();
        // no school yet: the own comment's row draws a user with schoolType 0
        AppTestSupport.registerAndLogin("article-detail", "小评");
        final List<Object> liked = new ArrayList<>();
        // The like is sent before the screen opens, so that comment 601 is already counted as hot
        // when the list loads. Both callbacks add to liked, so the wait below ends on success or
        // on error alike.
        ArticleRequests.likeArticle(601L, new Callback<ArticleLightAddResponse>() {
            @Override
            public void onSuccess(ArticleLightAddResponse data) {
                liked.add(data);
            }

            @Override
            public void onError(int code, String message) {
                liked.add(message);
            }
        });
        // Only waits for the like to finish; whether it succeeded is not asserted here.
        waitFor(() -> !liked.isEmpty());

        // setup() takes the activity through create, start and resume with articleId 501 in its
        // intent.
        final ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent().putExtra("articleId", 501L)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.refresh_content_view);
        // The three rows are the article page, the hot section with comment 601, and the latest
        // section with the same comment.
        waitFor(() -> list.isShown() && list.getChildCount() == 3);
        assertEquals("http://share.example/share/article?id=501", shadowOf((WebView) list.getChildAt(0)).getLastLoadedUrl());
        // the liked comment is hot and also the latest
        assertEquals("热门评论", text(list, 1, R.id.item_article_comment_topbar_tv));
        assertEquals("最新评论", text(list, 2, R.id.item_article_comment_topbar_tv));
        assertEquals("很有用，收藏了！", text(list, 2, R.id.item_article_comment_content_tv));
        // The count is 1 although the comment appears twice, once in each section.
        assertEquals("1", ((TextView) activity.findViewById(R.id.activity_article_detail_comment_count_tv)).getText().toString());

        // "好文" has 2 characters, below the minimum of 5, so only the toast appears and the count
        // stays at 1.
        send(activity, "好文");
        assertEquals("最少叨叨5个字哦", ShadowToast.getTextOfLatestToast());
        send(activity, "这篇文章写得真好");
        // The new comment goes in as row 2, at the head of the latest section, and pushes comment
        // 601 down to row 3.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("这篇文章写得真好", text(list, 2, R.id.item_article_comment_content_tv));
        assertEquals("2", ((TextView) activity.findViewById(R.id.activity_article_detail_comment_count_tv)).getText().toString());

        // Row 3 is now comment 601, so its thread screen must receive it as mainComment.
        list.getChildAt(3).performClick();
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleCommentActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(Long.valueOf(601L), ((ArticleComment) thread.getSerializableExtra("mainComment")).id);

        // the share menu copies the article's share link
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        // Lets the ShareDialog fragment attach, so findFragmentByTag can find it on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareDialog")).getDialog().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy is polled rather than read at once, so an asynchronous write to the clipboard
        // still passes.
        waitFor(clipboard::hasPrimaryClip);
        assertEquals("http://share.example/share/article?id=501", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
