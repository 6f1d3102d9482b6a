/*
 * Adds only the two constructors, so showing one child at a time and any in or out animation set
 * through attributes come entirely from ViewAnimator.
 */
package com.belnevik.danjuan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * 多个子视图之间切换，同一时间只显示 setDisplayedChild 指定下标的那一个（不带切换动画）
 */
public class MultiViewSwitcher extends ViewAnimator {

    public MultiViewSwitcher(Context context) {
        super(context);
    }

    public MultiViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
