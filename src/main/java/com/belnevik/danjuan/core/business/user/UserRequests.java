/*
 * Formats a User's city, school, grade and class as display text, computes age, and validates
 * nicknames, remarks and short codes. It also starts asynchronous API requests for user detail,
 * story counts, search, location, settings, invitation codes, authentication and introductions.
 * Each request method builds a request, copies its arguments into fields and attaches an
 * ApiCallback that passes success data, or an error code and message, to the caller's Callback
 * when that Callback is not null. It then calls executeAsync. Some callbacks first update shared
 * state in AccountFacade, FriendRelationManager, MessageRepository or EventBus. The class has no
 * fields, so its methods can be called in any order.
 */
package com.belnevik.danjuan.core.business.user;

import android.support.annotation.Nullable;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.user.UserAuthReAuthApiRequest;
import com.belnevik.danjuan.api.request.user.UserAuthToAuthRequest;
import com.belnevik.danjuan.api.request.user.UserUpdateCheckApiRequest;
import com.belnevik.danjuan.api.request.user.IntroductionListRequest;
import com.belnevik.danjuan.api.request.user.InvitationCodeListRequest;
import com.belnevik.danjuan.api.request.user.InvitationCodeUsedRequest;
import com.belnevik.danjuan.api.request.user.UserLbsUploadRequest;
import com.belnevik.danjuan.api.request.user.UserNearbyRequest;
import com.belnevik.danjuan.api.request.user.UserSettingUpdateRequest;
import com.belnevik.danjuan.api.request.user.UserSettingRequest;
import com.belnevik.danjuan.api.request.user.UserUpdateRequest;
import com.belnevik.danjuan.api.request.user.UserDetailRequest;
import com.belnevik.danjuan.api.request.user.IntroductionDeleteRequest;
import com.belnevik.danjuan.api.request.user.IntroductionSaveRequest;
import com.belnevik.danjuan.api.request.user.InvitationCodeCheckRequest;
import com.belnevik.danjuan.api.request.user.UserAuthCheckRequest;
import com.belnevik.danjuan.api.request.user.UserSearchRequest;
import com.belnevik.danjuan.api.request.story.StoryCountInfoRequest;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.story.StoryCountInfoDataResponse;
import com.belnevik.danjuan.api.response.user.IntroductionListDataResponse;
import com.belnevik.danjuan.api.response.user.IntroductionSaveDataResponse;
import com.belnevik.danjuan.api.response.user.InvitationCodeDataResponse;
import com.belnevik.danjuan.api.response.user.UserAuthCheckDataResponse;
import com.belnevik.danjuan.api.response.user.UserDetailDataResponse;
import com.belnevik.danjuan.api.response.user.UserNearbyDataResponse;
import com.belnevik.danjuan.api.response.user.UserSearchDataResponse;
import com.belnevik.danjuan.api.response.user.UserSettingDataResponse;
import com.belnevik.danjuan.api.response.user.UserUpdateCheckResponse;
import com.belnevik.danjuan.api.response.user.UserUpdateDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.business.message.MessageRepository;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.IntroductionType;
import com.belnevik.danjuan.model.enumtype.SchoolType;
import com.belnevik.danjuan.model.enumtype.SchoolmateType;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.StringUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Every member is static and the class keeps no state between calls, so the formatting and
 * validation helpers depend only on their arguments and the current time.
 */
public class UserRequests {

    /**
     * 获取年级和班级信息
     */
    public static String formatGradeClass(User user) {
        // A null user gives null rather than an empty string; formatSchoolLocation checks for null
        // first, so it never passes null here.
        if (user == null)
            return null;

        StringBuilder sBuilder = new StringBuilder();
        // The current school year is taken from the clock at each call, so the same stored grade
        // gives a different grade number as the years pass.
        int currentYear = DateUtils.getSchoolYear(System.currentTimeMillis());
        int grade = 0;
        // An empty, null or non-numeric grade makes parseInt throw; the catch prints the trace and
        // leaves grade at 0, which means "add no grade text".
        try {
            grade = Integer.parseInt(user.grade);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Grade is the current school year minus the stored year, e.g. 2016 - 2013 = 3 gives "3年级"
        // (in September to December 2016, 4). It is not capped, so a future year gives a negative
        // number such as "-1年级".
        sBuilder.append(grade == 0 ? "" : (currentYear - grade) + "年级");
        // The class number gets the class suffix, so uclass "3" after a grade text of "2年级" gives
        // "2年级3班"; a user with neither value gives an empty string, not null.
        if (!StringUtil.isEmpty(user.uclass))
            sBuilder.append(user.uclass + "班");
        return sBuilder.toString();
    }

    /**
     * 获取城市、学校及年级班级信息
     */
    public static String formatSchoolLocation(User user) {
        if (user == null)
            return null;

        StringBuilder sBuilder = new StringBuilder();

        if (!StringUtil.isEmpty(user.city))
            sBuilder.append(user.city);
        if (!StringUtil.isEmpty(user.school))
            sBuilder.append(user.school);

        // A single space always joins the location and the grade part, even when one side is
        // empty, so a user with no city or school gives a leading space, as in " 3年级".
        return sBuilder.toString() + " " + formatGradeClass(user);
    }

    /**
     * 获取城市、学校及带学段的年级班级信息
     */
    public static String formatSchoolWithType(User user, SchoolType schooltype) {
        if (user == null)
            return null;

        StringBuilder sBuilder = new StringBuilder();

        if (!StringUtil.isEmpty(user.city))
            sBuilder.append(user.city);
        if (!StringUtil.isEmpty(user.school))
            sBuilder.append(user.school);

        // Same as formatSchoolLocation, except that the grade part gets its stage prefix from
        // formatGradeClassWithType, for example "初二3班" instead of "2年级3班".
        return sBuilder.toString() + " " + formatGradeClassWithType(user, schooltype);
    }

    /**
     * 获取带学段的年级班级信息，如"初二3班"
     */
    public static String formatGradeClassWithType(User user, SchoolType schooltype) {
        if (user == null)
            return null;

        StringBuilder sBuilder = new StringBuilder();
        int currentYear = DateUtils.getSchoolYear(System.currentTimeMillis());
        int grade = 0;
        try {
            grade = Integer.parseInt(user.grade);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // user.grade is read as a year and becomes a grade by subtracting it from the current
        // school year, a new one after August as in the grade picker. For example, in March 2016 a
        // value of "2014" gives 2, so the JUNIOR output is "初二" (in September 2016, "初三"). An
        // empty or non-numeric grade stays 0 and adds no grade text.
        grade = grade == 0 ? 0 : (currentYear - grade);
        // The stage prefix is added before the grade numeral. Any SchoolType other than the three
        // listed adds no prefix, and the rest of the text is built as usual.
        switch (schooltype) {
            case PRIMARY:
                sBuilder.append("小");
                break;
            case JUNIOR:
                sBuilder.append("初");
                break;
            case SENIOR:
                sBuilder.append("高");
                break;
            default:
                break;
        }


        // Only grades 1 to 6 map to a numeral. Grade 0 (unset or unparsable), and any value such
        // as 7 or a negative, adds nothing, so a JUNIOR user with no grade and uclass "5" gives
        // "初5班".
        switch (grade) {
            case 1:
                sBuilder.append("一");
                break;
            case 2:
                sBuilder.append("二");
                break;
            case 3:
                sBuilder.append("三");
                break;
            case 4:
                sBuilder.append("四");
                break;
            case 5:
                sBuilder.append("五");
                break;
            case 6:
                sBuilder.append("六");
                break;
            default:
                sBuilder.append("");
                break;
        }
        if (!StringUtil.isEmpty(user.uclass))
            sBuilder.append(user.uclass + "班");
        return sBuilder.toString();
    }

    /**
     * A positive birthday takes priority and is turned into years by DateUtils.yearsSince. A null
     * or non-positive birthday falls back to the stored age. A null user, or one with neither
     * value, gives 0.
     */
    public static int getAge(User user) {
        int age = 0;
        if (user != null) {
            if (user.birthday != null && user.birthday > 0)
                age = DateUtils.yearsSince(user.birthday);
            else if (user.age != null)
                age = user.age;
        }
        return age;
    }


    /**
     * On success this keeps local copies of the returned user up to date. If AccountFacade.isUser
     * says it is the logged-in account, it replaces the stored account user; otherwise
     * FriendRelationManager updates relation data from it. Either way the caller's callback gets
     * the same response afterwards.
     */
    public static void loadUserDetail(Long uid, final Callback<UserDetailDataResponse> callback) {
        UserDetailRequest request = new UserDetailRequest();
        request.uid = uid;
        request.setCallback(new ApiCallback<UserDetailDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<UserDetailDataResponse> request,
                                   UserDetailDataResponse data) {
                // A null response or user skips the caching step but is still forwarded to the
                // callback unchanged.
                if (data != null && data.user != null) {
                    if (AccountFacade.isUser(data.user)) {
                        AccountFacade.setUser(data.user);
                    } else {
                        FriendRelationManager.updateRelationFromUser(data.user);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        // executeAsync returns without waiting; the result or error arrives later through the
        // ApiCallback set above.
        request.executeAsync();
    }


    /**
     * Passes the story count response through with no local side effects.
     */
    public static void loadStoryCount(Long uid, final Callback<StoryCountInfoDataResponse> callback) {
        StoryCountInfoRequest request = new StoryCountInfoRequest();
        request.uid = uid;
        request.setCallback(new ApiCallback<StoryCountInfoDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<StoryCountInfoDataResponse> request,
                                   StoryCountInfoDataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * authType is set to 1 only when authuser is true; otherwise the field keeps whatever value
     * UserSearchRequest gives it. Paging and the schoolmate type pass through unchanged.
     */
    public static void searchUsers(String key, int pageIndex, int pageSize, boolean authuser, SchoolmateType type, final Callback<UserSearchDataResponse> callback) {
        UserSearchRequest request = new UserSearchRequest();
        request.searchKey = key;
        request.pageIndex = pageIndex;
        request.pageSize = pageSize;
        if (authuser) {
            request.authType = 1;
        }
        request.type = type;
        request.setCallback(new ApiCallback<UserSearchDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<UserSearchDataResponse> request,
                                   UserSearchDataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * The coordinates go into the request as given, longitude then latitude, with no range check
     * here. The plain DataResponse is forwarded as is.
     */
    public static void reportLocation(double lng, double lat, final Callback<DataResponse> callback) {
        UserLbsUploadRequest request = new UserLbsUploadRequest();
        request.lng = lng;
        request.lat = lat;
        request.setCallback(new ApiCallback<DataResponse>() {

            @Override
            public void onSuccess(ApiRequest<DataResponse> request,
                                   DataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * precision and pageIndex pass through unchanged; no page size is set here, so the request's
     * own value is used.
     */
    public static void loadNearbyUsers(double lng, double lat, double precision, int pageIndex, final Callback<UserNearbyDataResponse> callback) {
        UserNearbyRequest request = new UserNearbyRequest();
        request.lng = lng;
        request.lat = lat;
        request.precision = precision;
        request.pageIndex = pageIndex;
        request.setCallback(new ApiCallback<UserNearbyDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<UserNearbyDataResponse> request,
                                   UserNearbyDataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Loads the setting for the user given by ruid; the response is only forwarded, not stored in
     * AccountFacade.
     */
    public static void loadUserSetting(Long ruid, final Callback<UserSettingDataResponse> callback) {
        UserSettingRequest request = new UserSettingRequest();
        request.ruid = ruid;
        request.setCallback(new ApiCallback<UserSettingDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<UserSettingDataResponse> request,
                                   UserSettingDataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * The only difference from loadUserSetting is that ruid is left unset, which is what this
     * method relies on to load the current user's own setting.
     */
    public static void loadMySetting(final Callback<UserSettingDataResponse> callback) {
        UserSettingRequest request = new UserSettingRequest();
        request.setCallback(new ApiCallback<UserSettingDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<UserSettingDataResponse> request,
                                   UserSettingDataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * The caller fills in the request before calling. On success the returned setting is written
     * to AccountFacade before the caller's callback runs, so code reading AccountFacade inside
     * that callback already sees the new setting. A null setting leaves the stored one as it is.
     */
    public static void saveUserSetting(UserSettingUpdateRequest saveUserSettingRequest, final Callback<UserSettingDataResponse> callback) {
        saveUserSettingRequest.setCallback(new ApiCallback<UserSettingDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<UserSettingDataResponse> request,
                                   UserSettingDataResponse data) {
                if (data != null && data.userSetting != null) {
                    AccountFacade.setSetting(data.userSetting);
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        saveUserSettingRequest.executeAsync();
    }

    /**
     * The caller prepares the request. Unlike loadUserDetail, the response is not written into
     * AccountFacade here.
     */
    public static void updateUser(UserUpdateRequest updateUserRequest, final Callback<UserUpdateDataResponse> callback) {
        updateUserRequest.setCallback(new ApiCallback<UserUpdateDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<UserUpdateDataResponse> request,
                                   UserUpdateDataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        updateUserRequest.executeAsync();
    }

    /**
     * Loads the current user's invitation codes; the request takes no parameters and the response
     * is forwarded as is.
     */
    public static void loadInvitationCode(final Callback<InvitationCodeDataResponse> callback) {
        InvitationCodeListRequest request = new InvitationCodeListRequest();
        request.setCallback(new ApiCallback<InvitationCodeDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<InvitationCodeDataResponse> request,
                                   InvitationCodeDataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }


    /**
     * The code is sent as given; no format check such as isValidShortCode is applied in this
     * method.
     */
    public static void activateAccount(String activeCode, final Callback<DataResponse> callback) {
        InvitationCodeCheckRequest request = new InvitationCodeCheckRequest();
        request.activeCode = activeCode;
        request.setCallback(new ApiCallback<DataResponse>() {

            @Override
            public void onSuccess(ApiRequest<DataResponse> request,
                                   DataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Pages through used invitation codes with the given index and size; the response has the same
     * type as loadInvitationCode.
     */
    public static void loadInvitationList(int pageIndex, int pageSize, final Callback<InvitationCodeDataResponse> callback) {
        InvitationCodeUsedRequest request = new InvitationCodeUsedRequest();
        request.pageIndex = pageIndex;
        request.pageSize = pageSize;
        request.setCallback(new ApiCallback<InvitationCodeDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<InvitationCodeDataResponse> request,
                                   InvitationCodeDataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Brings the local account's auth flag in line with the server's answer. If the server says
     * authed while the local user is not, authType becomes 1; if the server says not authed while
     * the local user is, authType becomes 0. Each change publishes the onUserValueChanged topic
     * under LoginManager, and when both sides already agree nothing is published.
     */
    public static void checkAuth(final Callback<UserAuthCheckDataResponse> callback) {
        UserAuthCheckRequest request = new UserAuthCheckRequest();
        request.setCallback(new ApiCallback<UserAuthCheckDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<UserAuthCheckDataResponse> request,
                                   UserAuthCheckDataResponse data) {
                // A missing response or a null isAuthed skips the sync, but the callback still
                // gets the response.
                if (data != null && data.isAuthed != null) {
                    // The account object from AccountFacade.getUser is changed in place rather
                    // than replaced through setUser; with no logged-in user, nothing is changed.
                    User user = AccountFacade.getUser();
                    if (user != null) {
                        if (data.isAuthed && !user.isAuth()) {
                            user.authType = 1;
                            EventBus.publish(EventBus.topicKey(LoginManager.class, "onUserValueChanged"));
                        } else if (!data.isAuthed && user.isAuth()) {
                            user.authType = 0;
                            EventBus.publish(EventBus.topicKey(LoginManager.class, "onUserValueChanged"));
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Sends a student-card authentication: the real name plus the card image location as the
     * single auth value, with type STUDENTCARD.
     */
    public static void authByStudentCard(String truname, String url, final Callback<DataResponse> callback) {
        UserAuthToAuthRequest request = new UserAuthToAuthRequest();
        request.realName = truname;
        request.type = UserAuthToAuthRequest.AuthType.STUDENTCARD;
        request.authValues = url;
        request.setCallback(new ApiCallback<DataResponse>() {

            @Override
            public void onSuccess(ApiRequest<DataResponse> request,
                                   DataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Sends a classmate authentication: the listed user ids become a comma-separated auth value
     * with type CLASSMATE. For example, [12, null, 34] gives "12,34", and an empty list gives an
     * empty string.
     */
    public static void authByClassmates(String truname, List<Long> uidList, final Callback<DataResponse> callback) {
        UserAuthToAuthRequest request = new UserAuthToAuthRequest();
        request.realName = truname;
        request.type = UserAuthToAuthRequest.AuthType.CLASSMATE;
        StringBuilder builder = new StringBuilder();
        for (Long uid : uidList) {
            if (uid != null) {
                // A comma is added only once the builder holds an id, so there is no leading
                // comma, and a skipped null never leaves a double comma.
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(uid + "");
            }
        }
        request.authValues = builder.toString();
        request.setCallback(new ApiCallback<DataResponse>() {

            @Override
            public void onSuccess(ApiRequest<DataResponse> request,
                                   DataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Answers another user's classmate authentication request identified by authId. uid may be
     * null; it is used only to update the matching local message record.
     */
    public static void reviewAuth(@Nullable final Long uid, Long authId, final boolean pass, final Callback<DataResponse> callback) {
        UserAuthReAuthApiRequest request = new UserAuthReAuthApiRequest();
        request.type = UserAuthReAuthApiRequest.AuthType.CLASSMATE;
        request.authId = authId;
        // true maps to PASS and false to NOPASS; no other status can be sent from here.
        request.reAuthStatus = pass ? UserAuthReAuthApiRequest.ReAuthStatus.PASS : UserAuthReAuthApiRequest.ReAuthStatus.NOPASS;
        request.setCallback(new ApiCallback<DataResponse>() {

            @Override
            public void onSuccess(ApiRequest<DataResponse> request,
                                   DataResponse data) {
                // The review result is recorded in MessageRepository only after the server accepts
                // it, and only when a uid was given.
                if (uid != null) {
                    MessageRepository.setAuthResult(uid, pass);
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // An error code equal to ApiResponse.Code._407 marks the local auth message for
                // uid as expired before the error is forwarded; any other code is only forwarded.
                if (code == ApiResponse.Code._407.getCode()) {
                    MessageRepository.expireAuthMessage(uid);
                }
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Loads one user's introductions of the given type and forwards the response unchanged.
     */
    public static void loadIntroductions(Long uid, IntroductionType type, final Callback<IntroductionListDataResponse> callback) {
        IntroductionListRequest request = new IntroductionListRequest();
        request.type = type;
        request.uid = uid;
        request.setCallback(new ApiCallback<IntroductionListDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<IntroductionListDataResponse> request,
                                   IntroductionListDataResponse data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Sends the id, type, icon and video URL as given. On success the "user_introduction_changed"
     * event is published before the caller's callback is called; a failed save publishes nothing.
     */
    public static void saveIntroduction(Long id, IntroductionType type, String icon, String video, final Callback<IntroductionSaveDataResponse> callback) {
        IntroductionSaveRequest request = new IntroductionSaveRequest();
        request.type = type;
        request.id = id;
        request.icon = icon;
        request.videoUrl = video;
        request.setCallback(new ApiCallback<IntroductionSaveDataResponse>() {

            @Override
            public void onSuccess(ApiRequest<IntroductionSaveDataResponse> request,
                                   IntroductionSaveDataResponse data) {
                EventBus.publish("user_introduction_changed");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Deletion is keyed only by type, with no id. Like saving, only success publishes
     * "user_introduction_changed".
     */
    public static void deleteIntroduction(IntroductionType type, final Callback<DataResponse> callback) {
        IntroductionDeleteRequest request = new IntroductionDeleteRequest();
        request.type = type;
        request.setCallback(new ApiCallback<DataResponse>() {

            @Override
            public void onSuccess(ApiRequest<DataResponse> request,
                                   DataResponse data) {
                EventBus.publish("user_introduction_changed");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Matches the whole string: the first lookahead rejects a leading space, the second rejects a
     * trailing space, and the class allows 2 to 15 characters that are CJK ideographs in U+4E00 to
     * U+9FA5, ASCII letters or spaces. "Tom Li" passes, while " Tom", "A" and "Tom1" fail. The
     * pattern is compiled anew at each call.
     */
    public static boolean isValidNickname(String nickname) {
        Pattern nicknameExpr = Pattern.compile("^(?! )(?!.*? $)[\\u4e00-\\u9fa5a-zA-Z ]{2,15}");
        if (!nicknameExpr.matcher(nickname).matches())
            return false;

        return true;
    }

    /**
     * null gives false. Otherwise the string must be 1 to 10 characters of CJK ideographs, ASCII
     * letters or digits with no spaces, so "ab12" passes and "" or "a b" fails.
     */
    public static boolean isValidShortCode(String shortCode) {
        if (shortCode == null)
            return false;

        Pattern expr = Pattern.compile("[\\u4e00-\\u9fa5a-zA-Z0-9]{1,10}");
        return expr.matcher(shortCode).matches();
    }

    /**
     * Checks the same rules as isValidNickname, one at a time in a fixed order, and returns the
     * message for the first rule that fails. A valid name also gets a non-null message, so a null
     * check can't tell pass from fail. Length counts UTF-16 units, and each allowed ideograph
     * counts as one.
     */
    public static String getNicknameError(String nickname) {
        if (nickname.length() < 2) {
            return "昵称输入不能少于2个字，请重新输入!";
        }

        if (nickname.length() > 15) {
            return "昵称输入不能大于15个字，请重新输入!";
        }

        // charAt(0) is in range because the length checks above have already ensured at least 2
        // characters.
        if (nickname.charAt(0) == ' ') {
            return "昵称首字母不能为空格，请重新输入!";
        }

        if (nickname.charAt(nickname.length() - 1) == ' ') {
            return "昵称尾字母不能为空格，请重新输入!";
        }

        // The end-space checks come first, so only interior characters fail here. "Tom1" passes
        // the length and space checks and fails on the digit.
        Pattern expr = Pattern.compile("[\\u4e00-\\u9fa5a-zA-Z ]+");
        if (!expr.matcher(nickname).matches()) {
            return "昵称只接受中英文和空格，请重新输入!";
        }

        return "昵称合法";
    }

    /**
     * Same pattern as isValidNickname, except the count is 0 to 15. An empty remark passes, and so
     * does a one-character remark such as "A".
     */
    public static boolean isValidRemark(String remark) {
        Pattern remarkExpr = Pattern.compile("^(?! )(?!.*? $)[\\u4e00-\\u9fa5a-zA-Z ]{0,15}");
        if (!remarkExpr.matcher(remark).matches())
            return false;
        return true;
    }

    /**
     * Checks the rules in the same order as getNicknameError and returns the first failing rule's
     * message, or a success message when every check passes.
     */
    public static String getRemarkError(String remark) {
        if (remark.length() < 2) {
            return "昵称输入不能少于2个字，请重新输入!";
        }

        if (remark.length() > 15) {
            return "昵称输入不能大于15个字，请重新输入!";
        }

        // charAt is in range here because the length check above ensures at least 2 characters.
        if (remark.charAt(0) == ' ') {
            return "备注名称首字母不能为空格，请重新输入!";
        }

        if (remark.charAt(remark.length() - 1) == ' ') {
            return "备注名称尾字母不能为空格，请重新输入!";
        }

        // The end characters were checked above, so this catches a digit or symbol anywhere inside
        // the remark.
        Pattern expr = Pattern.compile("[\\u4e00-\\u9fa5a-zA-Z ]+");
        if (!expr.matcher(remark).matches()) {
            return "备注名称只接受中英文和空格，请重新输入!";
        }

        return "备注名称合法";
    }


    /**
     * Only the ALL attribute is added before sending. The response is forwarded without changing
     * any local state.
     */
    public static void checkUserUpdate(final Callback<UserUpdateCheckResponse> callback) {
        UserUpdateCheckApiRequest request = new UserUpdateCheckApiRequest();
        request.addAttribute(UserUpdateCheckApiRequest.AttributeType.ALL);
        request.setCallback(new ApiCallback<UserUpdateCheckResponse>() {

            @Override
            public void onSuccess(ApiRequest<UserUpdateCheckResponse> request,
                                   UserUpdateCheckResponse data) {

                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
        request.executeAsync();
    }
}
