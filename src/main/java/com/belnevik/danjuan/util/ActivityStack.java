/*
 * Keeps one app-wide stack of open activities, held through weak references, so code can finish
 * the top activity or unwind back to a given activity class. pushActivity adds entries on top.
 * popActivity and popUntil both go through removeReference, which finishes an entry's activity if
 * it still exists and then drops the entry.
 */
package com.belnevik.danjuan.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ActivityStack {
    // 使用Stack进行Activity的管理 全局APP维护 一个
    private final Stack<WeakReference<Activity>> stack;

    private static volatile ActivityStack instance;

    private ActivityStack() {
        stack = new Stack<WeakReference<Activity>>();
    }
    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 入栈
     *
     * @param activity
     *            activity
     */
    public void pushActivity(Activity activity) {
        DebugLog.info("ActivityStack::pushActivity", activity.getClass().getName());
        stack.add(new WeakReference<>(activity));
    }

    /**
     * 若栈顶是该activity, 则将其出栈并结束
     * @param activity
     */
    public void popActivity(Activity activity) {
        // Acts only when the given activity is on top. The same activity deeper in the stack is
        // left in place.
        if(!stack.isEmpty() && stack.lastElement()!=null) {
            Activity tmp = stack.lastElement().get();
            if (tmp!= null && tmp.equals(activity)) {
                removeReference(stack.lastElement());
            }
        }
    }

    /**
     * Finishes the activity if it is still alive, then removes the entry either way, so entries
     * whose activity was collected are dropped too.
     */
    private void removeReference(WeakReference<Activity> activityReference) {
        if (activityReference != null) {
            Activity activity = activityReference.get();
            if (activity != null) {
                DebugLog.info("ActivityStack::popActivity", activity.getClass().getName());
                activity.finish();
            }
            stack.remove(activityReference);
        }
    }

    /**
     * Finishes activities from the top down until the top one is of the given class, and that one
     * stays open. For example, with A, B, C pushed, popUntil(A.class) finishes C and then B. It
     * stops early at an entry whose activity was collected, and if no entry matches it empties the
     * stack.
     */
    public void popUntil(Class<?> activityClazz) {
        while (!stack.isEmpty()) {
            WeakReference<Activity> reference = stack.lastElement();
            if (reference == null) {
                continue;
            }
            Activity tmp = reference.get();
            if (tmp == null || tmp.getClass().equals(activityClazz)) {
                return;
            }
            removeReference(reference);
        }
    }
}
