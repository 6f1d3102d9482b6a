/*
 * Edits the profile through MineProfileActivity: the nickname in an input DialogFragment, the sex
 * in a list dialog and the birthday in an AlertDialog. The avatar goes through a picker result
 * followed by a uCrop result. Dialog fragments are found by tag and polled for. Each change is
 * confirmed by awaiting its toast before AccountFacade's user or the cell subtitle is checked. The
 * picker and crop results are injected with receiveResult, so neither screen runs.
 */
package com.belnevik.danjuan.ui.mine;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.ui.image.MediaInfo;
import com.belnevik.danjuan.ui.widget.SettingCell;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ImageUtils;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * The profile changes the nickname (checked before sending), the sex and birthday
 * (once each) and the avatar (picked, cropped with uCrop, uploaded).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Waits for the fragment with the given tag and returns its content view; the nickname dialog
     * is registered under an empty tag.
     */
    private static View dialogView(MineProfileActivity profile, String tag) {
        waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Returns the cell subtitle as a String and keeps null as null, so an empty cell fails the
     * equality check instead of throwing.
     */
    private static String subtitle(MineProfileActivity profile, int cellId) {
        CharSequence text = ((SettingCell) profile.findViewById(cellId)).getSubtitle();
        return text == null ? null : text.toString();
    }

    private static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editNicknameSexAndAvatar() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("profile-user", "小资");
        MineProfileActivity profile = Robolectric.buildActivity(MineProfileActivity.class).setup().get();
        assertEquals("小资", subtitle(profile, R.id.sc_nickname));

        profile.findViewById(R.id.sc_nickname).performClick();
        View input = dialogView(profile, "");
        ((EditText) input.findViewById(R.id.edt_input)).setText("");
        input.findViewById(R.id.btn_ok).performClick();
        awaitToast("昵称不能为空");
        ((EditText) input.findViewById(R.id.edt_input)).setText("小资2");
        input.findViewById(R.id.btn_ok).performClick();
        // A digit in the name is refused; the dialog is then opened again and its view fetched
        // anew.
        awaitToast("昵称只接受中英文和空格，请重新输入!");
        profile.findViewById(R.id.sc_nickname).performClick();
        input = dialogView(profile, "");
        ((EditText) input.findViewById(R.id.edt_input)).setText("小资料");
        input.findViewById(R.id.btn_ok).performClick();
        awaitToast("昵称修改成功");
        assertEquals("小资料", AccountFacade.getUser().nickname);
        assertEquals("小资料", subtitle(profile, R.id.sc_nickname));

        profile.findViewById(R.id.sc_sex).performClick();
        ListView sexes = (ListView) dialogView(profile, "sexDialog").findViewById(R.id.lv_action_list);
        // Position 0 of the action list is stored as sex 1 and shown under its label.
        sexes.performItemClick(null, 0, 0);
        awaitToast("修改成功");
        assertEquals(Integer.valueOf(1), AccountFacade.getUser().sex);
        assertEquals("男", subtitle(profile, R.id.sc_sex));
        // The sex cell becomes disabled once set, so the sex can be changed only once.
        waitFor(() -> !profile.findViewById(R.id.sc_sex).isEnabled());

        // Birthday: the date wheel starts at 2000-01-01.
        profile.findViewById(R.id.sc_date_of_birth).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("修改成功");
        waitFor(() -> AccountFacade.getUser().birthday != null);
        // Accepting the wheel at its starting date stores a birthday in the year 2000.
        assertEquals(2000, DateUtils.getYear(AccountFacade.getUser().birthday));

        // Avatar: the picker returns a photo, uCrop returns the crop, which is uploaded.
        profile.findViewById(R.id.sc_avatar).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        // A blank 300x300 bitmap in the cache dir serves as the picked photo, and MediaInfo points
        // at its path.
        File photo = new File(profile.getCacheDir(), "avatar_source.png");
        ImageUtils.saveBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), photo);
        ArrayList<MediaInfo> picked = new ArrayList<>();
        picked.add(new MediaInfo(1, 1, "avatar_source.png", photo.getPath(), 0));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_list", picked));
        // Receiving the pick result makes the profile start uCrop, whose intent names the output
        // URI.
        Intent crop = shadowOf(profile).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // uCrop does not run, so the test writes the cropped file at that URI's path itself and
        // returns the same URI.
        ImageUtils.saveBitmap(Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888), new File(output.getPath()));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        awaitToast("头像修改成功");
        // The avatar field is set once the upload completes; only its presence is checked, not its
        // value.
        assertNotNull(AccountFacade.getUser().avatar);
    }
}
