/*
 * Shows a message while work runs, with no dim behind it and no way for the user to close it.
 * setMessage can be called before or after the view exists: it always stores the text, and
 * onCreateView applies the stored text when the view is built.
 */
package com.belnevik.danjuan.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevik.danjuan.R;

public class LoadingDialog extends BaseDialog {

    private String message;

    private TextView messageView;

    public static LoadingDialog newInstance(String message) {
        LoadingDialog dialog = new LoadingDialog();
        dialog.setMessage(message);
        return dialog;
    }

    public LoadingDialog() {
        setDimAmount(0.0f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches cannot close the dialog, so the code that showed it must
        // dismiss it itself.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container);

        this.messageView = (TextView) view.findViewById(R.id.tv_message);
        this.messageView.setText(this.message);

        return view;
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreateView the view is still null, so only the field is updated and
        // onCreateView shows it later.
        if (this.messageView != null) {
            this.messageView.setText(message);
        }
    }
}
