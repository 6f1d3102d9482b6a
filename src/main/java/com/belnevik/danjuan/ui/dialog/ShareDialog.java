/*
 * A full-width share sheet at the bottom of the screen. Each share target reports a negative code
 * through sendButtonResult, and Cancel closes the sheet without reporting anything.
 */
package com.belnevik.danjuan.ui.dialog;

import android.view.Gravity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnevik.danjuan.R;

/**
 * Bottom share sheet: WeChat, QQ, Weibo and copy report buttons -1, -2, -3 and -4.
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set in the constructor so the width and bottom gravity are in place before the dialog is
     * shown.
     */
    public ShareDialog() {
        setWidthRatio(1.0f);
        setGravity(Gravity.BOTTOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container);
        view.findViewById(R.id.btn_wechat).setOnClickListener(this);
        view.findViewById(R.id.btn_qq).setOnClickListener(this);
        view.findViewById(R.id.btn_weibo).setOnClickListener(this);
        view.findViewById(R.id.btn_copy).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wechat:
                // -1, -2 and -3 are the same values as DialogInterface's BUTTON_POSITIVE, NEGATIVE
                // and NEUTRAL, so a listener on this dialog must read them as share targets.
                sendButtonResult(-1);
                break;
            case R.id.btn_qq:
                sendButtonResult(-2);
                break;
            case R.id.btn_weibo:
                sendButtonResult(-3);
                break;
            case R.id.btn_copy:
                sendButtonResult(-4);
                break;
            case R.id.btn_cancel:
                // Cancel only dismisses the sheet, so the button listener is not called at all.
                dismiss();
                break;
        }
    }
}
