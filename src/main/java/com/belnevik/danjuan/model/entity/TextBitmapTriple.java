/*
 * Adds a fourth string and a bitmap to TextTriple. It is complete only when text, bitmap and the
 * three inherited strings are all non-null.
 */
package com.belnevik.danjuan.model.entity;

import android.graphics.Bitmap;

/**
 * 文本和位图对象
 */

public class TextBitmapTriple extends TextTriple {

    public String text;

    public Bitmap bitmap;

    @Override
    public boolean isComplete() {
        return this.text != null && this.bitmap != null && super.isComplete();
    }

}
