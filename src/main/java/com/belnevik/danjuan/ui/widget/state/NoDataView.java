/*
 * Shows an empty-data placeholder: an image stacked above a gray 13sp hint, both centered in a
 * vertical layout built in code by either constructor. The hint defaults to a string resource and
 * can be replaced through the two setNoDataHint overloads. They differ only in taking a literal
 * string or a resource id.
 */
package com.belnevik.danjuan.ui.widget.state;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.DensityUtil;

/**
 * View that is displayed when there is no data. Also Support a hint
 * description.
 */
public class NoDataView extends LinearLayout {
    private ImageView noDataImage;
    private TextView noDataHint;

    public NoDataView(Context context) {
        super(context);
        initView();
    }

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        noDataImage = new ImageView(getContext());
        noDataImage.setImageResource(R.mipmap.no_data);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(noDataImage, layoutParams);
        noDataHint = new TextView(getContext());
        noDataHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // The color is resolved through CompatUtils with the context, unlike the sibling state
        // views, which call Resources.getColor directly.
        noDataHint.setTextColor(CompatUtils.getColorCompat(getContext(),
                R.color.gray));
        noDataHint.setText(R.string.hint_no_data);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // A 20dp top margin spaces the hint below the image.
        layoutParams.setMargins(0, DensityUtil.dpToPx(getContext(), 20), 0, 0);
        addView(noDataHint, layoutParams);
    }

    /**
     * Set NoDataView Hint.
     * @param text String.
     */
    public void setNoDataHint(String text) {
        noDataHint.setText(text);
    }

    /**
     * Set NoDataView hint.
     * @param textId String ResId.
     */
    public void setNoDataHint(int textId) {
        noDataHint.setText(textId);
    }
}
