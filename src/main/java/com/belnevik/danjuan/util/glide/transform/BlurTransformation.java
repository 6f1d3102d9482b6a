/*
 * Reads the source pixels into an int array, blurs them with two box passes through a scratch
 * array, and writes the result into a new ARGB_8888 bitmap of the source's size. getId includes
 * the radius, so each radius gets its own Glide cache key.
 */
package com.belnevik.danjuan.util.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blurs the image with a box blur of the given radius (two passes, horizontal then vertical).
 */
public class BlurTransformation extends BitmapTransformation {

    private final int radius;

    public BlurTransformation(Context context, BitmapPool pool, int radius) {
        super(pool);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // A radius of zero or less skips both passes, giving an unblurred copy.
        if (radius > 0) {
            int[] temp = new int[pixels.length];
            // In the row pass, lines are rows, neighbours are 1 apart and rows are width apart.
            // The column pass swaps these values and reads temp back into pixels, so the final
            // data ends up in pixels.
            blur(pixels, temp, width, height, 1, width);
            blur(temp, pixels, height, width, width, 1);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours along one direction: lines of length `length`,
     * `count` lines, neighbours `step` apart, lines `lineStep` apart.
     */
    private void blur(int[] in, int[] out, int length, int count, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends of the line, so edge pixels average fewer
                // samples: with radius 2, pixel 0 averages k = 0..2, which is three values.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[start + k * step];
                    // The unsigned shift keeps alpha in 0..255; each channel is averaged
                    // separately and packed back.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }
}
