package com.belnevik.danjuan.ui.widget;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

import com.belnevik.danjuan.R;

/**
 * Toolbar 外观：波浪背景
 */
public class ToolbarHelper {

    /**
     * Toolbar colour above a strip of the wave image along the bottom edge; screens place their
     * content under that strip, so the wave overlaps it.
     */
    public static void applyWaveBackground(Toolbar toolbar) {
        Resources resources = toolbar.getResources();
        BitmapDrawable wave = (BitmapDrawable) resources.getDrawable(R.mipmap.wave);
        wave.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        LayerDrawable background = new LayerDrawable(new Drawable[]{
                new ColorDrawable(resources.getColor(R.color.toolbar_bg_color)), wave});
        background.setLayerInset(0, 0, 0, 0, wave.getIntrinsicHeight());
        ViewCompat.setBackground(toolbar, background);
    }
}
