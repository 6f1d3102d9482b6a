/*
 * Shows a ring progress bar with a message, without dimming the screen and without letting the
 * user close it. setProgress and setMessage always store their value and push it to the view only
 * once it exists, and onCreateView applies the stored values, so they can be called before the
 * dialog is shown.
 */
package com.belnevik.danjuan.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.widget.RingProgressBar;

public class RingProgressDialog extends BaseDialog {

    private RingProgressBar progressBar;
    private TextView messageView;

    private int progress;
    private String message;

    public RingProgressDialog() {
        setDimAmount(0.0f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches cannot close the dialog; the caller has to dismiss it when the
        // work ends.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ring_progress, container);

        this.progressBar = (RingProgressBar) view.findViewById(R.id.pb_progress);
        this.progressBar.setProgress(this.progress);
        this.messageView = (TextView) view.findViewById(R.id.tv_message);
        this.messageView.setText(this.message);

        return view;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Before the view exists only the field changes; onCreateView passes it to the bar later.
        if (this.progressBar != null) {
            this.progressBar.setProgress(progress);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        // Same pattern as setProgress: the stored message is applied in onCreateView if the view
        // is not built yet.
        if (this.messageView != null) {
            this.messageView.setText(message);
        }
    }
}
