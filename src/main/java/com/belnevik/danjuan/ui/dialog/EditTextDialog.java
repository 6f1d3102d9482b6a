/*
 * Asks for one line of text under a title and reports the button pressed through sendButtonResult,
 * with -1 for OK and -2 for cancel. newInstance stores the title and starting text in fields, and
 * onCreateView copies them into the views. OK only reports when every validator added through
 * addValidator accepts the current input, checked in the order they were added.
 */
package com.belnevik.danjuan.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.auth.validator.InputValidator;

import java.util.ArrayList;
import java.util.List;

public class EditTextDialog extends BaseDialog implements View.OnClickListener {

    private CharSequence title;
    private String inputText;
    private List<InputValidator> validators = new ArrayList<>();

    private TextView titleView;
    private EditText inputView;

    /**
     * Skips a validator that is already in the list by equals and returns this so calls can be
     * chained after newInstance.
     */
    public EditTextDialog addValidator(InputValidator validator) {
        if (!validators.contains(validator)) {
            validators.add(validator);
        }
        return this;
    }

    public static EditTextDialog newInstance(CharSequence title, String inputText) {
        EditTextDialog dialog = new EditTextDialog();
        dialog.title = title;
        dialog.inputText = inputText;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edittext, container);

        this.titleView = (TextView) view.findViewById(R.id.tv_title);
        this.titleView.setText(title);
        this.inputView = (EditText) view.findViewById(R.id.edt_input);
        this.inputView.setText(inputText);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // When a validator rejects the input no result is sent, so the dialog stays as it
                // is.
                if (validate(inputView.getText().toString())) {
                    sendButtonResult(-1);
                }
                break;
            case R.id.btn_cancel:
                sendButtonResult(-2);
                break;
            default:
                break;
        }
    }

    /**
     * Stops at the first validator that returns false, so later ones are not run; an empty list
     * accepts any input, including an empty string.
     */
    private boolean validate(CharSequence input) {
        if (validators != null) {
            for (InputValidator validator : validators) {
                if (!validator.validate(input)) {
                    return false;
                }
            }
        }
        return true;
    }
}
