/*
 * Works out how large to draw a video inside a container view and centres it in a FrameLayout. The
 * caller sets both sizes with the chained setters, then calls either applyOutputSize or
 * fitLayoutParams. applyOutputSize runs computeOutputSize and copies its stored result, while
 * fitLayoutParams recomputes with local variables. Both pick a branch by the video's
 * width-to-height ratio, but they differ for ratios below 4:5.
 */
package com.belnevik.danjuan.ui.capture.qp.editor;

import android.view.Gravity;
import android.widget.FrameLayout;

public class AspectFitHelper {
    private int viewWidth, viewHeight;
    private int videoWidth, videoHeight;

    private int outputWidth, outputHeight;

    public AspectFitHelper setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        return this;
    }

    public AspectFitHelper setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        return this;
    }


    /**
     * Leaves outputWidth and outputHeight untouched if any size is zero. For example, a 1080-wide
     * view and a 2000x1000 video (ratio 2.0) take the first branch, giving height 607 and width
     * 1214, which is wider than the view.
     */
    public void computeOutputSize() {
        if (viewHeight == 0
                || viewWidth == 0
                || videoHeight == 0
                || videoWidth == 0)
            return;
        // NOTE: 宽高比超过16:9时，高度按16:9计算，宽度按比例放大
        float vratio = (float) videoWidth / videoHeight;
        if (vratio > (16f / 9f)) {
            outputHeight = (int) (viewWidth / (16f / 9f));
            outputWidth = (int) (outputHeight * vratio);
            // NOTE: 横向视频，宽度适配父容器
        } else if (vratio <= (16f / 9f) && vratio >= 1f) {
            outputWidth = viewWidth;
            outputHeight = (int) (outputWidth / vratio);
            // NOTE: 接近正方形，高度适配父容器
        } else if (vratio < 1f && vratio >= (4f / 5f)) {
            outputHeight = viewHeight;
            outputWidth = (int) (outputHeight * vratio);
        } else {
            // Videos taller than 4:5 match the view width: a 540x960 video in a 1080x1920 view
            // gives 1080x1920.
            outputWidth = viewWidth;
            outputHeight = (int) (outputWidth / vratio);
        }
    }

    public void fitLayoutParams(FrameLayout.LayoutParams params) {
        if (viewHeight == 0
                || viewWidth == 0
                || videoHeight == 0
                || videoWidth == 0)
            return;
        int width = 0;
        int height = 0;

        // NOTE: 宽高比超过16:9时，高度按16:9计算，宽度按比例放大
        float vratio = (float) videoWidth / videoHeight;
        if (vratio > (16f / 9f)) {
            height = (int) (viewWidth / (16f / 9f));
            width = (int) (height * vratio);
            // NOTE: 横向视频，宽度适配父容器
        } else if (vratio <= (16f / 9f) && vratio >= 1f) {
            width = viewWidth;
            height = (int) (width / vratio);
            // NOTE: 接近正方形，高度适配父容器
        } else if (vratio < 1f && vratio >= (4f / 5f)) {
            height = viewHeight;
            width = (int) (height * vratio);
        } else {
            // Unlike computeOutputSize, videos taller than 4:5 here use 4/5 of the view height as
            // the width: a 540x960 video in a 1080x1920 view gives 1536 wide and 2730 high.
            width = (int) (viewHeight * (4f / 5f));
            height = (int) (width / vratio);
        }
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
    }

    public void applyOutputSize(FrameLayout.LayoutParams params) {
        // Zeroing first means an early return from computeOutputSize leaves zeros rather than an
        // earlier result, and the check below then leaves params unchanged.
        outputWidth = 0;
        outputHeight = 0;
        computeOutputSize();
        if (outputHeight == 0 || outputWidth == 0)
            return;
        params.width = outputWidth;
        params.height = outputHeight;
        params.gravity = Gravity.CENTER;
    }
}
