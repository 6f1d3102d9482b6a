package com.belnevik.danjuan.ui.mine;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.user.UserUpdateRequest;
import com.belnevik.danjuan.ui.capture.VideoCaptureActivity;
import com.belnevik.danjuan.widget.MultiViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Campus verification needs a school; by a student-card video, the form wants the real name and the
 * video first; the recorded video is exported, uploaded and sent, and the request then waits
 * for review, also when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belnevik.danjuan.ui.capture.qp")
public class UserAuthTest {

    @Test
    public void studentCardVideoIsSentAndWaitsForReview() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("auth-user", "小证");
        // Without a school the screen closes with a hint.
        assertTrue(Robolectric.buildActivity(UserAuthActivity.class).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先填写学校后再认证", ShadowToast.getTextOfLatestToast());
        UserUpdateRequest update = new UserUpdateRequest();
        update.schoolId = 1001L;
        update.grade = "2025";
        update.uclass = "3";
        AppTestSupport.updateUser(update);

        UserAuthActivity auth = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        MultiViewSwitcher states = auth.findViewById(R.id.content_switcher);
        waitFor(() -> states.getDisplayedChild() == 0);

        // By classmates: the seed class has the two verified ones the form asks for (小明, 小刚: one letter).
        auth.findViewById(R.id.btn_auth_classmate).performClick();
        ExpandableListView classmates = Robolectric.buildActivity(UserAuthClassmateActivity.class,
                shadowOf(auth).getNextStartedActivity()).setup().get().findViewById(R.id.lv_classmate);
        waitFor(() -> classmates.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(2, classmates.getExpandableListAdapter().getChildrenCount(0));

        auth.findViewById(R.id.btn_auth_student_card).performClick();
        Intent cardIntent = shadowOf(auth).getNextStartedActivity();
        UserAuthStudentCardActivity card = Robolectric.buildActivity(UserAuthStudentCardActivity.class, cardIntent)
                .setup().get();
        shadowOf(card).clickMenuItem(R.id.submit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.edt_real_name)).setText("张小证");
        shadowOf(card).clickMenuItem(R.id.submit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请录制认证资料视频", ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.btn_video_record).performClick();
        Intent captureIntent = shadowOf(card).getNextStartedActivity();
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, captureIntent).setup().get();
        capture.findViewById(R.id.btn_capture).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        capture.findViewById(R.id.btn_capture).performClick();
        capture.findViewById(R.id.btn_video_ok).performClick();
        shadowOf(card).receiveResult(captureIntent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        // The export is done when the record button offers a new recording (the wait dialog is only
        // added on the next loop pass, so its absence proves nothing).
        waitFor(() -> card.findViewById(R.id.img_video_thumb).getVisibility() == View.VISIBLE
                && ((TextView) card.findViewById(R.id.tv_record_video)).getText().toString()
                .equals(card.getString(R.string.add_friend_verify_record_redo)));

        shadowOf(card).clickMenuItem(R.id.submit);
        waitFor(card::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        shadowOf(auth).receiveResult(cardIntent, Activity.RESULT_OK, shadowOf(card).getResultIntent());
        assertEquals(1, states.getDisplayedChild());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.tv_submit_time).getVisibility());

        UserAuthActivity again = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        MultiViewSwitcher againStates = again.findViewById(R.id.content_switcher);
        waitFor(() -> againStates.getDisplayedChild() == 1);
    }
}
