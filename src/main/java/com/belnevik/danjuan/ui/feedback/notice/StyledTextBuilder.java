package com.belnevik.danjuan.ui.feedback.notice;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

/** Complement of {@link SpannableStringBuilder} that provides a styled append interface. */
public class StyledTextBuilder  extends SpannableStringBuilder {

    public StyledTextBuilder appendStyled(CharacterStyle style, CharSequence text) {
        super.append(text);
        setSpan(style, length() - text.length(), length(), 0);
        return this;
    }

}
