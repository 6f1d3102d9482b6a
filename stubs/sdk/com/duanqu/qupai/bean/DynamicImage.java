// Stand-in for the Qupai SDK's DynamicImage: an overlay animation as described by its config.json
// (sizes in a 640-unit design space, times in s, colours as "#AARRGGBB").
package com.duanqu.qupai.bean;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicImage {
    public int type;
    public String n;
    public float du;
    public float w;
    public float h;
    public float x;
    public float y;
    public long fontId;
    public boolean pExtend;
    public String pText;
    public float strokeWidth;
    public String tColor;
    public String tStrokeColor;
    public float tAngle;
    public float tSize;
    public float tBegin;
    public float tEnd;
    public float tWidth;
    public float tHeight;
    public float tLeft;
    public float tTop;
    public List<FrameTime> timeArry = new ArrayList<>();
    public List<Frame> frameArry = new ArrayList<>();

    public int getTextColor() {
        return parse(tColor, Color.WHITE);
    }

    public int getTextStrokeColor() {
        return parse(tStrokeColor, Color.BLACK);
    }

    private static int parse(String color, int fallback) {
        return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color);
    }
}
