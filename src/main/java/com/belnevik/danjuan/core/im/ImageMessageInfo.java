package com.belnevik.danjuan.core.im;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.GsonUtils;

/**
 * The extra of an image or video message: the picture's size (to lay the bubble out before the
 * picture loads), where it came from, and whether it burns after reading.
 */
public class ImageMessageInfo {

    private static final int MAX_SIZE_DP = 160;

    public int width;
    public int height;
    public String source;
    public boolean burn;

    public static String format(int width, int height, String source, boolean burn) {
        ImageMessageInfo info = new ImageMessageInfo();
        info.width = width;
        info.height = height;
        info.source = source;
        info.burn = burn;
        return GsonUtils.gson.toJson(info);
    }

    /**
     * A missing or unreadable extra gives an empty info (no size, not burning).
     */
    public static ImageMessageInfo parse(String extra) {
        ImageMessageInfo info = null;
        try {
            info = GsonUtils.gson.fromJson(extra, ImageMessageInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info != null ? info : new ImageMessageInfo();
    }

    /**
     * Sizes the view to the picture's aspect ratio, the longer side 160dp; without a
     * known size the view wraps its content.
     */
    public static void fitToView(ImageMessageInfo info, ImageView view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (info.width > 0 && info.height > 0) {
            int max = DensityUtil.dpToPx(view.getContext(), MAX_SIZE_DP);
            float scale = (float) max / Math.max(info.width, info.height);
            lp.width = Math.round(info.width * scale);
            lp.height = Math.round(info.height * scale);
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        view.setLayoutParams(lp);
    }
}
