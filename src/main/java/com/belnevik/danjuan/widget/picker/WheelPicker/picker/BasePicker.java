/*
 * Builds an AlertDialog whose content is a title above a horizontal row of NumberPicker wheels.
 * Subclasses fill the row in addWheels and read their own state in onConfirm. The title view is
 * created once and kept across show calls, while the row, content and dialog are rebuilt on each
 * call. Only the confirm button reaches onConfirm; cancel just dismisses.
 */
package com.belnevik.danjuan.widget.picker.WheelPicker.picker;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.util.DensityUtil;

/**
 * 滚轮选择弹窗的公共部分：标题、一排滚轮、取消/确定按钮；确定时回调 onConfirm
 */
public abstract class BasePicker {

    protected final Activity activity;
    private final TextView titleView;

    protected BasePicker(Activity activity) {
        this.activity = activity;
        // Created once so title text and color set before show survive across repeated shows.
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = DensityUtil.dpToPx(activity, 12);
        titleView.setPadding(padding, padding, padding, padding);
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Adds the wheels to the row shown in the dialog.
     */
    protected abstract void addWheels(LinearLayout wheelRow);

    protected abstract void onConfirm();

    protected NumberPicker newWheel() {
        NumberPicker wheel = new NumberPicker(activity);
        // Blocking descendant focus stops the wheel's inner text field from taking focus, so
        // values change by scrolling rather than typing.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, scrolling stops at the minimum and maximum instead of cycling round.
        wheel.setWrapSelectorWheel(false);
        return wheel;
    }

    public void show() {
        LinearLayout wheelRow = new LinearLayout(activity);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        // Called on every show, so subclasses build fresh wheels each time and must restore their
        // selection from fields.
        addWheels(wheelRow);
        // A view can have only one parent, so the title is detached from the previous dialog's
        // content before being added to the new one; otherwise addView would throw.
        if (titleView.getParent() != null) {
            ((LinearLayout) titleView.getParent()).removeView(titleView);
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(titleView);
        content.addView(wheelRow);
        new AlertDialog.Builder(activity)
                .setView(content)
                .setNegativeButton(R.string.picker_cancel, null)
                .setPositiveButton(R.string.picker_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only for the positive button; the dialog closes after the click
                        // either way.
                        onConfirm();
                    }
                })
                .show();
    }

    protected static LinearLayout.LayoutParams wheelParams() {
        // Zero width with weight 1 makes the wheels share the row width equally.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    }
}
