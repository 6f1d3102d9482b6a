/*
 * Opens InformActivity through its IntentBuilder twice. The first run files a user report against
 * the test server; the second points the host at a dead address to get the fallback reasons. The
 * reason rows are SettingCell children of reason_layout and are added after the activity starts,
 * so each check first waits for at least one child. A submit needs a checked row: the first submit
 * only shows a toast, and the second finishes the activity.
 */
package com.belnevik.danjuan.ui.mine;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.model.enumtype.ReportType;
import com.belnevik.danjuan.ui.inform.InformActivity;
import com.belnevik.danjuan.ui.widget.SettingCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Reporting a user offers the server's reasons, needs one picked, and ends with the
 * app's "report sent" notice; without the server the built-in reasons are offered.
 */
@RunWith(RobolectricTestRunner.class)
public class InformTest {

    /**
     * Builds the launch intent from the report type and target id, then runs the activity through
     * setup().
     */
    private static InformActivity open(ReportType type, long targetId) {
        return Robolectric.buildActivity(InformActivity.class, new InformActivity.IntentBuilder(
                RuntimeEnvironment.getApplication()).setReportType(type).setTargetId(targetId).build()).setup().get();
    }

    @Test
    public void reportAUser() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("reporter", "小举");

        InformActivity inform = open(ReportType.USER, 3L);
        LinearLayout reasons = (LinearLayout) inform.findViewById(R.id.reason_layout);
        waitFor(() -> reasons.getChildCount() > 0);
        // The seed's user-report reasons.
        assertEquals(4, reasons.getChildCount());
        assertEquals("冒充他人", ((SettingCell) reasons.getChildAt(0)).getTitle().toString());

        // No reason is checked yet, so the submit must toast and leave the activity open.
        inform.findViewById(R.id.btn_inform_submit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        assertFalse(inform.isFinishing());

        // Clicking the cell's checkbox is what marks the row as checked; index 2 is the third
        // reason.
        reasons.getChildAt(2).findViewById(R.id.chk_setting_checkbox).performClick();
        assertTrue(((SettingCell) reasons.getChildAt(2)).isChecked());
        inform.findViewById(R.id.btn_inform_submit).performClick();
        waitFor(inform::isFinishing);
        waitFor(() -> "举报成功，我们会尽快核实并处理".equals(ShadowToast.getTextOfLatestToast()));

        // No server: the five built-in reasons.
        System.setProperty("danjuan.host", "127.0.0.1:1");
        LinearLayout fallback = (LinearLayout) open(ReportType.STORY, 301L).findViewById(R.id.reason_layout);
        waitFor(() -> fallback.getChildCount() > 0);
        assertEquals(5, fallback.getChildCount());
        assertEquals("政治敏感", ((SettingCell) fallback.getChildAt(2)).getTitle().toString());
    }
}
