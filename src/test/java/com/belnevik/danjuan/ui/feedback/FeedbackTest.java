/*
 * Walks the feedback flow from the settings screen. Validation comes first: the feedback type,
 * then the text. One photo is added through a hand-delivered picker result, and then the feedback
 * is sent. Success is judged by the feedback screen finishing with no failure toast, after the
 * photo upload and the send.
 */
package com.belnevik.danjuan.ui.feedback;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.image.ImagePickerActivity;
import com.belnevik.danjuan.ui.image.MediaInfo;
import com.belnevik.danjuan.ui.mine.MineSettingActivity;
import com.belnevik.danjuan.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * Feedback needs a type and a text; a picked photo is uploaded and the feedback sent with
 * the device info the notice shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void sendFeedbackWithAPhoto() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("feedbacker", "小反");
        // The application's cache dir holds the photo the picker result points to.
        Application app = RuntimeEnvironment.getApplication();
        // Settings' feedback entry starts it through FeedbackLauncher.
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        settings.findViewById(R.id.sc_feedback).performClick();
        // The settings click only starts an intent; building FeedbackActivity from it keeps any
        // extras the launcher set.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // The notice must mention system status, the device info sent along with the feedback.
        assertTrue(((TextView) feedback.findViewById(R.id.info_legal)).getText().toString().contains("系统状态"));

        // With nothing chosen the type check fails first, with a toast, before the text is looked
        // at.
        feedback.findViewById(R.id.submitSuggestion).performClick();
        waitFor(() -> "请选择反馈问题类型".equals(ShadowToast.getTextOfLatestToast()));
        feedback.findViewById(R.id.tv_feedback_type2).performClick();
        assertTrue(feedback.findViewById(R.id.tv_feedback_type2).isSelected());
        // With a type chosen, the empty text now fails, and this sets the EditText's error instead
        // of showing a toast.
        feedback.findViewById(R.id.submitSuggestion).performClick();
        EditText text = (EditText) feedback.findViewById(R.id.et_write_your_feedback);
        assertEquals("请写点儿什么吧", text.getError().toString());
        text.setText("首页加载有点慢");

        // The add tile opens the picker; it returns one photo.
        GridView photos = (GridView) feedback.findViewById(R.id.gv_photo);
        // With no photo yet, position 0 is the add tile; getView builds it outside the layout, and
        // its click starts the picker.
        photos.getAdapter().getView(0, null, photos).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "feedback.png");
        // A real file must exist at the path handed back in the picker result.
        ImageUtils.saveBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), photo);
        ArrayList<MediaInfo> picked = new ArrayList<>();
        picked.add(new MediaInfo(1, 1, "feedback.png", photo.getPath(), 0));
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_list", picked));
        // Two tiles: the picked photo plus the add tile.
        assertEquals(2, photos.getAdapter().getCount());

        feedback.findViewById(R.id.submitSuggestion).performClick();
        // The screen finishes only after the photo upload and the send have both answered.
        waitFor(feedback::isFinishing);
        // The latest toast must not be the send-failed message.
        assertFalse("发送失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
