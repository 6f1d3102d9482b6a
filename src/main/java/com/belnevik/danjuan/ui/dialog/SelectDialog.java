/*
 * A dialog fragment that shows a title and an editable text prefilled with a given value, and
 * passes the result of a button tap back as a button code through BaseDialog's sendButtonResult.
 */
package com.belnevik.danjuan.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevik.danjuan.R;

/**
 * A title and a text field filled with the current value; OK sends BUTTON_POSITIVE, Cancel
 * BUTTON_NEGATIVE. The typed text is read with getText.
 */
public class SelectDialog extends BaseDialog implements View.OnClickListener {

    private String title;
    private String text;
    private EditText inputView;

    /**
     * Sets the title and initial text directly on the new instance; onCreateView then copies them
     * into the layout.
     */
    public static SelectDialog newInstance(String title, String text) {
        SelectDialog dialog = new SelectDialog();
        dialog.title = title;
        dialog.text = text;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edittext, container);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        inputView = (EditText) view.findViewById(R.id.edt_input);
        inputView.setText(text);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }

    /**
     * Before onCreateView has run, inputView is null, so this returns the initial text unchanged.
     */
    public String getText() {
        return inputView == null ? text : inputView.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Only btn_ok and btn_cancel get this listener, so any id other than btn_ok reports
        // BUTTON_NEGATIVE.
        sendButtonResult(v.getId() == R.id.btn_ok ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
    }
}
