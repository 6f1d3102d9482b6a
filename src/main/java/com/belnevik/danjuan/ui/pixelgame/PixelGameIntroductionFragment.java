/*
 * Plays a looping scroll of banner views and offers a start button whose clicks go to the host
 * activity. Each child of the banner frame gets an ObjectAnimator that slides it upward after a
 * staggered delay and fades it in and out through two LinearMapping lines. The first global layout
 * starts them all, and the end of the last banner posts a restart one second later through the
 * handler. Pause, hide and view destruction stop the animators and drop any pending restart;
 * resume and unhide start only animators that are not already running.
 */
package com.belnevik.danjuan.ui.pixelgame;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.base.PageFragment;
import com.belnevik.danjuan.util.DensityUtil;

import java.lang.ref.WeakReference;

public class PixelGameIntroductionFragment extends PageFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private Unbinder unbinder;

    @BindView(R.id.pixel_game_intro_banner_scroll_fl)
    FrameLayout fl_banner_scroll;

    @BindView(R.id.pixel_game_intro_start_iv)
    ImageView iv_start;

    /**
     * Children of fl_banner_scroll, indexed the same way as animators; both arrays are sized in
     * setupAnimators, and animators is set to null on view destruction.
     */
    private View[] banners;

    private ObjectAnimator[] animators;

    private View.OnClickListener clickListener;

    /**
     * Remembers the requested start button visibility so setupAnimators can apply it when the view
     * is created after setStartVisibility was called.
     */
    private boolean startVisible = true;

    private WeakHandler handler;

    @Override
    public String getPageName() {
        return "PixelGameIntro";
    }

    public static PixelGameIntroductionFragment newInstance() {
        PixelGameIntroductionFragment fragment = new PixelGameIntroductionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pixel_game_introduction, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // The handler must exist before the animators run, because the last banner's end listener
        // posts restarts through it.
        setupHandler();
        setupAnimators();

    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAnimators();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAnimators();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAnimators();
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof View.OnClickListener) {
            clickListener = (View.OnClickListener) context;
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
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @OnClick(R.id.pixel_game_intro_start_iv)
    public void startGame() {
        if (clickListener != null) {
            clickListener.onClick(iv_start);
        }
    }

    private void setupAnimators() {
        // Each banner travels 50dp on either side of its resting position, while the fade on the
        // way out is scaled to the 35dp banner height.
        float height = DensityUtil.dpToPx(getContext(), 50f);
        float bannerHeight = DensityUtil.dpToPx(getContext(), 35f);

        // With height = 100px, positiveAlpha passes through (100, 0) and (40, 1): an entering
        // banner is transparent at 100px, has alpha 0.5 at 70px and reaches 1 at 40px.
        final LinearMapping positiveAlpha = new LinearMapping(height, 0, 0.4f * height, 1);
        // With bannerHeight = 70px, negativeAlpha passes through (-70, 0) and (-28, 1), so at
        // -49px the alpha is 0.5 and the banner fades as it rises past its rest position.
        final LinearMapping negativeAlpha = new LinearMapping(-bannerHeight, 0, -0.4f * bannerHeight, 1);

        final int childCount = fl_banner_scroll.getChildCount();
        banners = new View[childCount];
        animators = new ObjectAnimator[childCount];
        for (int idx = 0; idx < childCount; ++idx) {
            final int index = idx;
            banners[index] = fl_banner_scroll.getChildAt(index);
            // Each banner moves from +height through 0 to -height over 8 seconds at constant
            // speed.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(banners[index], "translationY", height, 0f, -height);
            final LinearInterpolator interpolator = new LinearInterpolator();
            animator.setInterpolator(interpolator);
            animator.setDuration(8000);
            // The start delay grows by 1.8 seconds per index, so four banners start at 0, 1.8, 3.6
            // and 5.4 seconds; the delay applies again on every start, keeping the stagger on each
            // loop.
            animator.setStartDelay(index * 1800);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    // The sign of translationY selects the mapping: below rest (positive values)
                    // the banner fades in, and above rest it fades out.
                    if (value >= 0) {
                        banners[index].setAlpha(positiveAlpha.apply(value));
                    } else {
                        banners[index].setAlpha(negativeAlpha.apply(value));
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Hides the banner between cycles so it is not left visible at its final
                    // offset.
                    banners[index].setAlpha(0F);
                    // All durations are equal, so the last banner, which starts latest, also ends
                    // latest; only it schedules the restart, one second after its end, and the
                    // group restarts together.
                    if (index == childCount - 1) {
                        if (handler != null) {
                            handler.postDelayed(restartAnimators, 1000);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animators[index] = animator;
        }
        // The animators are started from onGlobalLayout rather than here, once the frame has been
        // laid out.
        fl_banner_scroll.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Applies a visibility that was requested through setStartVisibility before the view
        // existed.
        iv_start.setVisibility(this.startVisible ? View.VISIBLE : View.GONE);
    }

    private void setupHandler() {
        // Used only to post and remove restartAnimators.
        handler = new WeakHandler(getContext()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onGlobalLayout() {
        // Runs on the first layout pass and then unregisters itself, so the animators start from
        // here once; later starts come from resume and from restartAnimators.
        for (ObjectAnimator animator : animators) {
            animator.start();
        }
        // removeOnGlobalLayoutListener exists only from API 16, so older versions use the earlier
        // method name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fl_banner_scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            fl_banner_scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    private void resumeAnimators() {
        for (ObjectAnimator animator : animators) {
            // Skips animators that are running or still waiting out their start delay, so resume
            // does not restart a banner mid-cycle.
            if (animator != null && !animator.isRunning() && !animator.isStarted()) {
                animator.start();
            }
        }
    }

    private void pauseAnimators() {
        for (ObjectAnimator animator : animators) {
            if (animator != null) {
                // Ending the animators runs their end listeners, and for the last banner that
                // posts a fresh restart; removing the callbacks after the loop drops it.
                animator.cancel();
                animator.end();
            }
        }
        if (handler != null) {
            handler.removeCallbacks(restartAnimators);
        }
    }

    private void releaseAnimators() {
        // Cancels and drops every animator; afterwards animators is null, and restartAnimators
        // checks for that before using it.
        for (int i = 0; i < animators.length; ++i) {
            if (animators[i] != null) {
                animators[i].cancel();
                animators[i] = null;
            }
        }
        animators = null;
        if (handler != null) {
            handler.removeCallbacks(restartAnimators);
        }
    }

    private final Runnable restartAnimators = new Runnable() {
        @Override
        public void run() {
            if (animators != null) {
                for (int i = 0; i < animators.length; ++i) {
                    // Only idle animators are started, each again with its own start delay, so the
                    // staggered sequence repeats.
                    if (animators[i] != null && !animators[i].isRunning() && !animators[i].isStarted()) {
                        animators[i].start();
                    }
                }
            }
        }
    };

    /**
     * 开始游戏按钮显示控制
     *
     * @param visibility 按钮显示
     */
    public void setStartVisibility(int visibility) {
        // Any value other than VISIBLE is stored as hidden, so when setupAnimators reapplies it,
        // INVISIBLE becomes GONE.
        this.startVisible = visibility == View.VISIBLE;
        // Null before the view is bound or after unbind; the stored flag covers that case.
        if (iv_start != null) {
            iv_start.setVisibility(visibility);
        }
    }

    /**
     * 线性映射
     */
    private static class LinearMapping {
        /**
         * Slope and intercept of the line through two points; two points with the same x make the
         * float division give a non-finite slope.
         */
        public float slope;
        public float intercept;

        public LinearMapping(float x1, float y1, float x2, float y2) {
            // Example: points (100, 0) and (40, 1) give slope -1/60 and intercept 5/3, so
            // apply(70) = 5/3 - 70/60 = 0.5.
            this.slope = (y2 - y1) / (x2 - x1);
            this.intercept = y1 - this.slope * x1;
        }

        public float apply(float x) {
            return this.intercept + this.slope * x;
        }
    }

    /**
     * A Handler that holds its context only weakly and passes messages to the base handling only
     * while that context is still reachable.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<Context> contextRef;

        /**
         * It is built in onViewCreated on the main thread, so the no-argument Handler constructor
         * ties it to the main looper.
         */
        public WeakHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() != null) {
                super.handleMessage(msg);
            }
        }
    }

}
