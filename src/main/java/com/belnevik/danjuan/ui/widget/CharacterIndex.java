/*
 * A vertical strip of character labels that maps a finger's position to one entry of the list.
 * setIndexTextList rebuilds one child TextView per entry. dispatchTouchEvent turns the touch Y
 * coordinate into a slot by splitting the view's full height evenly by entry count. Each newly
 * entered slot is passed through selectIndex to the listener and to the optional preview TextView.
 * That preview is shown and then hidden by a Handler message after one second without a new
 * selection.
 */
package com.belnevik.danjuan.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 竖直排列的字符索引控件。触摸时回调所选字符，并在关联的 TextView 中短暂显示该字符。
 */
public class CharacterIndex extends LinearLayout {

    /**
     * Drives both the child labels and the touch-to-slot mapping, so it must not change size
     * without going through setIndexTextList.
     */
    private List<CharSequence> indexTextList;
    private TextView indexTextView;
    private OnCharacterIndexSelectedListener selectedListener;
    /**
     * -1 means nothing is selected in the current gesture; it is reset on ACTION_UP so the same
     * entry can fire again on the next touch.
     */
    private int selectedIndex = -1;

    private Handler hideHandler;

    public CharacterIndex(Context context) {
        super(context);
    }

    public CharacterIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharacterIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndexTextList(List<CharSequence> indexTextList) {
        this.indexTextList = indexTextList;
        rebuildViews();
        invalidate();
    }

    public void setContactIndexTextView(TextView contactIndexTextView) {
        this.indexTextView = contactIndexTextView;
    }

    public void setOnCharacterIndexSelectedListener(
            OnCharacterIndexSelectedListener characterIndexSelectedListener
    ) {
        this.selectedListener = characterIndexSelectedListener;
    }

    private void rebuildViews() {
        // The orientation and gravity are set here rather than in the constructors, so the layout
        // only becomes vertical once a list is supplied.
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        removeAllViews();
        if (indexTextList != null && indexTextList.size() > 0) {
            TextView itemTextView;
            LinearLayout.LayoutParams layoutParams;
            for (CharSequence itemText : indexTextList) {
                itemTextView = new TextView(getContext());
                itemTextView.setGravity(Gravity.CENTER);
                itemTextView.setText(itemText);
                itemTextView.setTextColor(0xffddaa00);
                itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                addView(itemTextView, layoutParams);
            }
        }
    }


    private void selectIndex(int index) {
        // This repeats the bounds check, so an out-of-range index is silently ignored.
        if (indexTextList != null && indexTextList.size() > 0 && index >= 0 && index < indexTextList.size()) {
            if (selectedListener != null) {
                selectedListener.onIndexSelected(indexTextList.get(index));
            }

            showIndexText(indexTextList.get(index));

        }
    }

    private void showIndexText(CharSequence text) {
        if (indexTextView != null) {
            indexTextView.setText(text);
            indexTextView.setVisibility(View.VISIBLE);
            if (hideHandler == null) {
                // A no-argument Handler binds to the looper of the thread that creates it, which
                // is the UI thread here because this runs from touch dispatch.
                hideHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (indexTextView != null) {
                            indexTextView.setVisibility(View.GONE);
                        }
                    }
                };
            }
            // Dropping the pending hide first restarts the one-second timer, so the preview stays
            // up until one second after the last change.
            hideHandler.removeMessages(0);
            hideHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (indexTextList != null && indexTextList.size() > 0) {
            // For example, with a height of 400, 20 entries and y = 130: 130 * 20 / 400 = 6.5,
            // which truncates to 6.
            int tmpIndex = (int) (event.getY() * indexTextList.size() / getHeight());
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    selectedIndex = -1;
                    break;

                default:
                    // A new callback fires only when the finger crosses into a different slot;
                    // positions below the last slot give an index of at least size and are
                    // skipped.
                    if (tmpIndex != selectedIndex && tmpIndex >= 0 && tmpIndex < indexTextList.size()) {
                        selectedIndex = tmpIndex;
                        selectIndex(selectedIndex);
                    }
                    break;
            }
        }
        // Every event is consumed, even with an empty list, so child views never receive touches.
        return true;
    }

    public interface OnCharacterIndexSelectedListener {

        void onIndexSelected(CharSequence selectedText);
    }
}
