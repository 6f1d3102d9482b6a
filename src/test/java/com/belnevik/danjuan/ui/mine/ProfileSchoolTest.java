/*
 * Opens MineProfileSchoolActivity from the profile cell and hands it a school as if the selector
 * had returned one. Grade and class are then filled through two different dialogs before saving.
 * The grade comes from an AlertDialog accepted at its default, and the class from a DialogFragment
 * that offers a grid and a text field. Saving through the finish menu is refused until all three
 * are set. On success the account's user carries the school id, the class number and a four-digit
 * grade.
 */
package com.belnevik.danjuan.ui.mine;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.model.entity.SchoolModel;
import com.belnevik.danjuan.ui.school.SchoolSelectorActivity;
import com.belnevik.danjuan.ui.widget.SettingCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the profile, pick a school, a grade and a class and save them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSchoolTest {

    @Test
    public void setSchoolGradeAndClass() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("school-user", "小校");
        MineProfileActivity profile = Robolectric.buildActivity(MineProfileActivity.class).setup().get();
        profile.findViewById(R.id.sc_mine_school_grade_class).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        MineProfileSchoolActivity school = Robolectric.buildActivity(MineProfileSchoolActivity.class, intent).setup().get();

        school.findViewById(R.id.sc_mine_school).performClick();
        Intent select = shadowOf(school).getNextStartedActivity();
        assertEquals(SchoolSelectorActivity.class.getName(), select.getComponent().getClassName());
        // The selector never runs: a SchoolModel with id 1001 is built here and returned under the
        // selectedSchool extra.
        SchoolModel picked = new SchoolModel();
        picked.id = 1001L;
        picked.schoolName = "广州市第一中学";
        picked.schoolType = 3;
        shadowOf(school).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("selectedSchool", picked));

        // Saving without grade and class is refused.
        shadowOf(school).clickMenuItem(R.id.finish);
        // Only the school is set at this point, so the refusal toast is awaited.
        waitFor(() -> "请补全学校信息".equals(ShadowToast.getTextOfLatestToast()));

        // The grade dialog is accepted without moving its picker, and the first grade becomes the
        // subtitle.
        school.findViewById(R.id.sc_mine_grade).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1年级".equals(String.valueOf(((SettingCell) school.findViewById(R.id.sc_mine_grade)).getSubtitle())));

        school.findViewById(R.id.sc_mine_class).performClick();
        waitFor(() -> school.getSupportFragmentManager().findFragmentByTag("customClassDialog") != null);
        View classes = ((DialogFragment) school.getSupportFragmentManager().findFragmentByTag("customClassDialog")).getView();
        GridView grid = (GridView) classes.findViewById(R.id.gridview);
        SettingCell classCell = (SettingCell) school.findViewById(R.id.sc_mine_class);
        // A class typed and then wiped out is not what confirm takes.
        EditText input = (EditText) classes.findViewById(R.id.et_input);
        input.setText("12");
        input.setText("");
        classes.findViewById(R.id.tv_confirm).performClick();
        // Idling lets any posted update land before the subtitle is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("12班", String.valueOf(classCell.getSubtitle()));
        // Grid position 2 is the third class; after confirm it shows as class 3 and is saved as
        // the string 3.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
        classes.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "3班".equals(String.valueOf(classCell.getSubtitle())));

        shadowOf(school).clickMenuItem(R.id.finish);
        waitFor(school::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(school).getResultCode());
        // The id from the injected SchoolModel reaches the saved user unchanged.
        assertEquals(Long.valueOf(1001), AccountFacade.getUser().schoolId);
        assertEquals("3", AccountFacade.getUser().uclass);
        // The saved grade is four digits rather than the grade label shown in the cell, so only
        // its shape is checked.
        assertTrue(AccountFacade.getUser().grade.matches("\\d{4}"));
    }
}
