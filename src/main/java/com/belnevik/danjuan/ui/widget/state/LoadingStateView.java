/*
 * Shows a loading placeholder: a frame-animated image stacked above a gray hint, both centered in
 * a vertical layout built by either constructor. Construction does not start the animation.
 * Callers drive it with startAnimating and stopAnimating, which both act on the drawable fetched
 * once in initView.
 */
package com.belnevik.danjuan.ui.widget.state;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.DensityUtil;

/**
 * View that is displayed when there is a loading happening. Also displays
 * an animated image and a loading hint.
 */
public class LoadingStateView extends LinearLayout {
    private ImageView loadingImage;
    private TextView loadingHint;
    /**
     * Taken from the image during initView and used by both animating methods, so it is set before
     * either can run.
     */
    private AnimationDrawable animation;

    public LoadingStateView(Context context) {
        super(context);
        initView();
    }

    public LoadingStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        loadingImage = new ImageView(getContext());
        loadingImage.setImageResource(R.drawable.animation_skate);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(loadingImage, layoutParams);
        // The cast requires the image resource to be an animation drawable. Any other drawable
        // type throws ClassCastException during construction.
        animation = (AnimationDrawable) loadingImage.getDrawable();
        loadingHint = new TextView(getContext());
        loadingHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        loadingHint.setTextColor(getResources().getColor(R.color.gray));
        loadingHint.setText(R.string.hint_loading);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Only a 20dp top margin, which separates the hint from the image above it.
        layoutParams.setMargins(0, DensityUtil.dpToPx(getContext(), 20), 0, 0);
        addView(loadingHint, layoutParams);
    }

    /**
     * Start display animation.
     */
    public void startAnimating() {
        // Nothing starts the animation automatically, so a caller showing this view calls this
        // method, and calls stopAnimating when hiding it.
        animation.start();
    }

    /**
     * Stop display animation.
     */
    public void stopAnimating() {
        animation.stop();
    }

    /**
     * Set LoadingHint description.
     * @param text String Text.
     */
    public void setLoadingHint(String text) {
        loadingHint.setText(text);
    }

    /**
     * Set LoadingHint description.
     * @param textId String ResId.
     */
    public void setLoadingHint(int textId) {
        loadingHint.setText(textId);
    }

}
