/*
 * Drives the early-sign screen through the first signer's cover hold. Signing brings up the
 * hold-cover offer, and accepting it runs the image picker and then a UCrop crop. The cover text
 * screen then submits the photo with a line of text. No real picker or cropper runs: each started
 * activity is answered by hand through Robolectric's shadow, passing back the extras the sign
 * screen reads. The test checks the live screen, then the server's sign detail. A fresh open then
 * confirms that the cover and the holder's name link to the story and the profile.
 */
package com.belnevik.danjuan.ui.early_sign;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.early_sign.SignDetailDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.sign.EarlySignApi;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.image.ImagePickerActivity;
import com.belnevik.danjuan.ui.image.MediaInfo;
import com.belnevik.danjuan.ui.story.StoryDetailActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The first to sign holds the day's cover with a cropped photo and a line of text.
 */
@RunWith(RobolectricTestRunner.class)
public class SignHoldCoverTest {

    /**
     * Reads a view's current text as a plain String for assertions; the cast throws
     * ClassCastException if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstSignerHoldsTheCover() throws Exception {
        // The flow is started before the account registers, so this new user is the day's first
        // signer and is offered the cover.
        EarlySignFlow.start(0, 6, 0);
        AppTestSupport.registerAndLogin("cover-holder", "封面");
        long me = AccountFacade.getUser().id;
        EarlySignActivity sign = EarlySignFlow.open();
        sign.findViewById(R.id.btn_sign).performClick();
        // The offer is found by its fragment tag, so the wait ends only once the fragment manager
        // has committed the dialog after the sign answer.
        waitFor(() -> sign.getSupportFragmentManager().findFragmentByTag("holdCoverDlg") != null);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.btn_hold_cover).getVisibility());
        DialogFragment offer = (DialogFragment) sign.getSupportFragmentManager().findFragmentByTag("holdCoverDlg");
        offer.getView().findViewById(R.id.btn_ok).performClick();
        // peek leaves the request queued, so the get on the next line still returns this picker
        // request.
        waitFor(() -> shadowOf(sign).peekNextStartedActivityForResult() != null);

        // A photo from the picker, then its 650:374 crop.
        ShadowActivity.IntentForResult pick = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The photo is written at 650 by 374, the ratio the crop asks for.
        File photo = new File(sign.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(650, 374, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<MediaInfo> picked = new ArrayList<>();
        // The MediaInfo carries the file's real path, which is how the sign screen finds the photo
        // it sends on to the crop.
        picked.add(new MediaInfo(1, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "photo.jpg", photo.getPath(), 0));
        shadowOf(sign).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_list", picked));
        // The picker result makes the screen start UCrop right away, so the next request for a
        // result is the crop.
        ShadowActivity.IntentForResult crop = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No cropper runs, so the test moves the photo to the output URI named in the crop
        // request, where the sign screen will look for it.
        assertTrue(photo.renameTo(new File(cropped.getPath())));
        // Answering with that same URI reports a successful crop; the sign screen then starts the
        // hold screen with a plain startActivity.
        shadowOf(sign).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        SignHoldCoverActivity hold = Robolectric.buildActivity(SignHoldCoverActivity.class,
                shadowOf(sign).getNextStartedActivity()).setup().get();
        EditText input = hold.findViewById(R.id.edt_input);
        input.setText("早起");
        hold.findViewById(R.id.btn_submit).performClick();
        // "早起" is 2 characters, under the 5 the toast asks for, so this submit is refused and the
        // screen stays open.
        waitFor(() -> "最少输入5个字".equals(ShadowToast.getTextOfLatestToast()));
        // This line is 8 characters, so it passes the length check, and the submit ends with the
        // hold screen finishing.
        input.setText("今天我第一个起床");
        hold.findViewById(R.id.btn_submit).performClick();
        waitFor(hold::isFinishing);

        // The screen shows the new holder at once; the server keeps the uploaded photo as the cover.
        waitFor(() -> "封面".equals(text(sign, R.id.tv_cover_name)));
        assertEquals("今天我第一个起床", text(sign, R.id.tv_cover_signature));
        assertEquals(View.GONE, sign.findViewById(R.id.btn_hold_cover).getVisibility());
        // Asks the server for the sign detail, so the assertions below check stored state rather
        // than the screen.
        SignDetailDataResponse detail = EarlySignFlow.await(EarlySignApi::getSignDetail);
        assertEquals(Long.valueOf(me), detail.coverImage.holdCoverUser.id);
        // The cover URL must contain the path fragment uploaded images get, showing the photo
        // itself was stored.
        assertTrue(detail.coverImage.image.contains("/bs2dl/dankeimage/"));

        // Opened again: the cover opens its story, the holder's name opens the holder's page.
        EarlySignActivity again = EarlySignFlow.open();
        waitFor(() -> "封面".equals(text(again, R.id.tv_cover_name)));
        again.findViewById(R.id.img_cover).performClick();
        Intent story = shadowOf(again).getNextStartedActivity();
        assertEquals(StoryDetailActivity.class.getName(), story.getComponent().getClassName());
        // The story extra must equal the storyId the server returned for the cover.
        assertEquals(detail.coverImage.storyId, story.getExtras().get("storyId"));
        again.findViewById(R.id.tv_cover_name).performClick();
        Intent person = shadowOf(again).getNextStartedActivity();
        assertEquals(PersonDetailActivity.class.getName(), person.getComponent().getClassName());
        // The profile opened is the holder's, the user registered above.
        assertEquals(Long.valueOf(me), person.getExtras().get("userId"));
    }
}
