/*
 * Shows statistics for the current pixel game inside a status layout that switches between
 * loading, content, empty and error views. The game id comes from a PixelGameActivity host on
 * attach. Every resume, unhide or retry calls loadBuildInfo, which requests the build info and
 * feeds four counts into the detail view. The share, GIF and image buttons do no work here: each
 * passes its own view to the host's click listener, which tells them apart by that view.
 */
package com.belnevik.danjuan.ui.pixelgame;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.base.Cancelable;
import com.belnevik.danjuan.api.response.pixelgame.PixelGameBuildInfoResponse;
import com.belnevik.danjuan.core.business.pixelgame.PixelGameApi;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.BuildInfo;
import com.belnevik.danjuan.ui.base.StatusLayoutFragment;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutListener;
import com.belnevik.danjuan.ui.widget.PixelGameDataFrameLayout;

public class PixelGameDataFragment extends StatusLayoutFragment {

    /**
     * Set in onViewCreated and used in onDestroyView; the bound view fields are null outside that
     * window.
     */
    private Unbinder unbinder;

    @BindView(R.id.pixel_game_data_root_ll)
    FrameLayout fl_root;

    @BindView(R.id.pixel_game_data_detail_fl)
    PixelGameDataFrameLayout pgdfl_detail;

    @BindView(R.id.pixel_game_data_detail_share_tv)
    TextView tv_share;

    @BindView(R.id.pixel_game_data_detail_gif_tv)
    TextView tv_gif;

    @BindView(R.id.pixel_game_data_detail_png_tv)
    TextView tv_png;

    /**
     * Handle of the latest build-info request; it is replaced on each load and cancelled before a
     * new request and when the view is destroyed.
     */
    private Cancelable request;

    /**
     * The host activity when it implements OnClickListener; it is cleared on detach so the
     * fragment does not keep the activity.
     */
    private View.OnClickListener clickListener;

    /**
     * Stays null unless the host is a PixelGameActivity, and while it is null loadBuildInfo does
     * nothing.
     */
    private Long gameId;

    private BuildInfo buildInfo;

    private Long timestamp;

    @Override
    public String getPageName() {
        return "PixelGameData";
    }

    public static PixelGameDataFragment newInstance() {
        PixelGameDataFragment fragment = new PixelGameDataFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    protected void initStatusLayout() {
        // The retry button on the error layouts runs the same load as onResume.
        statusLayout = StatusLayoutBuilder.builder(getActivity())
                .setContentLayout(R.layout.fragment_pixel_game_data)
                .setEmptyLayout(R.layout.activity_emptydata)
                .setErrorLayout(R.layout.activity_error)
                .setLoadingLayout(R.layout.activity_loading)
                .setNetworkErrorLayout(R.layout.activity_networkerror)
                .setRetryViewId(R.id.button_retry)
                .setRetryListener(new StatusLayoutListener() {
                    @Override
                    public void onRetry() {
                        loadBuildInfo();
                    }
                })
                .build();
        statusLayout.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the page or unhiding it refreshes the counts.
        loadBuildInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The request is cancelled before unbinding because its success callback writes into
        // pgdfl_detail.
        if (request != null) {
            request.cancel();
        }
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof View.OnClickListener) {
            clickListener = (View.OnClickListener) context;
        }
        if (context instanceof PixelGameActivity) {
            gameId = ((PixelGameActivity) context).getGameId();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clickListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment in the same activity does not run its pause and resume
        // callbacks, so they are called by hand here; unhiding triggers a fresh load through
        // onResume.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @OnClick(R.id.pixel_game_data_detail_share_tv)
    public void share() {

        // Null before attach or after detach; clicks in that window are dropped.
        if (clickListener != null) {
            clickListener.onClick(tv_share);
        }
    }

    @OnClick(R.id.pixel_game_data_detail_gif_tv)
    public void createGIF() {
        if (clickListener != null) {
            clickListener.onClick(tv_gif);
        }
    }

    @OnClick(R.id.pixel_game_data_detail_png_tv)
    public void createJPG() {
        if (clickListener != null) {
            clickListener.onClick(tv_png);
        }
    }

    private void loadBuildInfo() {
        // Without a game id from the host, nothing is requested and the status layout is left as
        // it is.
        if (gameId == null) {
            return;
        }
        // Reset and loading come before the request, so a retry from an error view also passes
        // through the loading state.
        statusLayout.reset();
        showLoading();
        // Only the newest request is kept in the field; the previous handle is cancelled first.
        if (request != null) {
            request.cancel();
        }
        request = PixelGameApi.getBuildInfo(gameId, new Callback<PixelGameBuildInfoResponse>() {
            @Override
            public void onSuccess(PixelGameBuildInfoResponse pixelGameBuildInfoResponse) {
                buildInfo = pixelGameBuildInfoResponse.info;
                timestamp = pixelGameBuildInfoResponse.timestamp;
                // A response without info shows the empty layout; with info, the four counts are
                // converted to int and the content layout is shown.
                if (buildInfo != null) {
                    // pgdfl_detail is null once the view has been unbound, and then neither the
                    // stats nor the content view are updated.
                    if (pgdfl_detail != null) {
                        pgdfl_detail.setStats(buildInfo.onlineCount.intValue(), buildInfo.userCount.intValue(), buildInfo.opCount.intValue(), buildInfo.myOpCount.intValue());
                        showContent();
                    }
                } else {
                    showEmpty();
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                // Every error code shows the generic error layout, whose retry button calls
                // loadBuildInfo again.
                showError();
            }
        });
    }

}
