package com.belnevik.danjuan.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevik.danjuan.R;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    private CharSequence titleText;
    private TextView titleView;

    public static ConfirmDialog create(CharSequence titleText) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.titleText = titleText;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_auth_ask, container);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(titleText);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                sendButtonResult(BUTTON_POSITIVE);
                break;
            case R.id.btn_cancel:
                sendButtonResult(BUTTON_NEGATIVE);
                break;
        }
    }

}
