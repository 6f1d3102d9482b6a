/*
 * Drives the register screen through a school search with Robolectric. It opens the selector via
 * RegisterFlow and waits for the area file in the temp folder. It then narrows the school list by
 * province, city, district and a typed keyword until one school is left. That school goes back to
 * the register activity as the serializable "selectedSchool" result extra, handed over with
 * receiveResult. The grade dialog is then confirmed and submit logs the user in. Results arrive
 * asynchronously, so every step waits with waitFor on a list count or on login state before the
 * next one.
 */
package com.belnevik.danjuan.ui.school;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.model.entity.SchoolModel;
import com.belnevik.danjuan.ui.login.RegisterActivity;
import com.belnevik.danjuan.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * On the register screen a new user picks the school by area and name.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolSelectTest {

    @Test
    public void registerWithASchoolFoundByAreaAndName() throws Exception {
        RegisterActivity register = RegisterFlow.openRegister("school-select");
        SchoolSelectorActivity selector = RegisterFlow.openSelector(register);
        AdapterView<?> schools = selector.findViewById(R.id.refresh_content_view);
        // The unfiltered list holds six schools; the province, city, district and keyword steps
        // below expect it to fall to 4, 3, 2 and 1.
        assertEquals(6, schools.getCount());

        // The areas are kept in the app's temp folder for the next screens.
        File areas = new File(FileUtils.getTempDirectory(selector), "area.json");
        // The file is written in the background, so the test waits first for it to exist and then
        // for it to contain the district it will tap later; a read before that sees no file or
        // only part of it.
        waitFor(areas::exists);
        waitFor(() -> new String(readAll(areas), StandardCharsets.UTF_8).contains("天河区"));

        selector.findViewById(R.id.area_layout).performClick();
        RegisterFlow.tapItem(selector.findViewById(R.id.lv_province), "广东省");
        waitFor(() -> schools.getCount() == 4);
        RegisterFlow.tapItem(selector.findViewById(R.id.lv_city), "广州市");
        // Each tap sends its own search and a later answer replaces the list, so the city's comes first.
        waitFor(() -> schools.getCount() == 3);
        RegisterFlow.tapItem(selector.findViewById(R.id.lv_area), "天河区");
        waitFor(() -> schools.getCount() == 2);
        assertEquals("广东省，广州市，天河区", ((TextView) selector.findViewById(R.id.tv_area)).getText().toString());

        EditText search = selector.findViewById(R.id.edt_search_input);
        search.setText("实验");
        // Calling onEditorAction with IME_ACTION_SEARCH starts the keyword search the way the
        // keyboard's search key would, with no soft keyboard involved.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> schools.getCount() == 1);
        // Row 0 is the only school left after the keyword filter; clicking it finishes the
        // selector with RESULT_OK and the picked school in the result intent.
        schools.performItemClick(null, 0, 0);
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        SchoolModel picked = (SchoolModel) shadowOf(selector).getResultIntent().getSerializableExtra("selectedSchool");
        assertEquals("天河实验中学", picked.schoolName);

        // The grade wheel (for the chosen school) starts at 1年级, kept as the enrolment year.
        shadowOf(register).receiveResult(new Intent(register, SchoolSelectorActivity.class), Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        register.findViewById(R.id.tv_grade).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        register.findViewById(R.id.btn_submit).performClick();
        // Submitting registers asynchronously; the logged-in state is the sign that it finished.
        waitFor(AccountFacade::isLoggedIn);
        assertEquals("天河实验中学", ((TextView) register.findViewById(R.id.tv_school)).getText().toString());
        // The saved user carries the picked school's id, 1002, in schoolId.
        assertEquals(Long.valueOf(1002), AccountFacade.getUser().schoolId);
        assertEquals("1年级", UserRequests.formatGradeClass(AccountFacade.getUser()));
    }

    /**
     * Returns an empty array when the read fails, so the waitFor lambda above keeps polling
     * instead of throwing while the file is still missing or being written.
     */
    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }
}
