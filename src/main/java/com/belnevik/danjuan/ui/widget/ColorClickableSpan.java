/*
 * Clickable text span that draws in the colour the subclass returns from getColor() and drops the
 * default underline.
 */
package com.belnevik.danjuan.ui.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 使用指定颜色且不带下划线的可点击文本
 */
public abstract class ColorClickableSpan extends ClickableSpan {

    public abstract int getColor();

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(getColor());
        ds.setUnderlineText(false);
    }

}
