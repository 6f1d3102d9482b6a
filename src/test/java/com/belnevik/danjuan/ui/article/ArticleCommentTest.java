/*
 * Opens an article, taps its comment to open the thread activity for a result, and finds the reply
 * input already shown. The test sends a reply, likes the main comment, and finishes the thread.
 * The result intent, holding the changed comment and the number of added replies, is fed back to
 * the article, whose comment count and first reply line must then update.
 */
package com.belnevik.danjuan.ui.article;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.model.entity.ArticleComment;
import com.belnevik.danjuan.ui.dialog.StoryCommentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * A comment's thread opened from the article with the keyboard up; a reply is sent, the
 * comment is liked, and the article shows the change when the thread closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ArticleCommentTest {

    /**
     * Reads the text of a view inside the row-th child of the list. Only rows that are laid out
     * are children, which is why the class runs on a tall screen.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void repliesAndLikesInTheThread() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("article-thread", "小回");
        ArticleDetailTest.joinSchool();
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent().putExtra("articleId", 501L)).setup().get();
        final RecyclerView comments = (RecyclerView) detail.findViewById(R.id.refresh_content_view);
        // Two laid-out children are needed before the second one, the comment, can be clicked.
        waitFor(() -> comments.isShown() && comments.getChildCount() == 2);
        comments.getChildAt(1).performClick();
        // The recorded intent is kept because receiveResult later needs the same intent to route
        // the result back to the article.
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();

        final ArticleCommentActivity thread = Robolectric.buildActivity(ArticleCommentActivity.class, open.intent).setup().get();
        final RecyclerView list = (RecyclerView) thread.findViewById(R.id.refresh_content_view);
        // The thread list starts with one row, the main comment.
        waitFor(() -> list.isShown() && list.getChildCount() == 1);
        assertEquals("很有用，收藏了！", text(list, 0, R.id.item_article_detail_comment_content_tv));
        // opened to reply: the input is up
        StoryCommentDialog input = (StoryCommentDialog) thread.getSupportFragmentManager().findFragmentByTag("ArticleDetailCommentDialog");
        ((TextView) input.getDialog().findViewById(R.id.edt_input)).setText("同意，确实很有用");
        // The send button is found by its resource name at runtime and clicked inside the dialog.
        input.getDialog().findViewById(thread.getResources().getIdentifier("btn_send", "id", thread.getPackageName())).performClick();
        // The sent reply appears as a second row, prefixed with "回复 " and the name of the user
        // being replied to.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("回复 小明: 同意，确实很有用", text(list, 1, R.id.item_article_detail_becomment_content_tv));

        list.getChildAt(0).findViewById(R.id.item_article_detail_comment_light_ll).performClick();
        // Draining the main looper runs the posted updates that refresh the like count to "1".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(list, 0, R.id.item_article_detail_comment_light_count_tv));

        // Finishing sets the result intent, from which the static helpers read the changed comment
        // and the added-reply count.
        thread.finish();
        Intent result = shadowOf(thread).getResultIntent();
        ArticleComment changed = ArticleCommentActivity.getChangeComment(result);
        assertTrue(changed.lighted);
        assertEquals(1, ArticleCommentActivity.getAddCount(result));
        // The result is delivered with the original request intent so the article matches it to
        // its request. The article's comment count then reads "2".
        shadowOf(detail).receiveResult(open.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) detail.findViewById(R.id.activity_article_detail_comment_count_tv)).getText().toString());
        // The row shows "name: text", so splitting on ": " keeps only the reply text.
        assertEquals("同意，确实很有用", ((TextView) comments.getChildAt(1).findViewById(R.id.item_article_comment_becomment_tv_1))
                .getText().toString().split(": ")[1]);
    }

    @Test
    public void closesWithoutMainComment() {
        // An intent without a main comment makes the thread activity finish itself during setup.
        ArticleCommentActivity thread = Robolectric.buildActivity(ArticleCommentActivity.class, new Intent()).setup().get();
        assertTrue(thread.isFinishing());
    }
}
