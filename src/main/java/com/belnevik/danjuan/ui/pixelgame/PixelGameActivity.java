/*
 * Hosts the pixel-board feature as three fragments switched by a radio group, and serves as click
 * handler and data source for them. The board id and url come from the launching intent and are
 * exposed through getGameId and getUrl. Every tab change goes through showFragment, which adds
 * each fragment once and afterwards only hides and shows it. The intro's start button checks the
 * board tab, which takes the same path. Both export buttons share one callback, and the share
 * hooks describe the board for the base class's share dialog.
 */
package com.belnevik.danjuan.ui.pixelgame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.pixelgame.PixelGameCreateImageResponse;
import com.belnevik.danjuan.core.business.pixelgame.PixelGameApi;
import com.belnevik.danjuan.core.business.report.ShareCategory;
import com.belnevik.danjuan.core.business.share.ShareUrl;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterStatusShareActivity;
import com.belnevik.danjuan.ui.image.ImageBrowserActivity;
import com.belnevik.danjuan.util.ToastUtils;

import java.util.ArrayList;

/**
 * 点点乐园: the introduction, the web board and the board's data as three tabs. The fragments
 * send their button clicks here: start opens the board, the data page shares the board or
 * exports it as a GIF or PNG image, which opens in the image browser for saving.
 */
public class PixelGameActivity extends BaseAppbarTitleCenterStatusShareActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Boxed, so an intent without board_id leaves it null rather than zero.
     */
    private Long gameId;
    private String url;

    private RadioGroup tabGroup;
    private PixelGameIntroductionFragment introFragment;
    private PixelGameWebFragment webFragment;
    private PixelGameDataFragment dataFragment;
    /**
     * The fragment now visible, null until the first showFragment; the next switch hides this one.
     */
    private Fragment currentFragment;

    public Long getGameId() {
        return gameId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected boolean isStatusLayoutEnabled() {
        // Opts out of the status layout hook that the base class offers.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any fragment attaches, since they take the board from this activity.
        gameId = (Long) getIntent().getSerializableExtra("board_id");
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_pixel_game);
        setTitle(R.string.pixel_game_title);
        showBackButton();

        // All three fragments are created here, but showFragment attaches them only when first
        // chosen; only the introduction is attached now.
        introFragment = PixelGameIntroductionFragment.newInstance();
        webFragment = PixelGameWebFragment.newInstance();
        dataFragment = PixelGameDataFragment.newInstance();
        tabGroup = (RadioGroup) findViewById(R.id.pixel_game_tabs_rg);
        tabGroup.setOnCheckedChangeListener(this);
        showFragment(introFragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id, the introduction tab included, falls back to the introduction page.
        if (checkedId == R.id.pixel_game_tab_board_rb) {
            showFragment(webFragment);
        } else if (checkedId == R.id.pixel_game_tab_data_rb) {
            showFragment(dataFragment);
        } else {
            showFragment(introFragment);
        }
    }

    /**
     * Each page is added the first time it is chosen and then only shown and hidden, so the board
     * keeps its page while another tab is open.
     */
    private void showFragment(Fragment fragment) {
        // RadioGroup.check reports the same tab more than once.
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding instead of removing keeps the previous fragment and its views alive.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.pixel_game_container_fl, fragment);
        }
        transaction.commit();
        // Set right after commit, which runs later; the next call compares against this field, not
        // against the fragment manager's state.
        currentFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pixel_game_intro_start_iv:
                // Checking the tab fires onCheckedChanged, which keeps the radio button and the
                // visible page in step.
                tabGroup.check(R.id.pixel_game_tab_board_rb);
                break;
            case R.id.pixel_game_data_detail_share_tv:
                showShareDialog();
                break;
            case R.id.pixel_game_data_detail_gif_tv:
                // Both exports reuse exportCallback, so a GIF result and a PNG result are handled
                // the same way.
                PixelGameApi.createGifImage(gameId, exportCallback);
                break;
            case R.id.pixel_game_data_detail_png_tv:
                PixelGameApi.createPngImage(gameId, exportCallback);
                break;
            default:
                break;
        }
    }

    private final Callback<PixelGameCreateImageResponse> exportCallback = new Callback<PixelGameCreateImageResponse>() {
        @Override
        public void onSuccess(PixelGameCreateImageResponse response) {
            // The one returned url is wrapped in a list for the image browser; a response without
            // a url opens nothing and shows no message.
            if (response != null && response.url != null) {
                ArrayList<String> images = new ArrayList<>();
                images.add(response.url);
                startActivity(new ImageBrowserActivity.ImageBrowserIntentBuilder(PixelGameActivity.this)
                        .setImageList(images)
                        .setCanSave(true)
                        .build());
            }
        }

        @Override
        public void onError(int code, String message) {
            ToastUtils.showText(PixelGameActivity.this, message);
        }
    };

    @Override
    protected ShareCategory getShareCategory() {
        return ShareCategory.PIXEL_GAME;
    }

    @Override
    protected String getShareName() {
        return getString(R.string.pixel_game_title);
    }

    @Override
    protected String getShareLink() {
        // With gameId 42 this gives the PixelGame absolute url followed by ?id=42.
        return String.format("%s?id=%d", ShareUrl.PixelGame.getAbsoluteUrl(), gameId);
    }

    @Override
    protected String getShareText() {
        return getString(R.string.pixel_game_share_text);
    }

    @Override
    protected String getShareTitle() {
        return getString(R.string.pixel_game_share_title);
    }

    @Override
    protected String getShareThumbUrl() {
        return getShareText() + " " + getShareLink();
    }

    /**
     * Intent for the board: setBoardId and setUrl take the default board the server names.
     */
    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, PixelGameActivity.class);
        }

        public Builder setBoardId(Long boardId) {
            // Stored as a Serializable Long, which matches the getSerializableExtra cast in
            // onCreate.
            intent.putExtra("board_id", boardId);
            return this;
        }

        public Builder setUrl(String url) {
            intent.putExtra("url", url);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
