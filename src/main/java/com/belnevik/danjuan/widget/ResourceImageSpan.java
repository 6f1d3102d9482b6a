/*
 * Loads an image resource as a bottom-aligned span and forces its drawable to a fixed square in
 * pixels, computed once from 20dp, whatever the image's own size.
 */
package com.belnevik.danjuan.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.belnevik.danjuan.util.DensityUtil;

/**
 * 显示资源图片（表情）的 ImageSpan，图片统一缩放为 20dp 见方
 */
public class ResourceImageSpan extends ImageSpan {

    private final int size;

    public ResourceImageSpan(Context context, int resourceId) {
        super(context, resourceId, ALIGN_BOTTOM);
        this.size = DensityUtil.dpToPx(context, 20);
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = super.getDrawable();
        if (drawable != null) {
            // The bounds are reset on every call, because the span sizes and draws from them; a
            // null drawable is returned unchanged.
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }
}
