/*
 * Checks that the sign calendar colours each day by its result: early, late or missed. The server
 * clock is moved with EarlySignFlow. The user registers two days back and does not sign, signs
 * late yesterday and signs early today. The calendar dialog is then opened. mark looks through the
 * dialog's day cells for a given day and returns the drawable resource behind it, so that each
 * day's mark can be compared with the expected background.
 */
package com.belnevik.danjuan.ui.early_sign;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.sign.EarlySignApi;
import com.belnevik.danjuan.ui.dialog.CalendarDialog;
import com.belnevik.danjuan.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sign calendar marks early, late and missed days.
 */
@RunWith(RobolectricTestRunner.class)
public class EarlySignCalendarTest {

    /** The background drawable of the day daysAgo days back, or 0 while it is not in the grid. */
    private static int mark(CalendarDialog calendar, int daysAgo) {
        // 24L keeps the product in long. In int, 25 days gives 2,160,000,000 milliseconds, which
        // overflows past 2,147,483,647.
        long day = System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000;
        // The grid has 42 cells, six rows of seven, whose ids are tv_day1 to tv_day42 and are
        // found by name at run time.
        for (int n = 1; n <= 42; n++) {
            int id = calendar.getResources().getIdentifier("tv_day" + n, "id", calendar.getContext().getPackageName());
            TextView cell = calendar.getView().findViewById(id);
            // Cells without a tag are skipped. The others carry their day in millis, and isSameDay
            // compares them with the wanted day.
            if (cell.getTag() != null && DateUtils.isSameDay((Long) cell.getTag(), day)) {
                // -1 separates a day shown with no background from a day missing from the grid,
                // which gives 0.
                return cell.getBackground() == null ? -1 : shadowOf(cell.getBackground()).getCreatedFromResId();
            }
        }
        return 0;
    }

    @Test
    public void calendarMarksEarlyLateAndMissedDays() {
        // Registered two days ago without signing, late yesterday, early today.
        EarlySignFlow.start(2, 10, 0);
        AppTestSupport.registerAndLogin("calendar", "日历");
        // Yesterday at 09:00 is after the late cut-off, so this sign counts as late.
        EarlySignFlow.clock(1, 9, 0);
        EarlySignFlow.await(EarlySignApi::getEarlySign);
        // Today at 07:00, so the click below is an early sign.
        EarlySignFlow.clock(0, 7, 0);
        EarlySignActivity sign = EarlySignFlow.open();
        sign.findViewById(R.id.btn_sign).performClick();
        waitFor(() -> "早起1天".equals(((TextView) sign.findViewById(R.id.tv_sign_status_1)).getText().toString()));
        assertEquals("迟到1天", ((TextView) sign.findViewById(R.id.tv_sign_status_2)).getText().toString());
        // The day of registration has no sign, which makes it the one missed day.
        assertEquals("未签1天", ((TextView) sign.findViewById(R.id.tv_sign_status_3)).getText().toString());

        sign.findViewById(R.id.btn_sign_calendar).performClick();
        // The dialog is added asynchronously, so the test waits for its tag before casting.
        waitFor(() -> sign.getSupportFragmentManager().findFragmentByTag("signCalendarDlg") != null);
        CalendarDialog calendar = (CalendarDialog) sign.getSupportFragmentManager().findFragmentByTag("signCalendarDlg");
        waitFor(() -> mark(calendar, 0) == R.drawable.calendar_early_today_bg);
        // When the day two back is not in the current grid, the dialog moves one month back; the
        // waits below cover the reload.
        if (mark(calendar, 2) == 0) {
            // Early in a month the two days before are on the month before.
            calendar.getView().findViewById(R.id.btn_pre_month).performClick();
        }
        waitFor(() -> mark(calendar, 1) == R.drawable.calendar_late_bg);
        // The registration day is marked as missed.
        assertEquals(R.drawable.calendar_unsign_bg, mark(calendar, 2));
    }
}
