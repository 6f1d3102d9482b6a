/*
 * An AppCompat EditText that measures length through EmoticonManager display lengths instead of
 * raw characters, and builds emoticon spans when text is pasted. The single input filter cuts
 * incoming text so the total display length stays within maxLength, never splits an emoticon code
 * or a surrogate pair, and shows a toast whenever input is cut. When repeated blank lines are
 * disallowed, pasted text has runs of newlines collapsed, and an editor action is consumed if the
 * text already ends with a newline.
 */
package com.belnevik.danjuan.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.util.ToastUtils;

public class EmoticonEditText extends AppCompatEditText {

    // 是否允许连续空行
    private boolean allowMultiEmptyLine = true;
    /**
     * Zero or below means no limit; the filter reads this field on every call, so setMaxLength
     * works after construction even though the LengthFilter base was built with 0.
     */
    private int maxLength;

    public EmoticonEditText(Context context) {
        super(context);
        init();
    }

    public EmoticonEditText(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmoticonEditText(Context context,
                            AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.installEditorActionListener();
        this.installLengthFilter();
    }


    private void installLengthFilter() {
        InputFilter inputFilter = new InputFilter.LengthFilter(maxLength) {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The overridden filter never calls the base class, so its own character limit has
                // no effect.
                if (0 < maxLength) {
                    EmoticonManager manager = EmoticonManager.getInstance(getContext());
                    int sLen = manager.getDisplayLength(source.toString());
                    int dLen = manager.getDisplayLength(dest.toString());
                    // Room left after the replaced range is removed. For example, with maxLength
                    // 10, a current length of 8 and 2 units being replaced, keep is 10 - (8 - 2) =
                    // 4.
                    int keep = maxLength - (dLen - manager.getDisplayLength(dest.subSequence(dstart, dend).toString()));
                    CharSequence f = null;
                    // Returning an empty string rejects the whole insertion while keeping the
                    // replaced range deleted.
                    if (keep <= 0)
                        f = "";
                    else if (keep >= sLen) {
                        // Null tells the framework to accept the source unchanged.
                        return null;
                    } else {
                        int whole = manager.getDisplayLength(source.subSequence(start, end).toString());
                        // For example, with 5 display units of source and keep = 3, p moves left
                        // one char at a time until the prefix measures at most 3 and the prefix
                        // plus suffix measure still add up to 5.
                        int p = end;
                        int kept = whole;
                        // Steps back until the kept part fits and no emoticon code is cut in two
                        // (a cut code counts its raw chars on both sides).
                        while (p > start && (kept > keep
                                || kept + manager.getDisplayLength(source.subSequence(p, end).toString()) != whole))
                            kept = manager.getDisplayLength(source.subSequence(start, --p).toString());
                        // If the cut ends just after a high surrogate, that half of the pair is
                        // dropped as well, and if nothing is left the insertion is rejected.
                        if (p > start && Character.isHighSurrogate(source.charAt(p - 1))) {
                            --p;
                            if (p == start)
                                f = "";
                        }
                        if (f == null)
                            f = source.subSequence(start, p);
                    }


                    // Every path that reaches this point has cut or rejected input, so the toast
                    // shows on each clipped insertion.
                    if (f != null) {
                        ToastUtils.showText(
                                getContext(), String.format("已达字数上限%d字", maxLength));
                    }

                    return f;
                }
                return null;
            }
        };
        setFilters(new InputFilter[]{inputFilter});
    }


    private void installEditorActionListener() {
        OnEditorActionListener listener = new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning true consumes the Enter action only when repeated blank lines are
                // disallowed and the text already ends in a newline; otherwise the default
                // handling runs.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && !allowMultiEmptyLine
                        && getText().toString().endsWith("\n");
            }
        };

        setOnEditorActionListener(listener);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Only the first clip item is used; an empty clip, a non-text item, or an exception during
        // replace falls through to the default paste.
        if (id == android.R.id.paste) {
            ClipboardManager clipboardmanager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = clipboardmanager.getPrimaryClip();
            if (data != null && data.getItemCount() > 0) {
                CharSequence clipText = data.getItemAt(0).getText();
                String text = clipText != null ? clipText.toString() : null;
                if (text != null) {
                    if (!this.allowMultiEmptyLine) {
                        // A single pass is not enough: three newlines become two after one
                        // replaceAll, so the loop repeats until none are adjacent.
                        while (text.contains("\n\n")) {
                            text = text.replaceAll("\n\n", "\n");
                        }
                    }
                    try {
                        // Editable.replace runs the input filters, so pasted text is also cut to
                        // maxLength.
                        getText().replace(
                                getSelectionStart(),
                                getSelectionEnd(),
                                EmoticonManager.getInstance(getContext()).buildSpannable(text));
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }


    public void setMaxLength(int maxLength) {
        // Existing text is not trimmed; the limit applies only to later insertions.
        this.maxLength = maxLength;
    }

    public void setAllowMultiEmptyLine(boolean allowMultiEmptyLine) {
        this.allowMultiEmptyLine = allowMultiEmptyLine;
    }
}
