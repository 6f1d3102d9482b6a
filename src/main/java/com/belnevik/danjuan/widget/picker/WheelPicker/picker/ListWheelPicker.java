/*
 * A single-column picker. addWheels turns each item into a label and maps wheel positions to list
 * indices, the change listener keeps selectedIndex in step, and onConfirm reports that index with
 * its item. selectedIndex stays on the picker, so reopening starts at the last wheel position,
 * whether or not it was confirmed.
 */
package com.belnevik.danjuan.widget.picker.WheelPicker.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 单列滚轮选择：每项显示其 toString()，确定后回调所选下标和项
 */
public class ListWheelPicker<T> extends BasePicker {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(int index, T item);
    }

    private final List<T> items;
    private int selectedIndex;
    private OnItemSelectedListener<T> listener;

    public ListWheelPicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void addWheels(LinearLayout wheelRow) {
        NumberPicker wheel = newWheel();
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            // String.valueOf turns a null item into the label "null" instead of throwing.
            labels[i] = String.valueOf(items.get(i));
        }
        wheel.setMinValue(0);
        // An empty list still gets a valid 0-to-0 range. Displayed values are only set when there
        // are labels, because their count must match the range.
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        if (labels.length > 0) {
            wheel.setDisplayedValues(labels);
        }
        // selectedIndex starts at 0 and otherwise holds the last wheel position.
        wheel.setValue(selectedIndex);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedIndex = newVal;
            }
        });
        wheelRow.addView(wheel, wheelParams());
    }

    @Override
    protected void onConfirm() {
        // The bound check makes confirm do nothing for an empty list, where index 0 has no item.
        if (listener != null && selectedIndex < items.size()) {
            listener.onItemSelected(selectedIndex, items.get(selectedIndex));
        }
    }
}
