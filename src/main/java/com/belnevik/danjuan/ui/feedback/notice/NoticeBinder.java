/*
 * Builds the feedback page's privacy notice inside a TextView: a plain prefix, a clickable status
 * phrase styled with the span from PrivacyNotice, and the log-data sentence. Its fixed token is
 * swapped for the given companyName. Nothing is shown until bind is called.
 */
package com.belnevik.danjuan.ui.feedback.notice;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class NoticeBinder {
    private Context context;
    private TextView textView;
    private String companyName;

    public NoticeBinder(Context context, TextView textView, String companyName) {
        this.context = context;
        this.textView = textView;
        this.companyName = companyName;
    }

    public void bind() {
        PrivacyNotice notice = new PrivacyNotice(context);
        StyledTextBuilder builder = new StyledTextBuilder();
        builder.append(notice.prefixText);
        builder.appendStyled(notice.infoSpan, notice.statusText);

        String log = notice.logNotice.toString();
        builder.append(log.contains("CompanyX") ? log.replace("CompanyX", companyName)
            : log);

        textView.setText(builder);
        // A ClickableSpan only receives taps when the TextView has a link movement method, so
        // without this the status phrase would not open its dialog.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT); // prevent TextView change background when
        // highlight
        textView.setEnabled(true);
    }
}
