/*
 * Shows year, month and day wheels whose bounds follow a configurable date range. The selected
 * fields are the shared state: setters fill them before show, addWheels clamps them into the
 * range, and each wheel listener writes its field and narrows the wheels below it. Year changes go
 * through updateMonthRange and month changes through updateDayRange, so the month range depends on
 * the year and the day range on both. onConfirm reports the fields as strings with month and day
 * zero-padded, and the optional wheel listener gets indices counted from each wheel's current
 * minimum.
 */
package com.belnevik.danjuan.widget.picker.WheelPicker.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日三列滚轮的日期选择弹窗，可选范围由 setRangeStart / setRangeEnd 限定；
 * 月、日以两位数字符串回调（如 "01"）。
 */
public class DatePicker extends BasePicker {

    public interface OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    private int startYear = 1970, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    /**
     * Defaults equal the default range start, so an unset selection opens at the start.
     */
    private int selectedYear = 1970, selectedMonth = 1, selectedDay = 1;

    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;

    private OnDatePickListener datePickListener;
    private OnWheelListener wheelListener;

    /**
     * Affects only the labels shown on the wheels; the wheel values stay plain ints.
     */
    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return pad(value);
        }
    };

    public DatePicker(Activity activity) {
        super(activity);
    }

    private static String pad(int value) {
        // A fixed locale keeps ASCII digits whatever the device locale.
        return String.format(Locale.US, "%02d", value);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.datePickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.wheelListener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(selectedYear);
    }

    public String getSelectedMonth() {
        return pad(selectedMonth);
    }

    public String getSelectedDay() {
        return pad(selectedDay);
    }

    @Override
    protected void addWheels(LinearLayout wheelRow) {
        // A selection outside the range is moved to the nearest end of it.
        int selected = selectedYear * 10000 + selectedMonth * 100 + selectedDay;
        // Dates are packed as year * 10000 + month * 100 + day, so the default start becomes
        // 19700101 and integer order matches date order for valid months and days.
        if (selected < startYear * 10000 + startMonth * 100 + startDay) {
            setSelectedItem(startYear, startMonth, startDay);
        } else if (selected > endYear * 10000 + endMonth * 100 + endDay) {
            setSelectedItem(endYear, endMonth, endDay);
        }

        // The year wheel spans the whole range. The month and day wheels are created before
        // updateMonthRange, which sets their bounds and values.
        yearWheel = newWheel();
        yearWheel.setMinValue(startYear);
        yearWheel.setMaxValue(endYear);
        yearWheel.setValue(selectedYear);
        monthWheel = newWheel();
        monthWheel.setFormatter(TWO_DIGITS);
        dayWheel = newWheel();
        dayWheel.setFormatter(TWO_DIGITS);
        // Also runs updateDayRange, so month and day are both clamped and shown before the
        // listeners are attached.
        updateMonthRange();

        yearWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedYear = newVal;
                updateMonthRange();
                if (wheelListener != null) {
                    // The index is the year's offset from startYear, which is its position on the
                    // wheel.
                    wheelListener.onYearWheeled(newVal - startYear, getSelectedYear());
                }
            }
        });
        monthWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedMonth = newVal;
                updateDayRange();
                if (wheelListener != null) {
                    // The index counts from the wheel's current minimum, so index 0 is the start
                    // month in the start year and January otherwise.
                    wheelListener.onMonthWheeled(newVal - picker.getMinValue(), getSelectedMonth());
                }
            }
        });
        dayWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedDay = newVal;
                if (wheelListener != null) {
                    wheelListener.onDayWheeled(newVal - picker.getMinValue(), getSelectedDay());
                }
            }
        });
        wheelRow.addView(yearWheel, wheelParams());
        wheelRow.addView(monthWheel, wheelParams());
        wheelRow.addView(dayWheel, wheelParams());
    }

    /**
     * Months of the selected year that fall in the range; the selection is kept inside them.
     */
    private void updateMonthRange() {
        // In the start or end year, only months within the range are offered. Example: with
        // startMonth 5 in startYear, a selected month 3 becomes 5.
        int min = selectedYear == startYear ? startMonth : 1;
        int max = selectedYear == endYear ? endMonth : 12;
        selectedMonth = Math.max(min, Math.min(max, selectedMonth));
        monthWheel.setMinValue(min);
        monthWheel.setMaxValue(max);
        monthWheel.setValue(selectedMonth);
        updateDayRange();
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1. Day 1 always exists, so
        // getActualMaximum gives that month's length, from 28 to 31, leap years included.
        calendar.set(selectedYear, selectedMonth - 1, 1);
        // The start day limits only the start month of the start year, and the end day only the
        // end month of the end year.
        int min = selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (selectedYear == endYear && selectedMonth == endMonth) {
            max = Math.min(max, endDay);
        }
        // Keeps the day valid after a month change, so a selected 31 becomes 30 in a 30-day month.
        selectedDay = Math.max(min, Math.min(max, selectedDay));
        dayWheel.setMinValue(min);
        dayWheel.setMaxValue(max);
        dayWheel.setValue(selectedDay);
    }

    @Override
    protected void onConfirm() {
        // Reports the fields, which the wheel listeners keep equal to the wheels.
        if (datePickListener != null) {
            datePickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }
}
