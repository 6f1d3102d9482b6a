package stubserver;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.article.ArticleDetailActivity;
import com.belnevik.danjuan.ui.player.IjkPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A video article plays in the player, first in the middle definition, then switched to
 * the high one; each source's load and first play are reported to the server. (In this package
 * to read the reports the stand-in keeps.)
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A source's load and play reports are sent on their own threads, so they may arrive in
     * either order: the load report (the one with the source) comes first here.
     */
    private static List<Map<String, String>> loadThenPlay(List<Map<String, String>> reports) {
        List<Map<String, String>> sorted = new ArrayList<>(reports);
        sorted.sort(Comparator.comparing(report -> report.get("source_url") == null));
        return sorted;
    }

    @Test
    public void playsAndSwitchesDefinition() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("video-play", "小看");
        final ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent().putExtra("articleId", 504L)).setup().get();
        waitFor(() -> article.findViewById(R.id.refresh_content_view).isShown());
        shadowOf(article).clickMenuItem(R.id.menu_article_play);
        Intent play = shadowOf(article).getNextStartedActivity();
        assertEquals(IjkPlayerActivity.class.getName(), play.getComponent().getClassName());

        final List<Map<String, String>> stats = Store.INSTANCE.videoStats;
        IjkPlayerActivity player = Robolectric.buildActivity(IjkPlayerActivity.class, play).setup().get();
        waitFor(() -> stats.size() == 2);
        List<Map<String, String>> first = loadThenPlay(stats.subList(0, 2));
        assertEquals("http://share.example/video/9001_1000.mp4", first.get(0).get("source_url"));
        assertEquals("9001", first.get(0).get("vid"));
        assertEquals("campus", first.get(1).get("channelId"));
        assertEquals(null, first.get(1).get("source_url"));

        click(player.findViewById(R.id.layout_ijkplayer_controller_clarity_tv));
        assertEquals(View.GONE, player.findViewById(R.id.layout_ijkplayer_controller_clarity_menu_original_tv).getVisibility());
        click(player.findViewById(R.id.layout_ijkplayer_controller_clarity_menu_high_tv));
        waitFor(() -> stats.size() == 4);
        assertEquals("http://share.example/video/9001_1300.mp4", loadThenPlay(stats.subList(2, 4)).get(0).get("source_url"));
        assertEquals("超清", ((TextView) player.findViewById(R.id.layout_ijkplayer_controller_clarity_tv)).getText().toString());
    }
}
