/*
 * Lets the user view and edit their school, grade and class, and saves only the fields that
 * changed. Starting values come from AccountFacade, and the editable flags come from intent
 * extras. The school selector result, the grade picker and the class dialog each update a field,
 * set its changed flag and call refreshUi to redraw the three cells. The finish menu item then
 * does one of three things: it closes without a request, warns about a missing grade or class, or
 * sends a UserUpdateRequest. On success it stores the returned user and the chosen school and
 * closes with RESULT_OK. The grade picker uses a server time fetched at start once that time has
 * arrived.
 */
package com.belnevik.danjuan.ui.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.user.UserUpdateRequest;
import com.belnevik.danjuan.api.response.user.UserUpdateDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.GradeLevel;
import com.belnevik.danjuan.model.entity.SchoolModel;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.SchoolStatus;
import com.belnevik.danjuan.model.enumtype.SchoolType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.CustomClassDialog;
import com.belnevik.danjuan.ui.school.SchoolSelectorActivity;
import com.belnevik.danjuan.ui.widget.SettingCell;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.picker.WheelPicker.picker.ListWheelPicker;

import java.util.ArrayList;

public class MineProfileSchoolActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the school selector's result.
     */
    private static final int REQ_SELECT_SCHOOL = 100;
    private SettingCell schoolCell;
    private SettingCell gradeCell;
    private SettingCell classCell;
    private TextView tipsView;

    /**
     * Read from intent extras in onCreate, and false when absent. The NULL school status and a new
     * school selection force all three to true. onClick checks them before opening any editor.
     */
    private Boolean schoolEditable;
    private Boolean gradeEditable;
    private Boolean classEditable;

    /**
     * Each becomes true only when the user picks a value for that field; hasChanges and the update
     * request read them.
     */
    private Boolean schoolChanged;
    private Boolean gradeChanged;
    private Boolean classChanged;

    private SchoolModel selectedSchool;
    /**
     * Both start from the stored user and are cleared when another school is chosen.
     */
    private String grade;
    private String className;

    /**
     * Null until fetchServerTime answers. On error it holds the device time taken at that moment,
     * not a running clock.
     */
    private Long serverTime;

    /**
     * Any one changed flag is enough; the values themselves are never compared with the originals.
     */
    public boolean hasChanges() {
        return schoolChanged || gradeChanged || classChanged;
    }

    /**
     * Only grade and class are checked, not the school. After a new school is chosen both are
     * null, so saving is blocked until the user picks a grade and a class.
     */
    public boolean isInfoIncomplete() {
        return grade==null||grade.length()==0||className==null||className.length()==0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent=getIntent();
        // These keys must match the ones IntentBuilder writes; a missing extra reads as false.
        schoolEditable=intent.getBooleanExtra("school_editable",false);
        gradeEditable=intent.getBooleanExtra("grade_editable",false);
        classEditable=intent.getBooleanExtra("class_editable",false);

        // 校验是否有修改
        schoolChanged=false;
        gradeChanged=false;
        classChanged=false;

        // 初始化数据
        selectedSchool= AccountFacade.getSchool();
        User user= AccountFacade.getUser();
        if(user!=null) {
            grade = user.grade;
            className = user.uclass;
        }

        // 设置主页面
        setContentView(R.layout.activity_mine_profile_school);

        // 初始化控件
        initViews();

        // Started last so the request runs while the user edits; its result is read only when a
        // grade is picked.
        loadServerTime();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finish, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            case R.id.finish:
                // 若没有改变信息直接返回原页面
                if (!hasChanges()) {
                    // Nothing was edited, so no request is sent and no result data is returned.
                    setResult(RESULT_OK, null);
                    finish();
                } else if(isInfoIncomplete()) {
                    ToastUtils.showText(this,"请补全学校信息");
                } else {
                    /**
                     * 检查用户是否修改学校
                     * 若没有修改学校,则仅修改年级和班级
                     */
                    UserUpdateRequest request=new UserUpdateRequest();
                    // Only changed fields are filled, so unchanged ones stay unset in the request.
                    // After a school change the grade and class flags are also true, because the
                    // incompleteness check above forces the user to pick both.
                    if(schoolChanged&&selectedSchool!=null) {
                        request.schoolId=selectedSchool.id;
                    }
                    if(gradeChanged) {
                        request.grade=grade;
                    }
                    if(classChanged) {
                        request.uclass=className;
                    }
                    UserRequests.updateUser(request, new Callback<UserUpdateDataResponse>() {
                        @Override
                        public void onSuccess(UserUpdateDataResponse response) {
                            // A response without a user counts as a failure: the screen stays open
                            // and nothing is stored.
                            if (response == null || response.user == null) {
                                ToastUtils.showText(MineProfileSchoolActivity.this, "修改失败");
                                return;
                            }

                            // 完成修改
                            AccountFacade.setUser(response.user);
                            // Stores the locally selected school, not a school taken from the
                            // response.
                            AccountFacade.setSchool(selectedSchool);
                            ToastUtils.showText(MineProfileSchoolActivity.this, "修改成功");
                            Intent intent = new Intent();
                            MineProfileSchoolActivity.this.setResult(RESULT_OK, intent);
                            MineProfileSchoolActivity.this.finish();

                        }

                        @Override
                        public void onError(int errorCode, String tipsResult) {
                            ToastUtils.showText(MineProfileSchoolActivity.this,"修改失败");
                        }
                    });
                }
                // The finish item is consumed whatever the outcome, including while the update
                // request is still pending.
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    private void initViews() {
        setTitle("学校班级信息");
        showBackButton();
        schoolCell=(SettingCell)findViewById(R.id.sc_mine_school);
        schoolCell.setOnClickListener(this);
        gradeCell=(SettingCell)findViewById(R.id.sc_mine_grade);
        gradeCell.setOnClickListener(this);
        classCell=(SettingCell)findViewById(R.id.sc_mine_class);
        classCell.setOnClickListener(this);
        tipsView=(TextView)findViewById(R.id.tv_auth_tips);
        // Hidden until refreshUi shows it for the TEMPORARY or OFFICIAL status.
        tipsView.setVisibility(View.GONE);
        refreshUi();
    }

    /**
     * Does nothing when no school is set, so the cells keep their layout values. A status other
     * than the three handled also leaves the UI unchanged.
     */
    private void refreshUi() {
        if(selectedSchool!=null) {
            SchoolStatus schoolStatus=SchoolStatus.getSchoolStatus(selectedSchool.id);
            switch (schoolStatus) {
                case TEMPORARY:
                    String auditingText=getResources().getString(R.string.school_status_auditing);
                    // Four spaces separate the name from the auditing label, and the red span
                    // covers just the label. With a 4-character name and a 3-character label the
                    // string is 11 long, and the span runs from 8 to 11.
                    SpannableString auditingStatus=
                            new SpannableString(selectedSchool.schoolName+"    "+auditingText);

                    auditingStatus.setSpan(
                            new ForegroundColorSpan(Color.RED),
                            auditingStatus.length()- auditingText.length(),
                            auditingStatus.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                    schoolCell.setSubtitle(auditingStatus);
                    gradeCell.setSubtitle(formatGrade(grade));
                    classCell.setSubtitle(formatClass(className));
                    applyEditable();

                    tipsView.setText("学校信息每半年仅可修改一次");
                    tipsView.setVisibility(View.VISIBLE);
                    break;
                // The cells are blanked and the editable flags are overwritten with true. The
                // flags therefore stay true on later refreshes, not just for this one.
                case NULL:
                    schoolCell.setSubtitle(R.string.school_status_is_null);
                    gradeCell.setSubtitle(R.string.blank);
                    classCell.setSubtitle(R.string.blank);
                    schoolEditable=true;
                    gradeEditable=true;
                    classEditable=true;
                    setAllEditable(true);
                    tipsView.setVisibility(View.GONE);
                    break;
                case OFFICIAL:
                    schoolCell.setSubtitle(selectedSchool.schoolName);
                    gradeCell.setSubtitle(formatGrade(grade));
                    classCell.setSubtitle(formatClass(className));
                    applyEditable();

                    // 判断是否认证
                    User user=AccountFacade.getUser();
                    if(user!=null&&user.isAuth()) {
                        tipsView.setText("以下信息每半年仅可修改一次");
                    } else {
                        tipsView.setText("学校信息每半年仅可修改一次");
                    }
                    tipsView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void applyEditable() {
        setSchoolCellEnabled(schoolEditable);
        setGradeCellEnabled(gradeEditable);
        setClassCellEnabled(classEditable);
    }

    private void setAllEditable(boolean b) {
        setSchoolCellEnabled(b);
        setGradeCellEnabled(b);
        setClassCellEnabled(b);
    }

    /**
     * Arrow and comment are never shown together: the arrow appears when the cell can be edited,
     * the comment when it cannot. The three setters differ only in the cell they change.
     */
    private void setClassCellEnabled(boolean canEdit) {
        classCell.setEnabled(canEdit);
        classCell.setArrowVisible(canEdit);
        classCell.setCommentVisible(!canEdit);
    }

    private void setGradeCellEnabled(boolean canEdit) {
        gradeCell.setEnabled(canEdit);
        gradeCell.setArrowVisible(canEdit);
        gradeCell.setCommentVisible(!canEdit);
    }

    private void setSchoolCellEnabled(boolean canEdit) {
        schoolCell.setEnabled(canEdit);
        schoolCell.setArrowVisible(canEdit);
        schoolCell.setCommentVisible(!canEdit);
    }

    /**
     * grade holds an enrolment year, and the display is the current school year minus that year,
     * by the picker's rule (a new school year after August). For example, 2024 viewed in March 2026
     * shows "2年级", and in September 2026 "3年级". A grade that cannot be parsed, or 0, gives an
     * empty string, and null gives null. Unlike the picker, this uses the device clock.
     */
    private String formatGrade(String grade) {
        if(grade==null) return null;
        else {
            StringBuilder sb=new StringBuilder();
            int currentYear= DateUtils.getSchoolYear(System.currentTimeMillis());
            int gradeYear=0;
            try {
                gradeYear = Integer.parseInt(grade);
            } catch (Exception e){
                e.printStackTrace();
            }
            if(gradeYear!=0) sb.append(currentYear-gradeYear).append("年级");
            return sb.toString();
        }
    }

    /**
     * A null class stays null, blank text gives an empty string, and otherwise 班 is appended, so
     * "3" shows as "3班".
     */
    private String formatClass(String clazz){
        if(clazz==null) return null;
        else {
            StringBuilder sb=new StringBuilder();
            if(!StringUtil.isBlank(clazz)) sb.append(clazz).append("班");
            return sb.toString();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sc_mine_school:
                // The account's current school id is passed to the selector. The result arrives in
                // onActivityResult under REQ_SELECT_SCHOOL.
                if(schoolEditable)
                    startActivityForResult(
                            SchoolSelectorActivity.newSelectedSchoolIntent(this, AccountFacade.getUser().schoolId),
                            REQ_SELECT_SCHOOL
                    );
                break;
            case R.id.sc_mine_grade:
                if(gradeEditable) {
                    showGradePicker();
                }
                break;
            case R.id.sc_mine_class:
                if(classEditable) {
                    showClassDialog();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selection, another request code or missing data leaves all state untouched.
        if(requestCode==REQ_SELECT_SCHOOL&&resultCode==RESULT_OK){
            if(data!=null) {
                selectedSchool = (SchoolModel) data.getSerializableExtra("selectedSchool");
                // Grade and class belong to the previous school, so they are cleared and must be
                // picked again.
                grade=null;
                className=null;

                // 修改是否改变信息
                schoolChanged=true;
                // 若修改了学校,则原学校未选择的项,视为未改变
                gradeChanged=false;
                classChanged=false;

                // 完整个人信息
                schoolEditable=true;
                gradeEditable=true;
                classEditable=true;

                refreshUi();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showGradePicker() {
        // The number of grades depends on the school type, so a school must be chosen first.
        if(selectedSchool==null) {
            ToastUtils.showText(this,"请确认学校信息是否正确");
        } else {
            // 获取学校类型
            SchoolType schoolType=SchoolType.getSchoolTypeByCode(selectedSchool.schoolType);
            // Three grades unless the type is PRIMARY (6) or JUNIOR (4). Picker items are levels 1
            // through that count.
            int schoolGrades=3;
            // 判断学校的年级数
            switch (schoolType) {
                case PRIMARY:
                    schoolGrades=6;
                    break;
                case JUNIOR:
                    schoolGrades=4;
                    break;
            }

            ArrayList<GradeLevel> grades=new ArrayList<>();
            for (int i=1;i<=schoolGrades;i++) {
                grades.add(new GradeLevel(i));
            }
            ListWheelPicker<GradeLevel> listWheelPicker=
                    new ListWheelPicker<GradeLevel>(MineProfileSchoolActivity.this,grades);
            // Stores the school year minus the chosen level, so level 2 in school year 2026 stores
            // "2024", and formatGrade turns it back into "2年级". Picking the same level again still
            // marks the grade as changed.
            listWheelPicker.setOnItemSelectedListener(new ListWheelPicker.OnItemSelectedListener<GradeLevel>() {
                @Override
                public void onItemSelected(int i, GradeLevel gradeLevel) {
                    // 服务器时间尚未返回时使用本地时间
                    long now = serverTime != null ? serverTime : System.currentTimeMillis();
                    // 月份大于8时按新学年计算入学年份
                    grade = "" + (DateUtils.getSchoolYear(now) - gradeLevel.level);
                    // 改变了年级
                    gradeChanged=true;
                    refreshUi();
                }
            });
            listWheelPicker.setTitleText("每年9月会自动提升您的年级");
            listWheelPicker.setTitleColor(getResources().getColor(R.color.gray));
            listWheelPicker.show();
        }
    }

    private void showClassDialog() {
        CustomClassDialog ccd = new CustomClassDialog();
        ccd.setValue(className);
        ccd.setOnButtonClickListener(new BaseDialog.OnDialogClickListener() {
            @Override
            public void onButtonClick(BaseDialog dialog, int which) {
                // Only the positive button applies the value, and only a value different from the
                // current one marks the class changed.
                if(which==DialogInterface.BUTTON_POSITIVE) {
                    String tmpClass=((CustomClassDialog)dialog).getValue();
                    if(className==null||!className.equals(tmpClass)) {
                        className=tmpClass;
                        classChanged=true;
                        refreshUi();
                    }
                }
            }
        });
        ccd.show(getSupportFragmentManager(),"customClassDialog");
    }

    private void loadServerTime() {
        CommonBusiness.fetchServerTime(new Callback<Long>() {
            @Override
            public void onSuccess(Long item) {
                serverTime=item;
            }

            @Override
            public void onError(int errorCode, String tipsResult) {
                // Falls back to the device time at the moment of failure, so the picker never
                // waits for a value.
                serverTime=System.currentTimeMillis();
            }
        });
    }

    /**
     * Builds the launch intent with the extra keys onCreate reads. Any flag left unset is read as
     * false.
     */
    public static class IntentBuilder {

        private Intent intent;

        public IntentBuilder(Context context){
            intent=new Intent(context,MineProfileSchoolActivity.class);
        }

        public IntentBuilder setSchoolEditable(Boolean editable) {
            intent.putExtra("school_editable", editable);
            return this;
        }

        public IntentBuilder setGradeEditable(Boolean editable) {
            intent.putExtra("grade_editable", editable);
            return this;
        }

        public IntentBuilder setClassEditable(Boolean editable) {
            intent.putExtra("class_editable", editable);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

}
