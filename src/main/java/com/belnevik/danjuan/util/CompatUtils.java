package com.belnevik.danjuan.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.ViewTreeObserver;

/**
 * api compat utils
 * 兼容API的实用方法集合
 * {@link CompatUtils#getDrawableCompat(Context, int)}
 * {@link CompatUtils#removeGlobalLayoutListenerCompat(ViewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener)}
 * {@link CompatUtils#getColorCompat(Context, int)}
 */
public class CompatUtils {

    //region getDrawable
    @SuppressWarnings("deprecation")
    public static Drawable getDrawableCompat(Context context, @DrawableRes int drawableId) {

        // API 21 and up resolve the drawable against the context's theme, so theme attributes
        // referenced inside it are applied; older levels have no themed overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                /**
                     * API: 21
                         * Return a drawable object associated with a particular resource ID and styled for the specified theme.
                    */
            return context.getResources().getDrawable(drawableId, context.getTheme());
        } else {
            // Below API 21 the drawable is loaded without a theme, so theme-dependent attributes
            // in it are not resolved.
            return getDrawableLegacy(context.getResources(), drawableId);
        }
    }

    /**
     * 兼容API版本21之前的API
     */
    @SuppressWarnings("deprecation")
    private static Drawable getDrawableLegacy(Resources resources, @DrawableRes int drawableId) {
        // Kept in a separate method so the deprecated call is confined to pre-21 devices.
        return resources.getDrawable(drawableId);
    }
    //endregion

    //region removeGlobleLayoutListener
    /**
     * 移除全局布局监听
            全局布局侦听器
            实现这个接口的对象可以注册到{@link ViewTreeObserver}中，
            在视图树上布局发生变化的时候收到通知。
        从以上解释总结就是，只要全局发生了Layout改变就会触发
        所以使用此来计算一个View的宽和高再合适不过了。
        对应的注册方法
            {@link ViewTreeObserver#addOnGlobalLayoutListener( ViewTreeObserver.OnGlobalLayoutListener )}
    */
    @SuppressWarnings("deprecation")
    public static void removeGlobalLayoutListenerCompat(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        //api版本:16
        // 可以看到 SDK16以后的版本移除方法改为了removeOnGlobalLayoutListener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From API 16 this is the listener removal method; the older name was deprecated at
            // that level.
            observer.removeOnGlobalLayoutListener(layoutListener);
        } else {
            // Before API 16 only the older spelling exists, so calling the newer method there
            // would fail.
            removeGlobalLayoutListenerLegacy(observer, layoutListener);
        }
    }

    /**
     * 兼容API
     * - API16之前的版本，在SDK16时被弃用的函数是
     */
    @SuppressWarnings("deprecation")
    private static void removeGlobalLayoutListenerLegacy(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        // Deprecated since API 16; reached only on older devices through the version check above.
        observer.removeGlobalOnLayoutListener(layoutListener);
    }
    //endregion

    //region getColor
    /**
     * API 23(6.0)及以上使用带主题参数的getColor
     * {@link Build.VERSION_CODES#M}
     */
    @ColorInt
    public static int getColorCompat(Context context, @ColorRes int colorId) {
        // The two-argument getColor exists only from API 23; passing a null theme gives the same
        // result as the older single-argument call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null theme means theme attributes in a color state list are not resolved.
            return context.getResources().getColor(colorId, null);
        }else {
            return  getColorLegacy(context, colorId);
        }
    }

    /**
     * @see android.support.v4.content.ContextCompat#getColor(Context, int)
     */
    @ColorInt
    @SuppressWarnings("deprecation")
    private static int getColorLegacy(Context context,@ColorRes int colorId) {
        // Deprecated single-argument form, kept for devices below API 23.
        return context.getResources().getColor(colorId);
    }
    //endregion

}
