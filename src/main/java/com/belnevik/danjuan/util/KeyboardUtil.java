/*
 * Hides or shows the soft keyboard through InputMethodManager for a given view. Hiding needs a
 * view attached to a window, because its window token names the input to close. hideKeyboard picks
 * the focused view, or else the decor view, and hands it to hideKeyboardDelayed, which posts
 * hideKeyboardNow to the view's queue.
 */
package com.belnevik.danjuan.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软件盘工具类
 */
public class KeyboardUtil {


    public static void hideKeyboardDelayed(final View view) {
        // A detached view has no token, so the call is skipped rather than posted.
        if (view == null || view.getWindowToken() == null)
            return;
        view.post(new Runnable() {
            @Override
            public void run() {
                hideKeyboardNow(view);
            }
        });
    }

    public static void hideKeyboard(final FragmentActivity context) {
        if (context == null)
            return;
        View currentFocus = context.getCurrentFocus();
        if (currentFocus == null && context.getWindow() != null)
            //没有焦点时用 DecorView 代替
            currentFocus = context.getWindow().getDecorView();
        hideKeyboardDelayed(currentFocus);
    }

    public static void hideKeyboardNow(View view) {
        if (view == null || view.getWindowToken() == null)
            return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(final View view) {
        // Focus is requested first, and showing is posted so that it runs after the current work
        // on the UI thread.
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) view.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(view, 0);
            }
        });
    }
}
