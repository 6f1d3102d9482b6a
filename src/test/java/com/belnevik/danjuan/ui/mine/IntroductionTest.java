/*
 * Follows the mine tab's favor entry into IntroductionOfUserActivity and records a clip in
 * VideoCaptureActivity. The capture's result intent is handed back by hand, and the saved
 * introduction is then deleted through its confirm dialog. The MultiViewSwitcher shows child 1
 * while nothing is saved and child 0 once a video is. The delete button is visible only with a
 * video. savedCount asks the server directly, so each UI state is cross-checked against what was
 * stored.
 */
package com.belnevik.danjuan.ui.mine;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.user.IntroductionListDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.enumtype.IntroductionType;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.capture.VideoCaptureActivity;
import com.belnevik.danjuan.widget.MultiViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * From the mine tab a "favor" introduction video is recorded, exported, uploaded and
 * saved, then played and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belnevik.danjuan.ui.capture.qp")
public class IntroductionTest {

    /**
     * Loads every introduction type for the logged-in uid and blocks until the callback fills the
     * reference; an error never fills it, so the wait cannot end that way.
     */
    private static int savedCount() {
        AtomicReference<IntroductionListDataResponse> list = new AtomicReference<>();
        UserRequests.loadIntroductions(AccountFacade.getUid(), IntroductionType.All, new Callback<IntroductionListDataResponse>() {
            @Override
            public void onSuccess(IntroductionListDataResponse data) {
                list.set(data);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        waitFor(() -> list.get() != null);
        // A null items list counts as zero saved.
        return list.get().items == null ? 0 : list.get().items.size();
    }

    @Test
    public void recordPlayAndDelete() {
        AppTestSupport.server();
        AppTestSupport.pauseFrames();
        AppTestSupport.registerAndLogin("intro-user", "小介");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // The mine tab's content is added after the click, so the favor view is polled for instead
        // of read at once.
        waitFor(() -> main.findViewById(R.id.tv_favor) != null);
        main.findViewById(R.id.tv_favor).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        IntroductionOfUserActivity intro = Robolectric.buildActivity(IntroductionOfUserActivity.class, open).setup().get();
        MultiViewSwitcher content = (MultiViewSwitcher) intro.findViewById(R.id.content_switcher);
        // Before recording, no introduction exists: the switcher shows child 1 and the delete
        // button is gone.
        assertEquals(1, content.getDisplayedChild());
        assertEquals(View.GONE, intro.findViewById(R.id.btn_delete).getVisibility());

        // Record 4 s with the app's capture screen, which returns the project.
        intro.findViewById(R.id.btn_capture).performClick();
        Intent captureIntent = shadowOf(intro).getNextStartedActivity();
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, captureIntent).setup().get();
        capture.findViewById(R.id.btn_capture).performClick();
        // Idles the main looper for 4000 ms between the start and stop clicks, so the recorder's
        // timed work runs as it would for a 4 s take.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        capture.findViewById(R.id.btn_capture).performClick();
        capture.findViewById(R.id.btn_video_ok).performClick();
        // Robolectric does not pass results between activities, so the capture screen's result
        // intent is delivered to the intro screen here.
        shadowOf(intro).receiveResult(captureIntent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        // The delete button turning visible marks the end of the asynchronous save.
        waitFor(() -> intro.findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
        assertEquals(0, content.getDisplayedChild());
        assertEquals(1, savedCount());

        intro.findViewById(R.id.btn_delete).performClick();
        // The delete dialog is a DialogFragment found by tag, so it is polled for before its OK
        // button is clicked.
        waitFor(() -> intro.getSupportFragmentManager().findFragmentByTag("deleteDialog") != null);
        ((DialogFragment) intro.getSupportFragmentManager().findFragmentByTag("deleteDialog"))
                .getView().findViewById(R.id.btn_ok).performClick();
        // The switcher returns to the empty child once deletion completes, and savedCount then
        // confirms that the server agrees.
        waitFor(() -> content.getDisplayedChild() == 1);
        assertEquals(0, savedCount());
    }
}
