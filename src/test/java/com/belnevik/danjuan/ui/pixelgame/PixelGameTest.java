/*
 * Opens a pixel board from an intent made by PixelGameActivity.Builder and walks through its tabs.
 * The intro's start button loads the board URL into a WebView whose JavaScript bridge hands back
 * the login token. The data tab shows the board's counts, exports a PNG to the image browser and
 * shares a link to the clipboard. A second activity with an unknown board id must reach the retry
 * view. Each step waits because views and fragments appear only after asynchronous work.
 */
package com.belnevik.danjuan.ui.pixelgame;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountManager;
import com.belnevik.danjuan.core.business.share.ShareUrl;
import com.belnevik.danjuan.ui.image.ImageBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The pixel game's introduction, web board, board data, image export and share.
 */
@RunWith(RobolectricTestRunner.class)
public class PixelGameTest {

    /**
     * findViewById can return null before the fragment holding the view is added, so null counts
     * as not shown.
     */
    private static boolean shown(PixelGameActivity game, int id) {
        return game.findViewById(id) != null && game.findViewById(id).isShown();
    }

    /**
     * Joins every child's text, with newlines turned into spaces and a ';' after each. A child
     * reading "A\nB" gives "A B;", so the assertion covers both the order and the content of the
     * cells.
     */
    private static String stats(PixelGameActivity game) {
        ViewGroup board = game.findViewById(R.id.pixel_game_data_detail_fl);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < board.getChildCount(); i++) {
            out.append(((TextView) board.getChildAt(i)).getText().toString().replace('\n', ' ')).append(';');
        }
        return out.toString();
    }

    @Test
    public void paintOnTheBoardSeeItsDataExportAndShare() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("pixel-painter", "像素");
        // The board id picks the data and image name, and the URL is what the web page loads.
        Intent open = new PixelGameActivity.Builder(RuntimeEnvironment.getApplication())
                .setBoardId(801L).setUrl("http://share.example/share/board?id=801").build();
        PixelGameActivity game = Robolectric.buildActivity(PixelGameActivity.class, open).setup().get();

        // The introduction's start button opens the board page, which may ask for the login token.
        game.findViewById(R.id.pixel_game_intro_start_iv).performClick();
        // The web fragment is added asynchronously after the click.
        waitFor(() -> game.findViewById(R.id.fragment_pixel_game_root_fl) != null);
        WebView web = (WebView) ((ViewGroup) game.findViewById(R.id.fragment_pixel_game_root_fl)).getChildAt(0);
        assertEquals("http://share.example/share/board?id=801", shadowOf(web).getLastLoadedUrl());
        // The object registered as "djJsClient" is the fragment itself, and it is expected to
        // return the account's login token.
        PixelGameWebFragment page = (PixelGameWebFragment) shadowOf(web).getJavascriptInterface("djJsClient");
        assertEquals(AccountManager.getInstance().getAccount().getLoginToken(), page.getUserCookie());
        // A shadow WebView loads nothing, so the page-finished callback is fired by hand to make
        // the web view show.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://share.example/share/board?id=801");
        assertTrue(web.isShown());

        // The data page: this board's counts from the server; nobody has painted, and reading counts nothing.
        game.findViewById(R.id.pixel_game_tab_data_rb).performClick();
        waitFor(() -> shown(game, R.id.pixel_game_data_detail_fl));
        // A new board that has only been read from has all four counts at zero.
        assertEquals("当前在线 0人;累计参与 0人;你已创造 0次;已创造次数 0次;", stats(game));

        game.findViewById(R.id.pixel_game_data_detail_png_tv).performClick();
        // peek leaves the intent queued for getNextStartedActivity below.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent browse = shadowOf(game).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        List<String> images = browse.getStringArrayListExtra("image_list");
        // The URL is passed as the failure message, and the pattern needs the board id in the file
        // name.
        assertTrue(images.get(0), images.get(0).matches("http://.*/bs2dl/dankeimage/pixel_801_.*\\.png"));

        game.findViewById(R.id.pixel_game_data_detail_share_tv).performClick();
        waitFor(() -> game.getSupportFragmentManager().findFragmentByTag("ShareDialog") != null);
        ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag("ShareDialog"))
                .getView().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        // The copied link is the PixelGame share URL with the board id as the query.
        assertEquals(ShareUrl.PixelGame.getAbsoluteUrl() + "?id=801", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A board the server does not know: the data page shows the error page.
        Intent unknown = new PixelGameActivity.Builder(RuntimeEnvironment.getApplication()).setBoardId(9L).build();
        PixelGameActivity other = Robolectric.buildActivity(PixelGameActivity.class, unknown).setup().get();
        other.findViewById(R.id.pixel_game_tab_data_rb).performClick();
        waitFor(() -> shown(other, R.id.button_retry));
    }
}
