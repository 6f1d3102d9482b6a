/*
 * Adds a bitmap to TextTriple; it is complete only when the bitmap and all three strings are set.
 */
package com.belnevik.danjuan.model.entity;

import android.graphics.Bitmap;

/**
 * 文本和位图对象
 */

public class BitmapTextTriple extends TextTriple {

    public Bitmap bitmap;

    @Override
    public boolean isComplete() {
        return this.bitmap != null && super.isComplete();
    }

}
