/*
 * Renders a string as a QR code bitmap with ZXing, optionally in per-quadrant colors and with a
 * centered logo. createQrCode encodes the text into a BitMatrix, fillQrPixels maps it to ARGB
 * pixels, and overlayLogo draws onto that same bitmap. A WriterException is printed and null is
 * returned.
 */
package com.belnevik.danjuan.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * qrcode工具类
 */

public class QrCodeUtil {
    public static Bitmap createQrCode(String url, int widthAndHeight, Bitmap logoBm, int... color) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Uses UTF-8 text and level H, ZXing's highest error-correction level.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        Bitmap bitmap = null;
        try {
            com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();
            com.google.zxing.common.BitMatrix matrix = writer.encode(
                    url,
                    BarcodeFormat.QR_CODE,
                    widthAndHeight,
                    widthAndHeight,
                    hints);
            // Width and height are read back from the matrix rather than taken from the request.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = fillQrPixels(matrix, width, height, color);

            // createBitmap with a config returns a mutable bitmap, which overlayLogo can draw on
            // in place.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logoBm != null)
                bitmap = overlayLogo(bitmap, logoBm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static int[] fillQrPixels(com.google.zxing.common.BitMatrix matrix, int width, int height, int... color) {
        int[] pixels = new int[width * height];
        // Missing colors default to opaque black. Given colors are cycled across the four
        // quadrants, e.g. {red, blue} gives red, blue, red, blue.
        int[] colors = new int[] { 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000 };
        if (color != null && color.length > 0) {
            for (int i = 0; i < colors.length; i++)
                colors[i] = color[i % color.length];
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int colorIndex = 0;
                // Index 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right. The middle
                // column and row belong to the left and top, e.g. for width 201, x=100 is left.
                if (x > width / 2 && y <= height / 2) {
                    colorIndex = 1;
                } else if (x <= width / 2 && y > height / 2) {
                    colorIndex = 2;
                } else if (x > width / 2 && y > height / 2) {
                    colorIndex = 3;
                }

                if (matrix.get(x, y)) {
                    // Dark modules take their quadrant's color and light ones are white. Pixels
                    // are stored row-major to match the setPixels stride.
                    pixels[y * width + x] = colors[colorIndex];
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
        return pixels;
    }

    private static Bitmap overlayLogo(Bitmap qrBitmap, Bitmap logoBm) {
        Bitmap bitmap = qrBitmap;
        if (qrBitmap == null) {
            bitmap = null;
        } else if (logoBm != null) {
            final int qrWidth = qrBitmap.getWidth();
            final int qrHeight = qrBitmap.getHeight();
            int logoWidth = logoBm.getWidth();
            int logoHeight = logoBm.getHeight();
            // Any zero dimension skips the logo and returns the code unchanged.
            if (qrWidth != 0 && qrHeight != 0 && logoWidth != 0 && logoHeight != 0) {
                // Sizes the logo to a seventh of the code width; e.g. a 700 px code and a 200 px
                // logo give 0.5, so the logo is drawn 100 px wide.
                float scaleFactor = qrWidth * 1.0F / 7.0F / logoWidth;

                try {
                    Canvas canvas = new Canvas(qrBitmap);
                    // Scaling around the center keeps the logo, which is drawn centered in
                    // unscaled coordinates, centered after scaling.
                    canvas.scale(scaleFactor, scaleFactor, qrWidth / 2, qrHeight / 2);
                    canvas.drawBitmap(logoBm, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);
                    canvas.save(31);
                    canvas.restore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
