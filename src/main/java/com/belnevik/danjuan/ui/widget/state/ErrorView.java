/*
 * Builds an error placeholder in code: a centered image, a gray hint below it, and a full-width
 * bar pinned to the bottom whose default tap opens the system network settings. Both constructors
 * run initView, so the three children exist before any setter is called. The setters only change
 * the text, the click listener and the visibility of those children.
 */
package com.belnevik.danjuan.ui.widget.state;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.CenterButton;

/**
 * View that is displayed when there is an error. Also displays
 * an error hint and a network button at the bottom.
 */
public class ErrorView extends RelativeLayout {
    /**
     * Each child is created once in initView and kept for the setters, which never replace it.
     */
    private ImageView errorImage;
    private TextView errorHint;
    private CenterButton errorButton;

    public ErrorView(Context context) {
        super(context);
        initView();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        errorImage = new ImageView(getContext());
        // The hint's BELOW rule finds this image by its id, so without the id the hint could not
        // be placed under the image.
        errorImage.setId(R.id.img_loading);
        errorImage.setImageResource(R.mipmap.has_error);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(errorImage, layoutParams);

        errorHint = new TextView(getContext());
        errorHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        errorHint.setTextColor(getResources().getColor(R.color.gray));
        errorHint.setText(R.string.hint_has_error);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, errorImage.getId());
        // The side margins are 20 raw pixels, while the top margin is 20dp converted to pixels, so
        // only the gap above the hint scales with screen density.
        layoutParams.setMargins(20, DensityUtil.dpToPx(getContext(), 20), 20, 0);
        addView(errorHint, layoutParams);

        errorButton = new CenterButton(getContext());
        errorButton.setText(R.string.hint_network_error);
        errorButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        errorButton.setTextColor(getResources().getColor(R.color.white));
        errorButton.setGravity(Gravity.CENTER);
        errorButton.setBackgroundColor(0xFFF8A46C);
        errorButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.error_info,
                0, 0, 0);
        errorButton.setCompoundDrawablePadding(DensityUtil.dpToPx(getContext(), 5));
        // The bar spans the full width at a fixed height of 35dp.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(getContext(), 35));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(errorButton, layoutParams);
        // This is the default action. setErrorButtonClick replaces it, because a view holds a
        // single click listener.
        errorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtil.openNetworkSettings(getContext());
            }
        });
    }

    /**
     * Set ErrorView Hint.
     * @param hint charSequence.
     */
    public void setErrorHint(CharSequence hint) {
        errorHint.setText(hint);
        // Link movement lets ClickableSpans inside a Spannable hint respond to taps. Plain text or
        // a resource id leaves whatever movement method was set before.
        if (hint instanceof Spannable) {
            errorHint.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Set ErrorView Hint.
     * @param textId String resId.
     */
    public void setErrorHint(int textId) {
        errorHint.setText(textId);
    }

    /**
     * Set ErrorView Button Text.
     * @param text button text.
     */
    public void setErrorButtonText(String text) {
        errorButton.setText(text);
    }

    /**
     * Set ErrorView Button Text.
     * @param textId string resId.
     */
    public void setErrorButtonText(int textId) {
        errorButton.setText(textId);
    }

    /**
     * Set ErrorButton Click Listener.
     * @param onClickListener OnClickListener.
     */
    public void setErrorButtonClick(OnClickListener onClickListener) {
        errorButton.setOnClickListener(onClickListener);
    }

    /**
     * Set Button Visible or Not.
     * @param visible Visibility.
     */
    public void setErrorButtonVisible(boolean visible) {
        // GONE is used rather than INVISIBLE, so a hidden bar takes no space at the bottom.
        errorButton.setVisibility(visible? VISIBLE : GONE);
    }
}
