// Stand-in for the Qupai SDK's TextLayout: the text of an overlay, sized to fit the box the text
// view is measured to (subclasses search the text size).
package com.duanqu.qupai.effect;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.widget.AutoScaleTextView;

abstract class TextLayout {

    protected static final float MAX_TEXTSIZE = 200f;

    protected final TextView textview;
    protected final TextPaint paint = new TextPaint();
    protected final RectF availableSpaceRect = new RectF();
    protected StaticLayout staticLayout;
    protected int currentStrokeColor;
    private final int defaultColor;
    private final int defaultStrokeColor;
    private final float maxTextSize;
    private final boolean textOnly;
    private int currentColor;
    private boolean useMaxSize;

    protected final AutoScaleTextView.OnMeasureListener listener = new AutoScaleTextView.OnMeasureListener() {
        @Override
        public void onMeasure(int width, int height) {
            if (width != availableSpaceRect.width() || height != availableSpaceRect.height()) {
                availableSpaceRect.set(0, 0, width, height);
                refit(textview.getText());
            }
        }
    };

    TextLayout(TextView textView, Typeface typeface, int defaultColor, int color, int defaultStrokeColor,
               int strokeColor, float strokeWidth, float angle, float maxTextSize, boolean textOnly) {
        this.textview = textView;
        this.defaultColor = defaultColor;
        this.currentColor = color;
        this.defaultStrokeColor = defaultStrokeColor;
        this.currentStrokeColor = strokeColor;
        this.maxTextSize = maxTextSize;
        this.textOnly = textOnly;
        textView.setTypeface(typeface);
        textView.setTextColor(color);
        textView.setRotation(angle);
    }

    /**
     * Fits the text into the measured box; by default as for text-only overlays.
     */
    protected void refitText(CharSequence text) {
        refitTextForTextOnly(text, (int) availableSpaceRect.width());
    }

    protected abstract void refitTextForTextOnly(CharSequence text, int targetWidth);

    public abstract void setTextStrokeColor(int color);

    public abstract float getTextStrokeWidth();

    private void refit(CharSequence text) {
        if (textOnly) {
            refitTextForTextOnly(text, (int) availableSpaceRect.width());
        } else {
            refitText(text);
        }
    }

    protected boolean isContains(RectF rect) {
        return rect.width() <= availableSpaceRect.width() && rect.height() <= availableSpaceRect.height();
    }

    protected boolean testSize(RectF rect, float textSize, CharSequence text, int targetWidth) {
        paint.set(textview.getPaint());
        paint.setTextSize(textSize);
        staticLayout = generateStaticLayout(text, paint, targetWidth, Layout.Alignment.ALIGN_CENTER,
                textview.getLineSpacingMultiplier(), textview.getLineSpacingExtra(), true);
        rect.set(0, 0, getMaxWidth(staticLayout), staticLayout.getHeight());
        return isContains(rect);
    }

    protected StaticLayout generateStaticLayout(CharSequence text, TextPaint paint, int width, Layout.Alignment align,
                                                float spacingMult, float spacingAdd, boolean includePad) {
        return new StaticLayout(text, paint, Math.max(width, 0), align, spacingMult, spacingAdd, includePad);
    }

    protected float getMaxWidth(StaticLayout layout) {
        float max = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            max = Math.max(max, layout.getLineWidth(i));
        }
        return max;
    }

    public float getMaxTextSize() {
        return maxTextSize > 0 ? maxTextSize : MAX_TEXTSIZE;
    }

    public boolean isUseMaxSize() {
        return useMaxSize;
    }

    public void setUseMaxSize(boolean useMaxSize) {
        this.useMaxSize = useMaxSize;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public int getDefaulStrokeColor() {
        return defaultStrokeColor;
    }

    public int getTextColor() {
        return currentColor;
    }

    public int getTextStrokeColor() {
        return currentStrokeColor;
    }

    public void setCurrentColor(int color) {
        currentColor = color;
        textview.setTextColor(color);
    }

    public CharSequence getText() {
        return textview.getText();
    }

    public void setText(String text) {
        textview.setText(text);
        if (!availableSpaceRect.isEmpty()) {
            refit(text);
        }
    }

    public Typeface getTypeface() {
        return textview.getTypeface();
    }

    public void setTypeface(Typeface typeface) {
        textview.setTypeface(typeface);
    }

    public void setVisibility(int visibility) {
        textview.setVisibility(visibility);
    }

    public void setMirror(boolean mirror) {
        textview.setScaleX(mirror ? -1 : 1);
    }

    public void setEditCompleted(boolean completed) {
        textview.setFocusable(!completed);
        textview.setFocusableInTouchMode(!completed);
    }

    /**
     * Sets the text box back to the given size and fits the text again.
     */
    public void resore(int width, int height) {
        setTextWidth(width);
        setTextHeight(height);
        availableSpaceRect.set(0, 0, width, height);
        refit(textview.getText());
    }

    public void setTextWidth(int width) {
        params().width = width;
    }

    public void setTextHeight(int height) {
        params().height = height;
    }

    public void setTextTop(int top) {
        params().topMargin = top;
    }

    public void setTextLeft(int left) {
        params().leftMargin = left;
    }

    public void setTextRight(int right) {
        params().rightMargin = right;
    }

    public void setTextBottom(int bottom) {
        params().bottomMargin = bottom;
    }

    private ViewGroup.MarginLayoutParams params() {
        ViewGroup.LayoutParams lp = textview.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            lp = lp == null ? new ViewGroup.MarginLayoutParams(0, 0) : new ViewGroup.MarginLayoutParams(lp);
            textview.setLayoutParams(lp);
        }
        return (ViewGroup.MarginLayoutParams) lp;
    }
}
