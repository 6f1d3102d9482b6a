/*
 * Shows centered toasts from any thread by posting one shared Runnable to the main looper. Callers
 * set context, text and duration on a single static builder, and the Runnable reads those fields
 * only when it runs, so a later call made before a post executes changes what that post shows. One
 * static Toast is created on first use and then updated in place, so a new message replaces the
 * current one instead of queuing behind it.
 */
package com.belnevik.danjuan.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    private static ToastBuilder builder = new ToastBuilder();

    /**
     * context must be non-null here and in showResourceText, because setContext calls
     * getApplicationContext on it; only showLongResourceText checks for null.
     */
    public static void showText(Context context, String text) {
        showWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showResourceText(Context context, int resText) {
        String text = context.getResources().getString(resText);
        showWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongResourceText(Context context, int resText) {
        if (context != null) {
            String text = context.getResources().getString(resText);
            showWithDuration(context, text, Toast.LENGTH_LONG);
        }
    }

    public static void showWithDuration(Context context, String text, int duration) {
        // Null, empty or whitespace-only text is dropped without posting anything.
        if (text != null && text.trim().length() != 0 && mainHandler != null) {
            mainHandler.post(builder.setContext(context).setText(text).setDuration(duration).getRunnable());
        }
    }

    private static class ToastBuilder {

        private WeakReference<Context> contextRef;

        private String text;

        private int duration;

        public ToastBuilder setContext(Context context) {
            if (contextRef != null) {
                contextRef.clear();
            }
            // Holding only the application context, and weakly, avoids keeping an Activity alive;
            // run() shows nothing once the reference has been cleared.
            contextRef = new WeakReference<>(context.getApplicationContext());
            return this;
        }

        public ToastBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public ToastBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        private Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                if (contextRef != null && contextRef.get() != null) {
                    Context context = contextRef.get();
                    if (toast != null) {
                        toast.setText(text);
                        toast.setDuration(duration);
                    } else {
                        toast = Toast.makeText(context, text, duration);
                    }
                    if (toast != null) {
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        };

        public Runnable getRunnable() {
            return showRunnable;
        }
    }

}
