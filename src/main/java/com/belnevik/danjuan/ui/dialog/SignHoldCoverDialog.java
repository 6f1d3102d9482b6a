/*
 * Shows a confirmation dialog whose message comes from a string resource holding HTML, reporting
 * OK as -1 and Cancel as -2 through sendButtonResult.
 */
package com.belnevik.danjuan.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevik.danjuan.R;

public class SignHoldCoverDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Uses 85% of the screen width and dims the content behind it by 0.6.
     */
    public SignHoldCoverDialog() {
        setWidthRatio(0.85f);
        setDimAmount(0.6f);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sign_hold_cover, container);
        TextView messageTxt = (TextView) view.findViewById(R.id.tv_message);
        // Html.fromHtml turns the markup in the resource into styled text.
        messageTxt.setText(Html.fromHtml(getResources().getString(R.string.early_sign_hold_cover_tips)));
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                sendButtonResult(-1);
                break;
            case R.id.btn_cancel:
                sendButtonResult(-2);
                break;
        }

    }

}
