package com.belnevik.danjuan.ui.auth.passwordinput;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 密码输入框: one box per digit, a dot in each box that holds a digit. The box to be typed next
 * is drawn in the focused colours.
 */
public class PasswordInput extends EditText {

    public interface TextLenChangeListener {
        void onTextLenChanged(CharSequence passwordText, int currentTextLen);
    }

    private int boxCount = 4;
    private boolean focusColorChangeEnable;
    private int borderNotFocusedColor = Color.LTGRAY;
    private int borderFocusedColor = Color.DKGRAY;
    private int dotNotFocusedColor = Color.LTGRAY;
    private int dotFocusedColor = Color.DKGRAY;
    private TextLenChangeListener textLenChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasswordInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.TRANSPARENT);
        setBoxCount(boxCount);
    }

    public void setBoxCount(int boxCount) {
        this.boxCount = boxCount;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(boxCount)});
        invalidate();
    }

    public void setFocusColorChangeEnable(boolean enable) {
        this.focusColorChangeEnable = enable;
    }

    public void setBorderNotFocusedColor(int color) {
        this.borderNotFocusedColor = color;
    }

    public void setBorderFocusedColor(int color) {
        this.borderFocusedColor = color;
    }

    public void setDotNotFocusedColor(int color) {
        this.dotNotFocusedColor = color;
    }

    public void setDotFocusedColor(int color) {
        this.dotFocusedColor = color;
    }

    public void setTextLenChangeListener(TextLenChangeListener listener) {
        this.textLenChangeListener = listener;
    }

    public void clearInput() {
        setText("");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (textLenChangeListener != null) {
            textLenChangeListener.onTextLenChanged(text, text.length());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int length = getText().length();
        float boxWidth = (float) getWidth() / boxCount;
        float height = getHeight();
        paint.setStrokeWidth(2);
        for (int i = 0; i < boxCount; i++) {
            boolean focused = focusColorChangeEnable && isFocused() && i == Math.min(length, boxCount - 1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(focused ? borderFocusedColor : borderNotFocusedColor);
            float left = i * boxWidth + 4;
            canvas.drawRect(left, 2, left + boxWidth - 8, height - 2, paint);
            if (i < length) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(focused ? dotFocusedColor : dotNotFocusedColor);
                canvas.drawCircle(i * boxWidth + boxWidth / 2, height / 2, Math.min(boxWidth, height) / 8, paint);
            }
        }
    }
}
