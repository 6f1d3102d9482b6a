/*
 * Shows the signed-in user's profile as a column of setting cells and lets the user edit the
 * avatar, nickname, sex, birthday and school, or open the auth screen. Displayed values are read
 * from AccountFacade. Each edit sends a UserUpdateRequest through UserRequests.updateUser with
 * only one field set, and a successful reply is stored back with AccountFacade.setUser.
 * refreshUserInfo runs whenever the event bus delivers LoginManager's onUserValueChanged topic.
 * The shared updateCheckResponse holds the server's editable flags: it locks or unlocks the sex
 * and birthday cells and is passed on to the school screen. A new avatar goes from the picker,
 * optionally through the camera, into UCrop, then to an upload and finally a user update.
 */
package com.belnevik.danjuan.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.user.UserUpdateRequest;
import com.belnevik.danjuan.api.response.user.UserAuthCheckDataResponse;
import com.belnevik.danjuan.api.response.user.UserUpdateCheckResponse;
import com.belnevik.danjuan.api.response.user.UserUpdateDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.model.entity.SchoolModel;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.SchoolType;
import com.belnevik.danjuan.model.enumtype.SexType;
import com.belnevik.danjuan.ui.auth.validator.BaseValidator;
import com.belnevik.danjuan.ui.auth.validator.InputValidator;
import com.belnevik.danjuan.ui.auth.validator.NotEmptyValidator;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.capture.PhotoCaptureActivity;
import com.belnevik.danjuan.ui.dialog.ActionSheetDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.dialog.LoadingDialog;
import com.belnevik.danjuan.ui.image.ImagePickerActivity;
import com.belnevik.danjuan.ui.image.MediaInfo;
import com.belnevik.danjuan.ui.widget.SettingCell;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.FileUtils;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.picker.WheelPicker.picker.DatePicker;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class MineProfileActivity extends BaseAppbarTitleCenterActivity {
    /**
     * Kept in a field so that onDestroy can unregister the same instance that registerUserListener
     * added.
     */
    private EventListener userChangeListener;
    /**
     * Never null while the screen is live. onCreate fills it with a default response, so the
     * school cell can read its flags before the first check returns. A successful check replaces
     * it, and an error resets it to a fresh default.
     */
    private UserUpdateCheckResponse updateCheckResponse;
    /**
     * initViews caches these four cells, and it must run before bindClickListeners and
     * refreshUserInfo, which use them directly.
     */
    private SettingCell sexCell;
    private SettingCell birthdayCell;
    private SettingCell schoolCell;
    private SettingCell authCell;
    /**
     * At most one upload dialog is tracked. uploadAvatar dismisses any previous one before it
     * creates a new one.
     */
    private LoadingDialog uploadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the views exist, so that no path can read a null check response.
        updateCheckResponse = new UserUpdateCheckResponse();
        setContentView(R.layout.activity_mine_profile);
        registerUserListener();
        // initViews must come before bindClickListeners, because the listeners attach to the cells
        // that it caches. loadUpdateCheck and loadAuthStatus are asynchronous and update the cells
        // when their replies arrive.
        initViews();
        bindClickListeners();
        loadUpdateCheck();
        loadAuthStatus();
    }

    @Override protected void onDestroy() {
        // Unregistered before super.onDestroy so the bus stops calling refreshUserInfo on views
        // that are being torn down.
        unregisterUserListener();
        super.onDestroy();
    }

    private void unregisterUserListener() {
        EventBus.unregister(userChangeListener);
    }

    private void registerUserListener() {
        userChangeListener = new EventListener() {
            @Override
            public void onEvent(String topic, String extra, Bundle args) {
                // onEvent receives the topic string, so the refresh only runs when it matches the
                // single topic registered below.
                if (topic.equals(EventBus.topicKey(LoginManager.class, "onUserValueChanged"))) {
                    refreshUserInfo();
                }
            }
        };
        EventBus.register(userChangeListener, EventBus.topicKey(LoginManager.class, "onUserValueChanged"));
    }

    /**
     * Looks up every cell by id on each call. A field the user has no value for leaves that cell's
     * previous subtitle in place; only the avatar icon is reset first. For example, a user whose
     * nickname is null keeps whatever nickname subtitle was already shown.
     */
    private void refreshUserInfo() {
        User user = AccountFacade.getUser();
        SettingCell scAvatar = (SettingCell) findViewById(R.id.sc_avatar);
        // The default icon is set before the null check, so a user without an avatar shows the
        // default image rather than a stale one.
        scAvatar.setIconResId(R.mipmap.user_icon_default);
        if (user != null && user.avatar != null) {
            scAvatar.setIconUri(user.avatar);
        }
        SettingCell scNickname = (SettingCell) findViewById(R.id.sc_nickname);
        if (user != null && user.nickname != null) {
            scNickname.setSubtitle(user.nickname);
        }
        SettingCell scSex = (SettingCell) findViewById(R.id.sc_sex);
        if (user != null && user.sex != null) {
            // The stored sex code is turned into a SexType and then into its display name.
            scSex.setSubtitle(SexType.getSexTypeByCode(user.sex).getSourceName());
        }
        SettingCell scBirthday = (SettingCell) findViewById(R.id.sc_date_of_birth);
        if (user != null && user.birthday != null) {
            scBirthday.setSubtitle(DateUtils.formatDateString(user.birthday));
        }
        // If AccountFacade holds a school, its type code is resolved to a SchoolType and formatted
        // with the user. Otherwise the subtitle comes from the user's school location alone. Both
        // branches pass the user, even when it is null.
        SettingCell scSchool = (SettingCell) findViewById(R.id.sc_mine_school_grade_class);
        SchoolModel school = AccountFacade.getSchool();
        if (school != null) {
            scSchool.setSubtitle(UserRequests.formatSchoolWithType(user,
                    SchoolType.getSchoolTypeByCode(school.schoolType)));
        } else {
            scSchool.setSubtitle(UserRequests.formatSchoolLocation(user));
        }
        // The arrow shows only while the user is not authenticated. loadAuthStatus may later
        // replace this subtitle with the server's answer, but it never changes the arrow.
        if (user != null && user.isAuth()){
            authCell.setSubtitle(R.string.user_auth_yes);
            authCell.setArrowVisible(false);
        }else {
            authCell.setSubtitle(R.string.user_auth_no);
            authCell.setArrowVisible(true);
        }
    }

    private void initViews() {
        // Sets the title and back button, caches the cells, then fills them from the stored
        // account.
        setTitle("个人资料");
        showBackButton();
        sexCell = (SettingCell) findViewById(R.id.sc_sex);
        birthdayCell = (SettingCell) findViewById(R.id.sc_date_of_birth);
        schoolCell = (SettingCell) findViewById(R.id.sc_mine_school_grade_class);
        authCell = (SettingCell) findViewById(R.id.sc_user_auth);
        refreshUserInfo();
    }

    private void bindClickListeners() {

        findViewById(R.id.sc_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is limited to one still image, with a camera entry and no video or
                // GIF. Its result comes back under request code 101.
                Intent intent = new ImagePickerActivity.IntentBuilder(MineProfileActivity.this)
                        .setShowCamera(true)
                        .setShowVideo(false)
                        .setShowGif(false)
                        .setSelectableNum(1)
                        .build();
                startActivityForResult(intent, 101);
            }
        });
        findViewById(R.id.sc_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = AccountFacade.getUser();
                // The edit dialog is prefilled with the current nickname, or with an empty string.
                // NotEmptyValidator decides isValid. A non-empty value is then checked with
                // UserRequests.isValidNickname. A value that fails that check shows the text from
                // getNicknameError, and an empty one shows its own toast.
                DialogFactory.createEditTextDialog("昵称只接受中英文和空格 (2-15个字)",
                        user != null && user.nickname != null ? user.nickname : "")
                        .addValidator(new NotEmptyValidator().setOnValidateListener(new BaseValidator.OnValidateListener() {
                            @Override public void onValidate(InputValidator validator, Boolean isValid,
                                                    CharSequence message) {
                                if (isValid) {
                                    if (UserRequests.isValidNickname(message.toString())) {
                                        final UserUpdateRequest request = new UserUpdateRequest();
                                        request.nickname = ((String) message);
                                        UserRequests
                                                .updateUser(request, new Callback<UserUpdateDataResponse>() {
                                                    @Override public void onSuccess(UserUpdateDataResponse userUpdateDataResponse) {
                                                        // Success requires a returned user that has a
                                                        // nickname. The nickname cell is not set here; it
                                                        // shows the new value only when refreshUserInfo
                                                        // runs.
                                                        if (userUpdateDataResponse != null&&userUpdateDataResponse.user!=null&&userUpdateDataResponse.user.nickname!=null){
                                                            AccountFacade.setUser(userUpdateDataResponse.user);
                                                            ToastUtils.showText(MineProfileActivity.this,"昵称修改成功");
                                                        }else {
                                                            ToastUtils.showText(MineProfileActivity.this,"昵称修改失败");
                                                        }
                                                    }

                                                    @Override public void onError(int errorCode, String message) {
                                                        ToastUtils.showText(MineProfileActivity.this,"昵称修改失败");
                                                    }
                                                });
                                    } else {
                                        String nicknameError = UserRequests
                                                .getNicknameError(message.toString());
                                        ToastUtils
                                                .showText(MineProfileActivity.this, nicknameError);
                                    }
                                } else {
                                    ToastUtils.showText(MineProfileActivity.this, "昵称不能为空");
                                }
                            }
                        })).show(getSupportFragmentManager(), "");
            }
        });

        // Enabled or disabled by updateEditableState, depending on the server's sex flag.
        sexCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });

        birthdayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });

        schoolCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the school, grade and class editable flags from the latest check
                // response. The school screen's result returns under request code 104.
                Intent intent = new MineProfileSchoolActivity.IntentBuilder(MineProfileActivity.this)
                        .setSchoolEditable(updateCheckResponse.isSchoolEditable())
                        .setGradeEditable(updateCheckResponse.isGradeEditable())
                        .setClassEditable(updateCheckResponse.isClassEditable())
                        .build();
                startActivityForResult(intent, 104);
            }
        });
        authCell.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only a signed-in user can open the auth screen. The click is logged before the
                // screen starts.
                if (AccountFacade.getUser() != null) {
                    EventReporter.logEvent("EVENT_CLICK_MINE_SCHOOL_AUTH");
                    startActivity(new Intent(MineProfileActivity.this, UserAuthActivity.class));
                }
            }
        });
    }

    private void showSexDialog() {
        DialogFactory.createActionSheet(
                getResources().getString(R.string.sex_title),
                new String[]{getResources().getString(R.string.sex_man),
                        getResources().getString(R.string.sex_woman)},
                new ActionSheetDialog.CaptureSelectListener() {
                    @Override
                    public void onItemSelected(int index, String name) {
                        // Index 0 is male and index 1 is female, matching the order of the item
                        // array. Any other index keeps NONE and is still sent. The subtitle is set
                        // at selection time, before the request is made.
                        SexType sexType = SexType.NONE;
                        if (index == 0) {
                            sexType = SexType.MALE;
                            sexCell.setSubtitle(R.string.sex_man);
                        } else if (index == 1) {
                            sexType = SexType.FEMALE;
                            sexCell.setSubtitle(R.string.sex_woman);
                        }
                        UserUpdateRequest request = new UserUpdateRequest();
                        request.sex = sexType;
                        UserRequests.updateUser(request, new Callback<UserUpdateDataResponse>() {
                            @Override
                            public void onSuccess(UserUpdateDataResponse userUpdateDataResponse) {
                                if (userUpdateDataResponse != null && userUpdateDataResponse.user != null) {
                                    AccountFacade.setUser(userUpdateDataResponse.user);
                                    ToastUtils.showText(MineProfileActivity.this, "修改成功");
                                    // Maps the server's sex code to text by SexType: 1 is male, 2 is
                                    // female. Any other code leaves the subtitle as set on selection.
                                    if (userUpdateDataResponse.user.sex == SexType.MALE.getCode()) {
                                        sexCell.setSubtitle(R.string.sex_man);
                                    } else if (userUpdateDataResponse.user.sex == SexType.FEMALE.getCode()) {
                                        sexCell.setSubtitle(R.string.sex_woman);
                                    }
                                    // Reloads the edit check after a change, so the sex and
                                    // birthday cells reflect the server's current editable flags.
                                    loadUpdateCheck();
                                } else {
                                    ToastUtils.showText(MineProfileActivity.this, "修改失败");
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                ToastUtils.showText(MineProfileActivity.this, "修改失败");
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show(getSupportFragmentManager(), "sexDialog");
    }

    private void showBirthdayPicker() {
        User user = AccountFacade.getUser();
        final DatePicker picker = new DatePicker(this);

        // Dates can be chosen from 1997-01-01 to 2016-12-31. The default selection is 2000-01-01,
        // and it is replaced by the stored birthday when one exists. DateUtils splits that
        // birthday into year, month and day-of-month.
        picker.setRangeStart(1997, 1, 1);
        picker.setRangeEnd(2016, 12, 31);
        picker.setSelectedItem(2000, 1, 1);
        if (user != null && user.birthday != null) {
            picker.setSelectedItem(DateUtils.getYear(user.birthday),
                    DateUtils.getMonth(user.birthday),
                    DateUtils.getDayOfMonth(user.birthday));
        }
        picker.setOnDatePickListener(new DatePicker.OnDatePickListener() {
            @Override public void onDatePicked(String year, String month, String day) {
                // The picked year, month and day strings become epoch millis, which is the only
                // field set on the request.
                Long millis = DateUtils.parseDateToMillis(year, month, day);
                UserUpdateRequest request = new UserUpdateRequest();
                request.birthday = millis;
                UserRequests.updateUser(request, new Callback<UserUpdateDataResponse>() {
                    @Override
                    public void onSuccess(UserUpdateDataResponse userUpdateDataResponse) {
                        if (userUpdateDataResponse != null && userUpdateDataResponse.user != null) {
                            AccountFacade.setUser(userUpdateDataResponse.user);
                            ToastUtils.showText(MineProfileActivity.this, "修改成功");
                            // The subtitle is formatted from the birthday the server returns, not
                            // from the picked strings, so it shows the value that was actually
                            // saved.
                            String birthdayText = DateUtils
                                    .formatDateString(userUpdateDataResponse.user.birthday);
                            birthdayCell.setSubtitle(birthdayText);
                            loadUpdateCheck();
                        } else {
                            ToastUtils.showText(MineProfileActivity.this, "修改失败");
                        }
                    }

                    @Override public void onError(int errorCode, String message) {
                        ToastUtils.showText(MineProfileActivity.this, "修改失败");
                    }
                });
            }
        });

        // Keeps the picker title in step with the wheels while scrolling
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                // Each wheel rebuilds the title as year-month-day. It uses the moved wheel's new
                // value and reads the other two parts from the picker's current selection.
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
            }
        });
        picker.show();
    }

    private void loadUpdateCheck() {
        // A successful reply that is null keeps the previous response. Both a non-null success and
        // an error call updateEditableState, so the cells always match the stored flags.
        UserRequests.checkUserUpdate(new Callback<UserUpdateCheckResponse>() {
            @Override
            public void onSuccess(UserUpdateCheckResponse userUpdateCheckResponse) {
                if (userUpdateCheckResponse != null) {
                    updateCheckResponse = userUpdateCheckResponse;
                    updateEditableState();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                updateCheckResponse = new UserUpdateCheckResponse();
                updateEditableState();
            }
        });
    }

    /**
     * Only the sex and birthday cells are toggled here. Their comment stays visible in both states
     * and switches between the change-once note and the locked note. The school flags are read
     * when the school cell is clicked instead.
     */
    private void updateEditableState() {
        if (updateCheckResponse != null) {
            SettingCell scSex = (SettingCell) findViewById(R.id.sc_sex);
            if (updateCheckResponse.isSexEditable()) {
                scSex.setEnabled(true);
                scSex.setComment("仅可修改一次");
                scSex.setCommentVisible(true);
            } else {
                scSex.setEnabled(false);
                scSex.setComment("不可修改");
                scSex.setCommentVisible(true);
            }
            SettingCell scBirthday = (SettingCell) findViewById(R.id.sc_date_of_birth);
            if (updateCheckResponse.isDateOfBirthEditable()) {
                scBirthday.setEnabled(true);
                scBirthday.setComment("仅可修改一次");
                scBirthday.setCommentVisible(true);
            } else {
                scBirthday.setEnabled(false);
                scBirthday.setComment("不可修改");
                scBirthday.setCommentVisible(true);
            }
        }
    }

    private void loadAuthStatus() {
        // Without a network connection no query is made, and the subtitle stays as refreshUserInfo
        // set it.
        if (NetworkUtil.isNetworkAvailable(this)) {
            UserRequests.checkAuth(new Callback<UserAuthCheckDataResponse>() {
                @Override public void onSuccess(UserAuthCheckDataResponse userAuthCheckDataResponse) {
                    if (userAuthCheckDataResponse != null) {
                        // There are three states: authenticated gives yes; not authenticated but
                        // allowed to apply gives no; not allowed gives the submit text. A null
                        // reply or an error leaves the cell unchanged.
                        if (userAuthCheckDataResponse.isAuthed) {
                            authCell.setSubtitle(R.string.user_auth_yes);
                        } else if (userAuthCheckDataResponse.canAuth) {
                            authCell.setSubtitle(R.string.user_auth_no);
                        } else {
                            authCell.setSubtitle(R.string.user_auth_submit);
                        }
                    }
                }

                @Override public void onError(int errorCode, String message) {

                }
            });
        }
    }

    // 101: image picker, 102: camera capture, 104: school settings
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns either a flag meaning the camera was chosen, or a list of
            // selected media. The camera path opens a capture screen for one photo under request
            // 102 and slides it in from the bottom.
            if (data.getBooleanExtra("selected_camera", false)) {
                Intent intent = new PhotoCaptureActivity.PhotoCaptureIntentBuilder(MineProfileActivity.this)
                        .setMaxNumber(1)
                        .build();
                startActivityForResult(intent, 102);
                overridePendingTransition(R.anim.enter_from_bottom, 0);
            } else {
                ArrayList<MediaInfo> selectedList = data.getParcelableArrayListExtra("selected_list");
                if (selectedList != null && selectedList.size() > 0) {
                    ArrayList<String> imagePathList = new ArrayList<>();
                    for (MediaInfo mediaInfo : selectedList) {
                        // Only entries with mediaType 1 are kept, and the first of them is
                        // cropped. For a list holding a video and then an image, the image is
                        // cropped.
                        if (mediaInfo != null && mediaInfo.mediaType == 1) {
                            imagePathList.add(mediaInfo.path);
                        }
                    }
                    if (imagePathList.size() > 0) {
                        startCropFromPath(imagePathList.get(0));
                    }
                }
            }
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK && data != null) {
            // The capture screen returns its file paths under "photo_list", and the first path is
            // cropped.
            ArrayList<String> photoList = (ArrayList<String>) data.getSerializableExtra("photo_list");
            if (photoList != null && photoList.size() > 0) {
                startCropFromPath(photoList.get(0));
            }
        } else if (requestCode == 104 && resultCode == Activity.RESULT_OK && data != null) {
            // When the school screen returns OK, the editable flags are reloaded because they may
            // have changed there.
            loadUpdateCheck();
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                handleCropResult(data);
            } else if (resultCode == UCrop.RESULT_ERROR) {
                ToastUtils.showText(this, "头像裁剪失败");
            }
        }
        // super runs after every branch, so result handling in the base class still takes place.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startCropFromPath(String filePath) {
        // The local path is wrapped in a file Uri because UCrop takes Uri input.
        File file = new File(filePath);
        Uri sourceUri = Uri.fromFile(file);
        startCrop(sourceUri);
    }

    /**
     * Runs in two steps: uploadImage returns an image hash, and that hash becomes the avatar field
     * of a user update. Every terminal callback dismisses the dialog. An upload error shows the
     * server's message directly, while an update failure shows a fixed text.
     */
    private void uploadAvatar(Uri uri) {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        uploadDialog = new LoadingDialog();
        uploadDialog.setMessage("头像上传中。。。");
        uploadDialog.show(getSupportFragmentManager(), "uploadDialog");
        CommonBusiness.uploadImage(uri, new Callback<String>() {
            @Override
            public void onSuccess(String imageHash) {
                final UserUpdateRequest request = new UserUpdateRequest();
                request.avatar = imageHash;
                UserRequests.updateUser(request, new Callback<UserUpdateDataResponse>() {
                    @Override
                    public void onSuccess(UserUpdateDataResponse userUpdateDataResponse) {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        // Success requires the returned user to carry an avatar. Only then is it
                        // stored and the success toast shown.
                        if (userUpdateDataResponse != null && userUpdateDataResponse.user != null && userUpdateDataResponse.user.avatar != null) {
                            AccountFacade.setUser(userUpdateDataResponse.user);
                            ToastUtils.showText(MineProfileActivity.this, "头像修改成功");
                        } else {
                            ToastUtils.showText(MineProfileActivity.this, "头像修改失败");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        ToastUtils.showText(MineProfileActivity.this, "头像修改失败");
                    }
                });
            }

            @Override public void onError(int errorCode, String message) {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                ToastUtils.showText(MineProfileActivity.this, message);
            }
        });
    }

    private void startCrop(@NonNull Uri uri) {
        // Each crop writes to the same crop_cache.png in the cache directory, so every new crop
        // overwrites the last one.
        File cacheDirectory = FileUtils.getCacheDirectory(this);
        String destinationFileName = "crop_cache.png";
        Uri destinationUri = Uri.fromFile(new File(cacheDirectory, destinationFileName));
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(CompatUtils.getColorCompat
                (AppContextHolder.getContext(), R.color.main_color));
        options.setToolbarWidgetColor(getResources().getColor(R.color.toolbar_title_text_color));
        options.setStatusBarColor(CompatUtils.getColorCompat
                (AppContextHolder.getContext(), R.color.main_color));
        // The output is PNG, a 1:1 square at most 180 by 180 pixels, with the bottom controls
        // hidden. The toolbar and status bar use the app's main color.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setHideBottomControls(true);
        UCrop.of(uri, destinationUri)
                .withOptions(options)
                .withAspectRatio(1, 1)
                .withMaxResultSize(180, 180)
                .start(this);
    }

    private void handleCropResult(@NonNull Intent result) {
        // UCrop.getOutput reads the cropped file's Uri from the result intent. A null Uri is
        // treated the same as a crop failure.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            uploadAvatar(resultUri);
        } else {
            ToastUtils.showText(this, "头像裁剪失败");
        }
    }
}
