package com.belnevik.danjuan.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belnevik.danjuan.R;

public class ConfirmDialog2 extends BaseDialog implements View.OnClickListener {
    private CharSequence titleText;
    private CharSequence okText;
    private CharSequence cancelText;

    private TextView titleView;
    private Button okButton;
    private Button cancelButton;

    public static ConfirmDialog2 create(CharSequence titleText) {
        return create(titleText, null, null);
    }

    public static ConfirmDialog2 create(CharSequence titleText, CharSequence okText, CharSequence cancelText) {
        ConfirmDialog2 dialog = new ConfirmDialog2();
        dialog.titleText = titleText;
        dialog.okText = okText;
        dialog.cancelText = cancelText;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_confirm, container);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(titleText);

        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        if (okText != null) {
            okButton.setText(okText);
        }
        okButton.setOnClickListener(this);

        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(this);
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
