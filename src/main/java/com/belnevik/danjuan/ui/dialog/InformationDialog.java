/*
 * Shows a single message with one OK button that dismisses the dialog. newInstance stores the
 * message in a field, and onCreateView puts it into the layout's title view.
 */
package com.belnevik.danjuan.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevik.danjuan.R;

public class InformationDialog extends BaseDialog implements View.OnClickListener {

    private CharSequence message;

    private TextView titleView;

    public static InformationDialog newInstance(CharSequence message) {
        InformationDialog dialog = new InformationDialog();
        dialog.message = message;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_information, container);

        this.titleView = (TextView) view.findViewById(R.id.tv_title);
        // The message goes into the tv_title view; the layout has no separate title text.
        this.titleView.setText(message);

        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Only dismisses; no button result is sent to the caller.
                dismiss();
                break;
            default:
                break;
        }
    }
}
