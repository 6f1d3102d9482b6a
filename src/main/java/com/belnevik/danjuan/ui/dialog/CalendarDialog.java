/*
 * Shows one month as a six-week grid of 42 day cells and marks each day with the user's sign
 * record fetched through EarlySignApi. showMonth is the single path for every month change: it
 * stores the month in currentDate, computes the grid range firstDay..lastDay, renders the cells
 * and then calls loadSignRecords. The response is applied by markSignRecords only if firstDay is
 * still the same object it was when the request was sent, so a late reply for an earlier month is
 * dropped. onCreateView must assign all the views before its first showMonth call, because
 * rendering writes to them directly.
 */
package com.belnevik.danjuan.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.early_sign.SignRecordDataResponse;
import com.belnevik.danjuan.core.business.sign.EarlySignApi;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.SignRecord;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ToastUtils;

import java.util.Calendar;
import java.util.List;

public class CalendarDialog extends BaseDialog implements View.OnClickListener {

    private View calendarLayout;
    /**
     * Sixth week row, hidden by showMonth when none of its cells belong to the shown month.
     */
    private View dayRow6;

    /**
     * Month being shown; only its MONTH and YEAR fields are read, and the previous and next
     * buttons step from it.
     */
    private Calendar currentDate;
    /**
     * First grid cell, always a Sunday; a new instance is created on every showMonth, so its
     * identity also marks which request is current.
     */
    private Calendar firstDay;
    /**
     * Last grid cell, exactly 41 days after firstDay; sent with firstDay as the range for the
     * sign-record request.
     */
    private Calendar lastDay;
    private TextView monthText;
    private TextView yearText;
    /**
     * Grid cells in reading order; index i shows firstDay plus i days, and its tag holds that
     * day's time in milliseconds.
     */
    private TextView[] dayViews;

    public CalendarDialog() {
        // The 0.9 width ratio matches the 9/10 factor used for the cell size in onCreateView.
        setWidthRatio(0.9f);
        setDimAmount(0.3f);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_early_sign_calendar, container);

        this.calendarLayout = view.findViewById(R.id.calendar_layout);
        this.dayRow6 = view.findViewById(R.id.day_row6);

        // Cells are square: 90% of the screen width split across 7 columns, with integer division,
        // e.g. 1080 px gives 1080*9/10 = 972, then 972/7 = 138 px, and the weekday header row gets
        // (int)(138*0.7) = 96 px.
        int daySize = DensityUtil.getScreenWidth(getContext()) * 9 / 10 / 7;
        ((LinearLayout.LayoutParams) view.findViewById(R.id.day_row1).getLayoutParams()).height = daySize;
        ((LinearLayout.LayoutParams) view.findViewById(R.id.day_row2).getLayoutParams()).height = daySize;
        ((LinearLayout.LayoutParams) view.findViewById(R.id.day_row3).getLayoutParams()).height = daySize;
        ((LinearLayout.LayoutParams) view.findViewById(R.id.day_row4).getLayoutParams()).height = daySize;
        ((LinearLayout.LayoutParams) view.findViewById(R.id.day_row5).getLayoutParams()).height = daySize;
        ((LinearLayout.LayoutParams) view.findViewById(R.id.day_row6).getLayoutParams()).height = daySize;
        ((LinearLayout.LayoutParams) view.findViewById(R.id.week_layout).getLayoutParams()).height = (int) (daySize * 0.7);

        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.btn_pre_month).setOnClickListener(this);
        view.findViewById(R.id.btn_next_month).setOnClickListener(this);
        this.monthText = (TextView) view.findViewById(R.id.tv_month);
        this.yearText = (TextView) view.findViewById(R.id.tv_year);
        // 42 cells are six rows of seven days, enough for any month however it falls on the
        // weekdays.
        this.dayViews = new TextView[42];
        this.dayViews[0] = (TextView) view.findViewById(R.id.tv_day1);
        this.dayViews[1] = (TextView) view.findViewById(R.id.tv_day2);
        this.dayViews[2] = (TextView) view.findViewById(R.id.tv_day3);
        this.dayViews[3] = (TextView) view.findViewById(R.id.tv_day4);
        this.dayViews[4] = (TextView) view.findViewById(R.id.tv_day5);
        this.dayViews[5] = (TextView) view.findViewById(R.id.tv_day6);
        this.dayViews[6] = (TextView) view.findViewById(R.id.tv_day7);
        this.dayViews[7] = (TextView) view.findViewById(R.id.tv_day8);
        this.dayViews[8] = (TextView) view.findViewById(R.id.tv_day9);
        this.dayViews[9] = (TextView) view.findViewById(R.id.tv_day10);
        this.dayViews[10] = (TextView) view.findViewById(R.id.tv_day11);
        this.dayViews[11] = (TextView) view.findViewById(R.id.tv_day12);
        this.dayViews[12] = (TextView) view.findViewById(R.id.tv_day13);
        this.dayViews[13] = (TextView) view.findViewById(R.id.tv_day14);
        this.dayViews[14] = (TextView) view.findViewById(R.id.tv_day15);
        this.dayViews[15] = (TextView) view.findViewById(R.id.tv_day16);
        this.dayViews[16] = (TextView) view.findViewById(R.id.tv_day17);
        this.dayViews[17] = (TextView) view.findViewById(R.id.tv_day18);
        this.dayViews[18] = (TextView) view.findViewById(R.id.tv_day19);
        this.dayViews[19] = (TextView) view.findViewById(R.id.tv_day20);
        this.dayViews[20] = (TextView) view.findViewById(R.id.tv_day21);
        this.dayViews[21] = (TextView) view.findViewById(R.id.tv_day22);
        this.dayViews[22] = (TextView) view.findViewById(R.id.tv_day23);
        this.dayViews[23] = (TextView) view.findViewById(R.id.tv_day24);
        this.dayViews[24] = (TextView) view.findViewById(R.id.tv_day25);
        this.dayViews[25] = (TextView) view.findViewById(R.id.tv_day26);
        this.dayViews[26] = (TextView) view.findViewById(R.id.tv_day27);
        this.dayViews[27] = (TextView) view.findViewById(R.id.tv_day28);
        this.dayViews[28] = (TextView) view.findViewById(R.id.tv_day29);
        this.dayViews[29] = (TextView) view.findViewById(R.id.tv_day30);
        this.dayViews[30] = (TextView) view.findViewById(R.id.tv_day31);
        this.dayViews[31] = (TextView) view.findViewById(R.id.tv_day32);
        this.dayViews[32] = (TextView) view.findViewById(R.id.tv_day33);
        this.dayViews[33] = (TextView) view.findViewById(R.id.tv_day34);
        this.dayViews[34] = (TextView) view.findViewById(R.id.tv_day35);
        this.dayViews[35] = (TextView) view.findViewById(R.id.tv_day36);
        this.dayViews[36] = (TextView) view.findViewById(R.id.tv_day37);
        this.dayViews[37] = (TextView) view.findViewById(R.id.tv_day38);
        this.dayViews[38] = (TextView) view.findViewById(R.id.tv_day39);
        this.dayViews[39] = (TextView) view.findViewById(R.id.tv_day40);
        this.dayViews[40] = (TextView) view.findViewById(R.id.tv_day41);
        this.dayViews[41] = (TextView) view.findViewById(R.id.tv_day42);

        // Starts on the current month; this must stay after every view lookup above, since
        // showMonth renders into them.
        showMonth(Calendar.getInstance());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_pre_month:
                showPreviousMonth();
                break;
            case R.id.btn_next_month:
                showNextMonth();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the passed Calendar itself as currentDate; both callers pass a fresh instance, so no
     * other code shares it.
     */
    private void showMonth(Calendar calendar) {
        currentDate = calendar;

        // Works on a copy so that moving to day 1 below leaves currentDate on its original day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        final int currentMonth = cal.get(Calendar.MONTH);
        monthText.setText(String.format("%d月", currentMonth + 1));
        yearText.setText(cal.get(Calendar.YEAR) + "");
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // The grid starts on the Sunday on or before the first day of the month
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        firstDay = Calendar.getInstance();
        firstDay.setTime(cal.getTime());
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), e.g. a month starting on a Wednesday
        // (4) moves back 1 - 4 = -3 days to the Sunday before; a month starting on a Sunday needs
        // no shift.
        if (dayOfWeek > Calendar.SUNDAY) {
            firstDay.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - dayOfWeek);
        }
        lastDay = Calendar.getInstance();
        lastDay.setTime(firstDay.getTime());
        // 41 days after the first cell is the 42nd cell, so the range covers the whole grid
        // including cells from the neighbouring months.
        lastDay.add(Calendar.DAY_OF_MONTH, 41);

        Calendar cur = Calendar.getInstance();
        cur.setTime(firstDay.getTime());
        for (int i = 0 ; i < dayViews.length ; ++i) {
            // Index 35 is the first cell of the sixth row; if that Sunday already falls in the
            // next month, the whole row is next-month days and is hidden. E.g. a 31-day month
            // starting on a Saturday puts the 1st at index 6 and the 30th at index 35, so the row
            // stays visible.
            if (i == 35) {
                final int month = cur.get(Calendar.MONTH);
                dayRow6.setVisibility(month == currentMonth ? View.VISIBLE : View.GONE);
            }
            // All 42 cells are rendered even when the sixth row is hidden, so every tag holds a
            // valid time for markSignRecords.
            renderDay(i, cur);
            cur.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Requested only after firstDay and lastDay hold the new range, since the request reads
        // both and the response is matched against firstDay.
        loadSignRecords();
    }

    /**
     * Resets one cell to its plain state: today gets the today background and text colour, days
     * outside currentDate's month get the week text colour, the rest get the normal day colour.
     * The tag set here is what markSignRecords later matches records against; an out-of-range
     * index is ignored.
     */
    private void renderDay(int index, Calendar calendar) {
        if (index >= 0 && index < dayViews.length) {
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            final TextView dayView = dayViews[index];
            dayView.setTag(calendar.getTimeInMillis());
            dayView.setText(dayOfMonth + "");
            if (DateUtils.isSameDay(calendar.getTimeInMillis(), System.currentTimeMillis())) {
                dayView.setBackgroundResource(R.drawable.calendar_today_bg);
                dayView.setTextColor(getResources().getColor(R.color.calendar_today_text_color));
            } else {
                dayView.setBackgroundResource(0);
                dayView.setTextColor(calendar.get(Calendar.MONTH) != currentDate.get(Calendar.MONTH) ?
                        getResources().getColor(R.color.calendar_week_text_color) :
                            getResources().getColor(R.color.calendar_day_text_color));
            }
        }
    }

    /**
     * Leaves the cells as renderDay drew them when there is no data. For each tagged cell it first
     * resets the background, then takes the first record whose signDay is the same day, so with
     * duplicate days the earliest in the list wins; a null status or one other than 0, 1 or 2
     * keeps the reset background. Each cell scans the whole list, so cost grows as 42 times the
     * list size.
     */
    private void markSignRecords(List<SignRecord> data) {
        if (data == null || data.size() == 0) {
            return;
        }

        for (TextView dayView : dayViews) {
            Long time = (Long) dayView.getTag();
            if (time != null) {
                boolean today = DateUtils.isSameDay(time, System.currentTimeMillis());
                // 设置背景
                dayView.setBackgroundResource(today ? R.drawable.calendar_today_bg : 0);
                // 查找数据
                SignRecord dataItem = null;
                for (SignRecord item : data) {
                    if (item.signDay != null && DateUtils.isSameDay(time, item.signDay)) {
                        dataItem = item;
                        break;
                    }
                }
                if (dataItem != null && dataItem.status != null) {
                    switch (dataItem.status) {
                        case 0: // 未打卡
                            // Each status has a plain and a today variant, so the today highlight
                            // stays visible under the sign mark.
                            dayView.setBackgroundResource(today ? R.drawable.calendar_unsign_today_bg : R.drawable.calendar_unsign_bg);
                            break;
                        case 1: // 早
                            dayView.setBackgroundResource(today ? R.drawable.calendar_early_today_bg : R.drawable.calendar_early_bg);
                            break;
                        case 2: // 晚
                            dayView.setBackgroundResource(today ? R.drawable.calendar_late_today_bg : R.drawable.calendar_late_bg);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Calendar.add keeps the day valid by clamping, e.g. March 31 minus one month becomes the last
     * day of February; only the month and year are used afterwards, so the clamped day does not
     * change the grid.
     */
    private void showPreviousMonth() {
        Calendar date = Calendar.getInstance();
        date.setTime(currentDate.getTime());
        date.add(Calendar.MONTH, -1);
        showMonth(date);
    }

    private void showNextMonth() {
        Calendar date = Calendar.getInstance();
        date.setTime(currentDate.getTime());
        date.add(Calendar.MONTH, 1);
        showMonth(date);
    }

    private void loadSignRecords() {
        // Remembers which grid this request was made for; showMonth replaces firstDay with a new
        // object, so an identity check is enough to spot a reply for a month the user has already
        // left.
        final Calendar requestFirstDay = this.firstDay;
        EarlySignApi.getSignRecord(this.firstDay.getTimeInMillis(), this.lastDay.getTimeInMillis(), new Callback<SignRecordDataResponse>() {
            @Override
            public void onSuccess(SignRecordDataResponse data) {
                // isAdded keeps the callback from touching views after the dialog has been
                // detached, and the firstDay check discards replies for a grid that is no longer
                // shown.
                if (CalendarDialog.this.isAdded() && requestFirstDay == CalendarDialog.this.firstDay
                        && data != null && data.userSignRecord != null && data.userSignRecord.size() > 0) {
                    markSignRecords(data.userSignRecord);
                }
            }

            @Override
            public void onError(int code, String reason) {
                // The error reason is only shown while the dialog is attached, because getContext
                // needs a host.
                if (CalendarDialog.this.isAdded()) {
                    ToastUtils.showText(CalendarDialog.this.getContext(), reason);
                }
            }
        });
    }
}
