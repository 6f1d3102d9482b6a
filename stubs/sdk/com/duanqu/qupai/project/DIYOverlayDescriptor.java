// Stand-in for the Qupai SDK's DIYOverlayDescriptor: one overlay of a project (times in ms).
package com.duanqu.qupai.project;

import android.graphics.Matrix;

public class DIYOverlayDescriptor {

    public long id;
    public String uri;
    public String fontUri;
    public String text;
    public long fontId = -1;
    public int textColor;
    public int textStrokeColor;
    public int textLabelColor;
    public long start;
    public long end;
    public int textWidth;
    public int textHeight;
    public float maxTextSize;
    public boolean isTextOnly;
    public boolean mirror;
    public boolean hasTextLabel;
    public int overlayLayout;
    public Matrix transform;
    public Matrix transformFromFinger;
    public Matrix dotteMatrix;
    public int showDotteWhenArrivedMin;

    public DIYOverlayDescriptor(String uri, String fontUri, String text, int textColor, int textStrokeColor,
                                long start, long end, int textWidth, int textHeight,
                                boolean isTextOnly, boolean mirror, boolean hasTextLabel) {
        this.uri = uri;
        this.fontUri = fontUri;
        this.text = text;
        this.textColor = textColor;
        this.textStrokeColor = textStrokeColor;
        this.start = start;
        this.end = end;
        this.textWidth = textWidth;
        this.textHeight = textHeight;
        this.isTextOnly = isTextOnly;
        this.mirror = mirror;
        this.hasTextLabel = hasTextLabel;
    }
}
