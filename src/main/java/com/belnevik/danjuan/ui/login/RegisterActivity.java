/*
 * Collects a new user's profile. The birthday comes from a date dialog, the school from
 * SchoolSelectorActivity (request code 1), the grade from a wheel picker that needs a school, and
 * the class from CustomClassDialog. Choosing a school clears the grade and class. submit checks
 * the nickname and invite code locally, has the server activate the code, and only then calls
 * register. register builds the request from LoginManager's login request and, on success, starts
 * MainActivity in a fresh task.
 */
package com.belnevik.danjuan.ui.login;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.login.RegisterRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.GradeLevel;
import com.belnevik.danjuan.model.entity.SchoolModel;
import com.belnevik.danjuan.model.enumtype.SchoolType;
import com.belnevik.danjuan.model.enumtype.SexType;
import com.belnevik.danjuan.ui.MainActivity;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.CustomClassDialog;
import com.belnevik.danjuan.ui.school.SchoolSelectorActivity;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.picker.WheelPicker.picker.ListWheelPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 注册: after a first social sign-in the server knows no such user; this screen sends the
 * profile with the same sign-in data, checking the invite code first.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText nicknameInput;
    private EditText inviteCodeInput;
    private RadioGroup sexGroup;
    private TextView birthdayText;
    /**
     * Null until a date is picked, then the epoch millis of local midnight on that day; null is
     * sent if none was picked.
     */
    private Long birthday;
    private TextView schoolText;
    private TextView gradeText;
    private TextView classText;
    /**
     * The enrolment year as a string, or null until picked and after a school change.
     */
    private String grade;
    private String uclass;
    /**
     * Null until the selector returns a school; pickGrade refuses to run without one.
     */
    private SchoolModel school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        nicknameInput = (EditText) findViewById(R.id.edt_nickname);
        inviteCodeInput = (EditText) findViewById(R.id.edt_invite_code);
        sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        birthdayText.setOnClickListener(this);
        schoolText = (TextView) findViewById(R.id.tv_school);
        schoolText.setOnClickListener(this);
        gradeText = (TextView) findViewById(R.id.tv_grade);
        gradeText.setOnClickListener(this);
        classText = (TextView) findViewById(R.id.tv_class);
        classText.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_birthday:
                pickBirthday();
                break;
            case R.id.tv_school:
                // A new user may add a school that is not listed yet.
                startActivityForResult(SchoolSelectorActivity.newAddableIntent(this, true), 1);
                break;
            case R.id.tv_grade:
                pickGrade();
                break;
            case R.id.tv_class:
                pickClass();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            school = (SchoolModel) data.getSerializableExtra("selectedSchool");
            // A null school clears the label, and the null is kept as well.
            schoolText.setText(school == null ? null : school.schoolName);
            // As on the profile's school screen, a new school makes the picked grade and class invalid.
            grade = uclass = null;
            gradeText.setText(null);
            classText.setText(null);
        }
    }

    private void pickBirthday() {
        Calendar calendar = Calendar.getInstance();
        // The dialog opens on today's month and day, 15 years earlier.
        calendar.add(Calendar.YEAR, -15);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() zeroes the time fields, so the stored millis is midnight rather than the
                // current time of day. The month is 0-based in both the picker and Calendar, so it
                // passes through unchanged.
                picked.clear();
                picked.set(year, month, dayOfMonth);
                setBirthday(picked.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void setBirthday(long time) {
        birthday = time;
        // Locale.CHINA gives ASCII digits, so the label reads like "2005-03-09".
        birthdayText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time));
    }

    /**
     * As MineProfileSchoolActivity: the grades of the school's type; the grade is kept as the
     * enrolment year, a new school year starting after August.
     */
    private void pickGrade() {
        // The number of grades depends on the school's type, so a school must be chosen first.
        if (school == null) {
            ToastUtils.showText(this, "请确认学校信息是否正确");
            return;
        }
        SchoolType schoolType = SchoolType.getSchoolTypeByCode(school.schoolType);
        // A PRIMARY school has 6 grades and JUNIOR has 4. Any other type, including a code
        // getSchoolTypeByCode does not match, gets 3.
        int schoolGrades = schoolType == SchoolType.PRIMARY ? 6 : schoolType == SchoolType.JUNIOR ? 4 : 3;
        ArrayList<GradeLevel> grades = new ArrayList<>();
        for (int i = 1; i <= schoolGrades; i++) {
            grades.add(new GradeLevel(i));
        }
        ListWheelPicker<GradeLevel> picker = new ListWheelPicker<GradeLevel>(this, grades);
        picker.setOnItemSelectedListener(new ListWheelPicker.OnItemSelectedListener<GradeLevel>() {
            @Override
            public void onItemSelected(int i, GradeLevel gradeLevel) {
                // Subtracts the level from the current school year. For example, a school year of
                // N with level 2 stores "N-2" as a number string.
                grade = "" + (DateUtils.getSchoolYear(System.currentTimeMillis()) - gradeLevel.level);
                gradeText.setText(gradeLevel.toString());
            }
        });
        picker.setTitleText("每年9月会自动提升您的年级");
        picker.show();
    }

    /** The class dialog of MineProfileSchoolActivity: a class number, or a short name. */
    private void pickClass() {
        CustomClassDialog dialog = new CustomClassDialog();
        // Prefills the previous class, or null the first time.
        dialog.setValue(uclass);
        dialog.setOnButtonClickListener(new BaseDialog.OnDialogClickListener() {
            @Override
            public void onButtonClick(BaseDialog dialog, int which) {
                // Only the positive button stores a value; cancelling keeps the earlier class.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    uclass = ((CustomClassDialog) dialog).getValue();
                    // The suffix is only on the label; uclass itself holds the dialog's value.
                    classText.setText(uclass + "班");
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "customClassDialog");
    }

    private void submit() {
        // Trimmed first, so a nickname of spaces only counts as empty.
        final String nickname = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showText(this, getString(R.string.register_nickname_empty));
            return;
        }
        final String activeCode = inviteCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(activeCode)) {
            ToastUtils.showText(this, getString(R.string.register_invite_code_empty));
            return;
        }
        // The code is checked on the server before registering. On failure only the server's
        // message is shown, and register is not called.
        UserRequests.activateAccount(activeCode, new Callback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse data) {
                register(nickname, activeCode);
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showText(RegisterActivity.this, message);
            }
        });
    }

    private void register(String nickname, String activeCode) {
        // Copies the sign-in data LoginManager currently holds, so it depends on LoginManager
        // still having that request.
        RegisterRequest request = new RegisterRequest(LoginManager.getInstance().getLoginRequest());
        request.nickname = nickname;
        request.activeCode = activeCode;
        request.birthday = birthday;
        // Without a school, schoolId and school keep whatever RegisterRequest sets by default.
        if (school != null) {
            request.schoolId = school.id;
            request.school = school.schoolName;
        }
        // Grade (the enrolment year) and class are optional fields: not picked, they are not sent.
        request.grade = grade;
        request.uclass = uclass;
        int checked = sexGroup.getCheckedRadioButtonId();
        // With neither button checked the id is -1, which maps to SexType.NONE.
        request.sex = checked == R.id.rb_male ? SexType.MALE : checked == R.id.rb_female ? SexType.FEMALE : SexType.NONE;
        LoginManager.getInstance().register(request, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                // Passes on the URI this screen was started with, if any.
                intent.setData(getIntent().getData());
                // NEW_TASK with CLEAR_TASK removes this screen and those under it, so Back from
                // the main screen does not return to registration.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showText(RegisterActivity.this, message);
            }
        });
    }
}
