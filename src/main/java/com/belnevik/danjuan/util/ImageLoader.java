/*
 * Builds Glide image requests and starts them into ImageViews or a bitmap callback. The public
 * load overloads fill in defaults and pick transformations (circle crop, rounded corners, mask or
 * blur). They then hand off to buildRequest for string URLs or buildResourceRequest for drawable
 * ids. Both builders return null when isContextAlive rejects the context, and every caller checks
 * for null before calling into. Two flags, placeholderCache and listenerAsSource, choose disk and
 * memory caching. applyGifFrameListener can swap a GIF result for its still first frame.
 */
package com.belnevik.danjuan.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.glide.transform.BlurTransformation;
import com.belnevik.danjuan.util.glide.transform.CropCircleTransformation;
import com.belnevik.danjuan.util.glide.transform.MaskTransformation;
import com.belnevik.danjuan.util.glide.transform.RoundedCornersTransformation;

import java.lang.ref.WeakReference;

/**
 * Glide 图片加载工具，所有方法均为静态方法。
 */
public class ImageLoader {

    /** 将 assets:// 风格的 URL 转换为 Glide 可识别的 file:///android_asset/ 风格 URL */
    private static String resolveAssetUrl(String url) {
        if (url != null && url.startsWith("assets://")) {
            url = url.replace("assets://", "file:///android_asset/");
        }
        return url;
    }

    public static boolean isHttpUrl(String url) {
        boolean httpUrl = false;
        if (url != null) {
            url = url.trim().toLowerCase();
            httpUrl = url.startsWith("http:") || url.startsWith("https:");
        }
        return httpUrl;
    }

    private static boolean isContextAlive(Context context) {
        // A non-null context passes whenever the call is off the main thread or the context is the
        // Application. On the main thread, an activity is rejected only when isDestroyed() reports
        // true. That method is only queried from API 17 (JELLY_BEAN_MR1), where it was added, so
        // on older versions activities always pass. A context that is not an Activity, such as a
        // Service, also passes.
        return context != null
                && (!com.bumptech.glide.util.Util.isOnMainThread()
                || context instanceof Application
                || (context instanceof FragmentActivity
                ? Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || !((FragmentActivity) context).isDestroyed()
                : !(context instanceof Activity)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || !((Activity) context).isDestroyed()));
    }

    /**
     * 构建字符串地址的 Glide 请求。
     *
     * @param context          Context
     * @param url              图片 URL
     * @param transformations  变换数组；null 表示不做变换
     * @param placeholderResId 占位图资源 id，0 表示不设置
     * @param errorResId       错误图资源 id，0 表示不设置
     * @param placeholderCache true 时网络地址使用 SOURCE 磁盘缓存，其余不使用磁盘缓存；false 时均不使用磁盘缓存
     * @param listenerAsSource placeholderCache 为 true 时传给请求的开关（false 时固定为 true）
     * @return 请求；context 不可用时为 null
     */
    @Nullable
    private static DrawableTypeRequest buildRequest(Context context, @Nullable String url,
                                                 com.bumptech.glide.load.Transformation[] transformations,
                                                 int placeholderResId, int errorResId,
                                                 boolean placeholderCache, boolean listenerAsSource) {
        // Same request, with no load listener attached.
        return buildRequest(context, url, transformations, placeholderResId, errorResId,
                placeholderCache, listenerAsSource, null);
    }

    /**
     * 构建字符串地址的 Glide 请求（支持图片加载监听器）。
     *
     * @param context          Context
     * @param url              图片 URL
     * @param transformations  变换数组；null 表示不做变换
     * @param placeholderResId 占位图资源 id，0 表示不设置
     * @param errorResId       错误图资源 id，0 表示不设置
     * @param placeholderCache true 时网络地址使用 SOURCE 磁盘缓存，其余不使用磁盘缓存；false 时均不使用磁盘缓存
     * @param listenerAsSource placeholderCache 为 true 时传给请求的开关（false 时固定为 true）
     * @param listener         图片加载状态监听器；null 表示不监听
     * @return 请求；context 不可用或创建失败时为 null
     */
    @Nullable
    private static DrawableTypeRequest buildRequest(Context context, @Nullable String url,
                                                 com.bumptech.glide.load.Transformation[] transformations,
                                                 int placeholderResId, int errorResId,
                                                 boolean placeholderCache, boolean listenerAsSource,
                                                 final ImageLoadListener listener) {
        // A rejected context returns null before Glide is touched.
        if (!isContextAlive(context)) {
            return null;
        }
        DrawableTypeRequest<String> request = null;
        try {
            // If Glide.with or load throws IllegalStateException, the trace is printed and null is
            // returned, because request is still unset.
            request = Glide.with(context)
                    .load(url);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return request;
        }
        // The transformations are applied in array order and replace Glide's default fit.
        if (transformations != null) {
            request.bitmapTransform(transformations);
        }
        // A positive placeholder id also turns off the fade animation. Ids of 0 or below set
        // neither a placeholder nor an error image.
        if (placeholderResId > 0) {
            request.dontAnimate();
            request.placeholder(placeholderResId);
        }
        if (errorResId > 0) {
            request.error(errorResId);
        }
        if (placeholderCache) {
            if (isHttpUrl(url)) {
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            } else {
                request.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            request.skipMemoryCache(listenerAsSource);
        } else {
            request.diskCacheStrategy(DiskCacheStrategy.NONE);
            request.skipMemoryCache(true);
        }
        if (listener != null) {
            // Each callback forwards the model string to ImageLoadListener and returns false, so
            // Glide still puts the result or the error drawable on the target.
            request.listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onImageFailed(model, e);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onImageReady(model, isFromMemoryCache);
                    }
                    return false;
                }
            });
        }
        return request;
    }

    /**
     * 构建 drawable 资源型 Glide 请求，不使用磁盘缓存。
     *
     * @param context          Context
     * @param resId            drawable 资源 id
     * @param transformations  变换数组；null 表示不做变换
     * @param placeholderResId 占位图资源 id，0 表示不设置
     * @param errorResId       错误图资源 id，0 表示不设置
     * @param placeholderCache 取反后传给请求的开关
     * @return 请求；context 不可用时为 null
     */
    @Nullable
    private static DrawableTypeRequest buildResourceRequest(Context context, int resId,
                                                         com.bumptech.glide.load.Transformation[] transformations,
                                                         int placeholderResId, int errorResId,
                                                         boolean placeholderCache) {
        // Unlike buildRequest, Glide.with is not wrapped in a try, and a placeholder does not turn
        // off animation.
        DrawableTypeRequest<Integer> request = null;
        if (!isContextAlive(context)) {
            return request;
        }
        request = Glide.with(context).load(Integer.valueOf(resId));
        if (transformations != null) {
            request.bitmapTransform(transformations);
        }
        if (placeholderResId > 0) {
            request.placeholder(placeholderResId);
        }
        if (errorResId > 0) {
            request.error(errorResId);
        }
        // Resource images never use the disk cache. The memory cache is used when placeholderCache
        // is true and skipped when it is false.
        request.diskCacheStrategy(DiskCacheStrategy.NONE);
        request.skipMemoryCache(!placeholderCache);
        return request;
    }

    public static void load(Context context, @Nullable String url, ImageView imageView) {
        load(context, url, imageView, 0);
    }

    public static void load(Context context, int resId, ImageView imageView) {
        load(context, resId, imageView, 0);
    }

    /**
     * Circle-cropped load with defaultResId as the placeholder and no error image. Caching follows
     * placeholderCache=true and listenerAsSource=false: a SOURCE disk cache for http URLs and the
     * memory cache on.
     */
    public static void load(Context context, @Nullable String url, ImageView imageView, int defaultResId) {
        DrawableTypeRequest request = buildRequest(context, resolveAssetUrl(url),
                new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)},
                defaultResId, 0, true, false);
        if (request != null) {
            request.into(imageView);
        }
    }

    /**
     * Circle-cropped drawable resource, with the memory cache on and no disk cache.
     */
    public static void load(Context context, int resId, ImageView imageView, int defaultResId) {
        DrawableTypeRequest request = buildResourceRequest(context, resId,
                new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)},
                defaultResId, 0, true);
        if (request != null) {
            request.into(imageView);
        }
    }

    /**
     * A null reference, or one whose context was collected, gives a null context. isContextAlive
     * rejects it, so nothing loads.
     */
    public static void load(WeakReference<Context> contextWr, @Nullable String url, ImageView imageView, int defaultResId) {
        Context context = contextWr != null ? contextWr.get() : null;
        load(context, url, imageView, defaultResId);
    }

    public static void loadRounded(Context context, @Nullable String url, ImageView imageView) {
        // Uses a default corner value of 12.
        loadRounded(context, url, imageView, 12);
    }

    public static void loadRounded(Context context, @Nullable String url, ImageView imageView, int roundPx) {
        // Goes through load(..., int, int), which passes roundPx on as the corner value for
        // loadWithCorners, with no placeholder.
        load(context, url, imageView, roundPx, 0);
    }

    public static void loadBlurred(Context context, @Nullable String url, ImageView imageView, int viewSize) {
        loadBlurred(context, url, imageView, viewSize, true);
    }

    public static void loadBlurred(Context context, @Nullable String url, ImageView imageView, int viewSize, boolean placeholderCache) {
        loadBlurred(context, url, imageView, viewSize, 0, placeholderCache);
    }

    public static void loadBlurred(Context context, @Nullable String url, ImageView imageView, int viewSize, int defaultResId) {
        loadBlurred(context, url, imageView, viewSize, defaultResId, true);
    }

    /**
     * viewSize becomes the corner value of RoundedCornersTransformation. The empty isGif array
     * means no GIF handling.
     */
    public static void load(Context context, @Nullable String url, ImageView imageView, int viewSize, boolean placeholderCache) {
        loadWithCorners(context, url, imageView, viewSize, 0, placeholderCache, new boolean[0]);
    }

    /**
     * Same as above, but with a placeholder and placeholderCache fixed to true.
     */
    public static void load(Context context, @Nullable String url, ImageView imageView, int viewSize, int defaultResId) {
        loadWithCorners(context, url, imageView, viewSize, defaultResId, true, new boolean[0]);
    }

    /**
     * If isGif[0] is true, a GIF shows only its still first frame, and isGif[1] (when present)
     * adds the gif badge. A null or empty array loads normally.
     */
    public static void loadWithCorners(Context context, @Nullable String url, ImageView imageView, int roundPx, int defaultResId, boolean placeholderCache, boolean... isGif) {
        DrawableTypeRequest request = buildRequest(context, resolveAssetUrl(url),
                new com.bumptech.glide.load.Transformation[]{new RoundedCornersTransformation(context, roundPx, 0)},
                defaultResId, 0, placeholderCache, false);
        if (request != null) {
            if (isGif != null && isGif.length > 0 && isGif[0]) {
                // The listener has to be set before into, because into starts the request.
                applyGifFrameListener(request, isGif.length > 1 ? isGif[1] : false);
                request.into(imageView);
            } else {
                request.into(imageView);
            }
        }
    }

    public static void loadRounded(Context context, int resId, ImageView imageView) {
        // The same default rounding as the url form.
        loadRounded(context, resId, imageView, 12);
    }

    public static void loadRounded(Context context, int resId, ImageView imageView, int roundPx) {
        loadWithCorners(context, resId, imageView, roundPx, 0);
    }

    /**
     * Drawable version with the memory cache on and no disk cache. A defaultResId of 0 means no
     * placeholder.
     */
    public static void loadWithCorners(Context context, int resId, ImageView imageView, int roundPx, int defaultResId) {
        DrawableTypeRequest request = buildResourceRequest(context, resId,
                new com.bumptech.glide.load.Transformation[]{new RoundedCornersTransformation(context, roundPx, 0)},
                defaultResId, 0, true);
        if (request != null) {
            request.into(imageView);
        }
    }

    /**
     * Start of an overload chain that fills in placeholder 0, error 0 and placeholderCache true
     * before it reaches the seven-argument form.
     */
    public static void loadWithSize(Context context, @Nullable String url, int maskResId, ImageView imageView) {
        loadWithSize(context, url, maskResId, imageView, true);
    }

    public static void loadWithSize(Context context, @Nullable String url, int maskResId, ImageView imageView, boolean placeholderCache) {
        loadWithSize(context, url, maskResId, imageView, 0, placeholderCache);
    }

    public static void loadWithSize(Context context, @Nullable String url, int maskResId, ImageView imageView, int defaultResId) {
        loadWithSize(context, url, maskResId, imageView, defaultResId, true);
    }

    public static void loadWithSize(Context context, @Nullable String url, int maskResId, ImageView imageView, int defaultResId, boolean placeholderCache) {
        loadWithSize(context, url, maskResId, imageView, defaultResId, 0, placeholderCache);
    }

    /**
     * The mask built from maskResId is the only transformation, and errorResId is shown when the
     * load fails.
     */
    public static void loadWithSize(Context context, @Nullable String url, int maskResId, ImageView imageView, int defaultResId, int errorResId, boolean placeholderCache) {
        // The mask transformation is built on every call, so a null request still costs one lookup
        // through Glide.get(context).
        DrawableTypeRequest request = buildRequest(context, resolveAssetUrl(url),
                new com.bumptech.glide.load.Transformation[]{new MaskTransformation(context, Glide.get(context).getBitmapPool(), maskResId)},
                defaultResId, errorResId, placeholderCache, false);
        if (request != null) {
            request.into(imageView);
        }
    }

    public static void loadCircleBlurred(Context context, @Nullable String url, ImageView imageView, int blurIntensity, boolean placeholderCache) {
        loadCircleBlurred(context, url, imageView, blurIntensity, 0, placeholderCache);
    }

    public static void loadCircleBlurred(Context context, @Nullable String url, ImageView imageView, int blurIntensity, int defaultResId) {
        loadCircleBlurred(context, url, imageView, blurIntensity, defaultResId, true);
    }

    /**
     * Passes 60 as roundPx and blurIntensity as maskResId to loadCircleBlurredWithCorners, with
     * error id 0.
     */
    public static void loadCircleBlurred(Context context, @Nullable String url, ImageView imageView, int blurIntensity, int defaultResId, boolean placeholderCache) {
        loadCircleBlurredWithCorners(context, url, imageView, 60, blurIntensity, defaultResId, 0, placeholderCache);
    }

    public static void loadCircleBlurred(Context context, @Nullable String url, ImageView imageView, int blurIntensity) {
        loadCircleBlurred(context, url, imageView, blurIntensity, true);
    }

    /**
     * Passes 60 as roundPx and blurIntensity unchanged. The viewSize overloads above reach this
     * method with viewSize in the blurIntensity slot.
     */
    public static void loadBlurred(Context context, @Nullable String url, ImageView imageView, int blurIntensity, int defaultResId, boolean placeholderCache) {
        loadBlurredWithCorners(context, url, imageView, 60, blurIntensity, defaultResId, 0, placeholderCache);
    }

    public static void loadBlurredWithCorners(Context context, @Nullable String url, ImageView imageView, int roundPx, int blurIntensity, int defaultResId, int errorResId, boolean placeholderCache) {
        DrawableTypeRequest request = null;
        url = resolveAssetUrl(url);
        // roundPx goes to BlurTransformation and blurIntensity to RoundedCornersTransformation. A
        // blurIntensity of 0 or less drops the rounding step and only blurs.
        if (blurIntensity > 0) {
            request = buildRequest(context, url,
                    new com.bumptech.glide.load.Transformation[]{
                            new BlurTransformation(
                                    context,
                                    Glide.get(context).getBitmapPool(),
                                    roundPx),
                            new RoundedCornersTransformation(
                                    context,
                                    blurIntensity,
                                    0)},
                    defaultResId, errorResId, placeholderCache, false);
        } else {
            request = buildRequest(context, url,
                    new com.bumptech.glide.load.Transformation[]{
                            new BlurTransformation(
                                    context,
                                    Glide.get(context).getBitmapPool(),
                                    roundPx)},
                    defaultResId, errorResId, placeholderCache, false);
        }
        if (request != null) {
            // The first-frame listener is always attached without the badge, so animated sources
            // show a still frame.
            applyGifFrameListener(request, false);
            request.into(imageView);
        }
    }

    public static void loadCircleBlurredWithCorners(Context context, @Nullable String url, ImageView imageView, int roundPx, int maskResId, int defaultResId, int errorResId, boolean placeholderCache) {
        url = resolveAssetUrl(url);
        DrawableTypeRequest request = null;
        // A positive maskResId adds a MaskTransformation after the blur; otherwise only the blur
        // runs. Glide.get is called once for each transformation's bitmap pool.
        if (maskResId > 0) {
            request = buildRequest(context, url,
                    new com.bumptech.glide.load.Transformation[]{
                            new BlurTransformation(
                                    context,
                                    Glide.get(context).getBitmapPool(),
                                    roundPx),
                            new MaskTransformation(
                                    context,
                                    Glide.get(context).getBitmapPool(),
                                    maskResId)},
                    defaultResId, errorResId, placeholderCache, false);
        } else {
            request = buildRequest(context, url,
                    new com.bumptech.glide.load.Transformation[]{
                            new BlurTransformation(
                                    context,
                                    Glide.get(context).getBitmapPool(),
                                    roundPx)},
                    defaultResId, errorResId, placeholderCache, false);
        }
        if (request != null) {
            applyGifFrameListener(request, false);
            request.into(imageView);
        }
    }

    /**
     * Untransformed loads. The overloads default placeholderCache to true, listenerAsSource to
     * false, and the placeholder and error ids to 0.
     */
    public static void loadCropped(Context context, @Nullable String url, ImageView imageView) {
        loadCropped(context, url, imageView, true);
    }

    public static void loadCropped(Context context, @Nullable String url, ImageView imageView, boolean placeholderCache) {
        loadCropped(context, url, imageView, placeholderCache, (ImageLoadListener) null);
    }

    public static void loadCropped(Context context, @Nullable String url, ImageView imageView, boolean placeholderCache, boolean listenerAsSource) {
        loadCropped(context, url, imageView, placeholderCache, listenerAsSource, null);
    }

    public static void loadCropped(Context context, @Nullable String url, ImageView imageView, boolean placeholderCache, ImageLoadListener listener) {
        loadCropped(context, url, imageView, 0, placeholderCache, false, listener);
    }

    public static void loadCropped(Context context, @Nullable String url, ImageView imageView, boolean placeholderCache, boolean listenerAsSource, ImageLoadListener listener) {
        loadCropped(context, url, imageView, 0, placeholderCache, listenerAsSource, listener);
    }

    public static void loadCropped(Context context, @Nullable String url, ImageView imageView, int errorResId, boolean placeholderCache, boolean listenerAsSource, ImageLoadListener listener) {
        loadCropped(context, url, imageView, 0, errorResId, placeholderCache, listenerAsSource, listener);
    }

    /**
     * Null transformations keep Glide's default fitting. The listener, if given, receives ready
     * and failure events.
     */
    public static void loadCropped(Context context, @Nullable String url, ImageView imageView, int placeholderResId, int errorResId, boolean placeholderCache, boolean listenerAsSource, ImageLoadListener listener) {
        DrawableTypeRequest request = buildRequest(context, resolveAssetUrl(url), null,
                placeholderResId, errorResId, placeholderCache, listenerAsSource, listener);
        if (request != null) {
            request.into(imageView);
        }
    }

    public static void loadWithPlaceholder(Context context, @Nullable String url, @Nullable String placeholderUrl, ImageView imageView, boolean placeholderCache, boolean listenerAsSource, ImageLoadListener listener) {
        loadWithPlaceholder(context, url, placeholderUrl, imageView, 0, placeholderCache, listenerAsSource, listener);
    }

    public static void loadWithPlaceholder(Context context, @Nullable String url, @Nullable String placeholderUrl, ImageView imageView, int errorResId, boolean placeholderCache, boolean listenerAsSource, ImageLoadListener listener) {
        loadWithPlaceholder(context, url, placeholderUrl, imageView, 0, errorResId, placeholderCache, listenerAsSource, listener);
    }

    /**
     * The main request is built first, and only if it exists is placeholderUrl loaded as a
     * thumbnail, which Glide shows until the main image arrives. The thumbnail uses
     * placeholderCache=true and no listener, and dontAnimate stops the fade when the main image
     * replaces it.
     */
    public static void loadWithPlaceholder(Context context, @Nullable String url, @Nullable String placeholderUrl, ImageView imageView, int placeholderResId, int errorResId, boolean placeholderCache, boolean listenerAsSource, ImageLoadListener listener) {
        DrawableTypeRequest request = buildRequest(context, resolveAssetUrl(url), null,
                placeholderResId, errorResId, placeholderCache, listenerAsSource, listener);
        if (request != null) {
            DrawableTypeRequest placeholderRequest = buildRequest(context, placeholderUrl, null, 0, 0, true, false);
            if (placeholderRequest != null) {
                request.thumbnail(placeholderRequest);
                request.dontAnimate();
            }
            request.into(imageView);
        }
    }

    /**
     * Drawable resource with no transformation. placeholderCache chooses memory caching as in
     * buildResourceRequest.
     */
    public static void loadRounded(Context context, int resId, ImageView imageView, boolean placeholderCache) {
        DrawableTypeRequest request = buildResourceRequest(context, resId, null, 0, 0, placeholderCache);
        if (request != null) {
            request.into(imageView);
        }
    }

    public static void loadBitmap(Context context, String url, int viewWidth, int viewHeight, final BitmapCallback callback) {
        DrawableTypeRequest request = buildRequest(context, url, null, 0, 0, true, false);
        if (request != null) {
            // If either size is not positive, both become Integer.MIN_VALUE, Glide's original-size
            // marker. E.g. 300x0 loads at the source's own size, while 300x200 is sized for
            // 300x200.
            int width = viewWidth > 0 && viewHeight > 0 ? viewWidth : Integer.MIN_VALUE;
            int height = viewWidth > 0 && viewHeight > 0 ? viewHeight : Integer.MIN_VALUE;
            // asBitmap makes even a GIF arrive as a still bitmap. With a null callback, both
            // results are dropped.
            request.asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(width, height) {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    if (callback != null) {
                        callback.onLoadFailed(e);
                    }
                }

                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
                    if (callback != null) {
                        callback.onBitmapLoaded(resource);
                    }
                }
            });
        }
    }

    public static boolean clearMemory(Context context) {
        try {
            // Glide's clearMemory must run on the main thread, so on any other thread nothing is
            // cleared and false is returned. A null context throws inside the try and also gives
            // false.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context.getApplicationContext()).clearMemory();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void cancelLoad(View view) {
        // Cancels any pending Glide load for the view and releases the resource it holds.
        Glide.clear(view);
    }

    /**
     * GIF 只显示静态首帧；isFullGif 为 true 时在左下角叠加 gif 标识。
     */
    private static void applyGifFrameListener(DrawableTypeRequest request, final boolean isFullGif) {
        // Glide keeps one listener per request, so this replaces any listener set earlier.
        request.listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                // Failures are left to Glide's default error handling.
                return false;
            }

            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Results that are not GIFs return false and display normally.
                if (resource != null && resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                    com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable = (com.bumptech.glide.load.resource.gif.GifDrawable) resource;
                    // Animation is stopped before the still frame replaces the drawable.
                    gifDrawable.stop();
                    if (target != null
                            && (target instanceof com.bumptech.glide.request.target.ViewTarget)) {
                        View view = ((com.bumptech.glide.request.target.ViewTarget) target).getView();
                        if (view != null && view instanceof ImageView) {
                            Bitmap bitmap = gifDrawable.getFirstFrame();
                            if (isFullGif) {
                                Bitmap gifIcon = BitmapFactory.decodeResource(view.getResources(),
                                        R.drawable.gif);
                                Paint gifPaint = new Paint();
                                // Drawing needs a mutable bitmap, so the frame is always copied
                                // first and the GIF's own frame is not altered.
                                if (bitmap != null) {
                                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                }
                                Canvas gifCanvas = new Canvas(bitmap);

                                // The badge sits 10 px in from the left and 10 px above the bottom
                                // edge. It is recycled right after drawing, since only the copy is
                                // kept.
                                gifCanvas.drawBitmap(gifIcon, 10, bitmap.getHeight()
                                        - gifIcon.getHeight() - 10, gifPaint);
                                gifCanvas.save(31);
                                gifCanvas.restore();
                                gifIcon.recycle();
                            }
                            ((ImageView) view).setImageBitmap(bitmap);
                            // Returning true tells Glide the result was handled, so it does not
                            // also set the animated drawable on the view.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Receives the outcome of loadBitmap, either the decoded bitmap or the failure.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);

        void onLoadFailed(Exception e);
    }

    /**
     * Receives the model string as loaded (after asset rewriting) and whether the image came from
     * the memory cache.
     */
    public interface ImageLoadListener {
        void onImageReady(String url, boolean fromMemoryCache);

        void onImageFailed(String url, Exception e);
    }
}
