package com.belnevik.danjuan.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.FileUtils;
import com.belnevik.danjuan.util.ImageUtils;

import java.io.File;

/**
 * Thumbnails for shared links: the app icon, as a bitmap (WeChat, Weibo) or as a local file (QQ).
 */
public class ShareUtils {

    public static Bitmap getThumbnail(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    }

    public static Bitmap getWeiboThumbnail(Context context) {
        return getThumbnail(context);
    }

    /**
     * The icon written once to the cache folder; null when it can't be written.
     */
    public static String getDefaultThumbnail() {
        Context context = AppContextHolder.getContext();
        File file = new File(FileUtils.getCacheDirectory(context), "share_thumb.png");
        if (!file.exists() && !ImageUtils.saveBitmap(getThumbnail(context), file)) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
