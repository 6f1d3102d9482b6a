/*
 * Draws the scanning overlay: a dimmed mask around a centred square window, a thin frame with
 * L-shaped corner marks, a laser line that sweeps down the window every two seconds, and an
 * optional hint above it. Colours, margin and hint text come from the ScannerView styleable
 * attributes, with defaults. At the end of each onDraw pass, the view asks for another redraw of
 * the window area, so it keeps animating. drawScanLine takes the line's position from elapsed
 * wall-clock time, not from a frame count.
 */
package com.belnevik.danjuan.ui.qrcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.belnevik.danjuan.R;

public class ScannerView extends View {
    /**
     * One Paint is shared by all drawing steps; each step sets its own colour and style, and the
     * shader is cleared after the laser.
     */
    private final Paint paint;

    //扫描线当前的纵坐标
    private int scanLineY = 0;

    /**
     * Margin in pixels between the view's shorter side and the window on each side; the default is
     * 40.
     */
    private final int frameSize;
    private final int maskColor;
    private final int frameColor;
    private final int cornerColor;
    private final int laserColor;
    private final int hintTextColor;
    private final String hintText;
    private final float hintTextSize;
    /**
     * Zero means the sweep has not started; the first drawScanLine call sets it.
     */
    private long scanStartTime = 0;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScannerView);

        frameSize = a.getDimensionPixelSize(R.styleable.ScannerView_scanner_frameSize, 40);
        maskColor = a.getColor(R.styleable.ScannerView_scanner_maskColor, 0xB0000000);
        frameColor = a.getColor(R.styleable.ScannerView_scanner_frameColor, 0xFFFFFFFF);
        cornerColor = a.getColor(R.styleable.ScannerView_scanner_cornerColor, 0xFF00FF00);
        laserColor = a.getColor(R.styleable.ScannerView_scanner_laserColor, 0xFF00FF00);
        hintTextColor = a.getColor(R.styleable.ScannerView_scanner_hintTextColor, 0xFFFFFFFF);
        hintText = a.getString(R.styleable.ScannerView_scanner_hintText);
        hintTextSize = a.getDimension(R.styleable.ScannerView_scanner_hintTextSize, 36.0f);
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Example: a 1080x1500 view with frameSize 40 gives innerWidth 1000 and a window from (40,
        // 250) to (1040, 1250).
        int innerWidth = width > height ? height : width;
        innerWidth -= frameSize * 2;

        Rect rect = new Rect();
        rect.left = (width - innerWidth) / 2;
        rect.top = (height - innerWidth) / 2;
        rect.right = (width + innerWidth) / 2;
        rect.bottom = (height + innerWidth) / 2;

        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
        // Four bands cover everything outside the window without painting over it: full-width
        // bands above and below, and side bands between them.
        canvas.drawRect(0, 0, width, rect.top, paint);
        canvas.drawRect(0, rect.bottom, width, height, paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
        canvas.drawRect(rect.right, rect.top, width, rect.bottom, paint);

        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        canvas.drawRect(rect, paint);

        //四个角
        paint.setColor(cornerColor);
        paint.setStyle(Paint.Style.FILL);

        //左上
        canvas.drawRect(rect.left, rect.top, rect.left + 8, rect.top + 40, paint);
        canvas.drawRect(rect.left, rect.top, rect.left + 40, rect.top + 8, paint);

        //右上
        canvas.drawRect(rect.right - 8, rect.top, rect.right, rect.top + 40, paint);
        canvas.drawRect(rect.right - 40, rect.top, rect.right, rect.top + 8, paint);

        //左下
        canvas.drawRect(rect.left, rect.bottom - 8, rect.left + 40, rect.bottom, paint);
        canvas.drawRect(rect.left, rect.bottom - 40, rect.left + 8, rect.bottom, paint);

        //右下
        canvas.drawRect(rect.right - 8, rect.bottom - 40, rect.right, rect.bottom, paint);
        canvas.drawRect(rect.right - 40, rect.bottom - 8, rect.right, rect.bottom, paint);

        drawScanLine(canvas, rect);

        paint.setColor(hintTextColor);
        paint.setTextSize(hintTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        if (hintText != null) {
            // Centred horizontally on the window, with its baseline 40 px above the window's top
            // edge.
            canvas.drawText(hintText, rect.left + rect.width() / 2, rect.top - 40, paint);
        }

        // A zero delay schedules the next frame at once, but redraws only the window rectangle.
        postInvalidateDelayed(0, rect.left, rect.top, rect.right, rect.bottom);
    }

    private void drawScanLine(Canvas canvas, Rect rect) {
        paint.setColor(laserColor);

        int transparentColor = toTranslucentColor(laserColor);
        // The gradient is centred on the window's midline at the line's height, with radius 360,
        // fading from the laser colour to its translucent variant.
        RadialGradient radialGradient = new RadialGradient(rect.left + rect.width() / 2, this.scanLineY + 2, 360, laserColor, transparentColor, Shader.TileMode.MIRROR);
        paint.setShader(radialGradient);

        long timestamp = System.currentTimeMillis();
        if (this.scanStartTime == 0) {
            this.scanStartTime = timestamp;
            this.scanLineY = rect.top;
        } else {
            long scoped = timestamp - this.scanStartTime;
            // The modulo restarts the sweep every 2000 ms and keeps the line in [top, bottom).
            // Example: top 250, height 1000, 500 ms elapsed gives 250 + 500 * 1000 / 2000 = 500.
            this.scanLineY = rect.top + (int)(scoped % 2000) * rect.height()/ 2000;
        }
        if (this.scanLineY <= rect.bottom) {
            // The line is a 5 px tall oval, inset 10 px from each side of the window.
            canvas.drawOval(new RectF(rect.left + 10, this.scanLineY, rect.right - 10, this.scanLineY + 5), paint);
        } else {
            this.scanLineY = rect.top;
        }

        paint.setShader(null);
    }

    // 按照设定的值透明度来获得颜色
    public int toTranslucentColor(int color) {
        // Example: 0xFF00FF00 formats as "ff00ff00", becomes "20" + "00ff00" = "2000ff00", and
        // parses to 0x2000FF00. A leading "20" always stays below 0x80000000, so the parse fits in
        // an int.
        int alpha = 20;
        String wholeColor = "" + alpha + String.format("%08x", color).substring(2);
        // The color is padded to eight hex digits, so substring(2) keeps all RGB digits for any
        // top byte.
        return Integer.valueOf(wholeColor, 16);
    }
}
