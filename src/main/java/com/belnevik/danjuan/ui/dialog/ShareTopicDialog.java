/*
 * Shows a full-width share sheet whose buttons each report a fixed result code. The copy button
 * appears only when the arguments Bundle asks for it.
 */
package com.belnevik.danjuan.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnevik.danjuan.R;

/**
 * A full-width share sheet at the bottom of the screen. Each target is reported to the host
 * through sendButtonResult codes.
 */
public class ShareTopicDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The flag goes into the arguments Bundle, so the fragment still has it if the framework
     * recreates the dialog.
     */
    public static ShareTopicDialog newInstance(boolean showCopyBtn) {
        ShareTopicDialog dialog = new ShareTopicDialog();
        Bundle arguments = new Bundle();
        arguments.putBoolean("showCopy", showCopyBtn);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Width and gravity are set here, before any view exists.
     */
    public ShareTopicDialog() {
        setWidthRatio(1.0f);
        setGravity(Gravity.BOTTOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the copy button stays hidden.
        boolean showCopyBtn = false;
        if (getArguments() != null) {
            showCopyBtn = getArguments().getBoolean("showCopy");
        }
        View view = inflater.inflate(R.layout.dialog_share_topic, container);
        view.findViewById(R.id.btn_wechat).setOnClickListener(this);
        view.findViewById(R.id.btn_qq_zoom).setOnClickListener(this);
        view.findViewById(R.id.btn_qq).setOnClickListener(this);
        view.findViewById(R.id.btn_weibo).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        View btnCopy = view.findViewById(R.id.btn_copy);
        // The copy button gets a listener only when shown; otherwise it keeps the visibility the
        // layout gives it.
        if (showCopyBtn) {
            btnCopy.setVisibility(View.VISIBLE);
            btnCopy.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Cancel is the only button that calls dismiss here; the rest send codes -100, -1, -2, -5
        // and -3 through sendButtonResult.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_copy:
                sendButtonResult(-100);
                break;
            case R.id.btn_wechat:
                sendButtonResult(-1);
                break;
            case R.id.btn_qq:
                sendButtonResult(-2);
                break;
            case R.id.btn_qq_zoom:
                sendButtonResult(-5);
                break;
            case R.id.btn_weibo:
                sendButtonResult(-3);
                break;
        }
    }
}
