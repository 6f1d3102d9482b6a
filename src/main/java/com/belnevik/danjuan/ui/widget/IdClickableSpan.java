/*
 * Clickable span that carries a Long id, draws in the app's main title text colour without an
 * underline and reports clicks to an optional listener.
 */
package com.belnevik.danjuan.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belnevik.danjuan.R;

public class IdClickableSpan extends ClickableSpan {

    private Context context;

    private Long id;

    private OnIdClickListener clickListener;

    public IdClickableSpan(Context context, Long id) {
        this.context = context;
        this.id = id;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(context.getResources().getColor(R.color.main_title_text_color));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Passes the span itself, so the listener reads the id through getUserId; when no
            // listener is set, the click is ignored.
            clickListener.onIdClick(this);
        }
    }

    public void setClickListener(OnIdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public Long getUserId() {
        return id;
    }

    public interface OnIdClickListener {
        void onIdClick(IdClickableSpan span);
    }
}
