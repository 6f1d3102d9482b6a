/*
 * Static front for the AccountManager singleton: every call delegates to it, and some also publish
 * EventBus topics so listeners learn of changes. User and school changes publish
 * LoginManager-keyed topics. The friend, school and world new-story flags publish had_new_story,
 * while the nearby flag is stored without any event. The getters read AccountManager's account and
 * turn a missing account or a null column into false or null. After storing the account, login
 * also connects IM.
 */
package com.belnevik.danjuan.core.account;

import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.im.ImManager;
import com.belnevik.danjuan.db.entity.DJAccount;
import com.belnevik.danjuan.model.entity.SchoolModel;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.entity.UserSetting;

public class AccountFacade {


    /**
     * Checks only the account AccountManager already holds in memory; unlike getAccount, it never
     * queries the database again.
     */
    public static boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    public static void login(String loginToken, User user, Long loginTimestamp) {
        AccountManager.getInstance().login(loginToken, user, loginTimestamp);
        // Login, register and the fast login on start all end here; IM connects for the user.
        ImManager.connect(null);
    }

    /**
     * Only the account state is cleared here; callers such as AppEventManager reset cookies and
     * open the login screen.
     */
    public static void logout() {
        AccountManager.getInstance().logout();
    }

    public static void setUser(User user) {
        AccountManager.getInstance().setUser(user);
        // Published even when AccountManager ignores the user because it is null or has no id.
        EventBus.publish(EventBus.topicKey(LoginManager.class, "onUserValueChanged"));
    }

    public static void setSchool(SchoolModel school) {
        AccountManager.getInstance().setSchool(school);
        // Published even when a null school is ignored by AccountManager.
        EventBus.publish(EventBus.topicKey(LoginManager.class, "onSchoolValueChanged"));
    }

    /**
     * Unlike user and school, a setting change publishes no topic.
     */
    public static void setSetting(UserSetting setting) {
        AccountManager.getInstance().setSetting(setting);
    }


    public static Long getUid() {
        DJAccount account = AccountManager.getInstance().getAccount();
        if (account != null) {
            // The uid comes from the stored account row, not from the parsed User.
            return account.getUid();
        }

        return null;
    }


    public static User getUser() {
        return AccountManager.getInstance().getUser();
    }

    public static Long getSchoolId() {
        User user = getUser();
        // Null when no user is cached or can be parsed, or when the user has no school id.
        return user != null ? user.schoolId : null;
    }


    public static SchoolModel getSchool() {
        return AccountManager.getInstance().getSchool();
    }

    public static UserSetting getSetting() {
        return AccountManager.getInstance().getSetting();
    }


    public static boolean isCurrentUser(Long uid) {
        // A null uid never matches; for example, isCurrentUser(42) is true only when the loaded
        // account's uid equals 42.
        if (uid != null) {
            Long curUid = getUid();
            if (curUid != null && curUid.equals(uid)) {
                return true;
            }
        }

        return false;
    }


    public static boolean isUser(User user) {
        if (user != null && user.id != null) {
            return isCurrentUser(user.id);
        }
        return false;
    }

    public static boolean isCurrentSchool(Long schoolId) {
        Long currentSchoolId = getSchoolId();
        // A null schoolId or no current school both give false, because the current id is compared
        // with equals.
        if (currentSchoolId != null && currentSchoolId.equals(schoolId)) {
            return true;
        }

        return false;
    }

    public static void setHasNewStoryForFriend(boolean hasNewStory) {
        AccountManager.getInstance().setHasNewStoryForFriend(hasNewStory);
        // The topic carries no payload; listeners re-read the flags, for example through
        // hasNewStory.
        EventBus.publish("had_new_story");
    }

    public static void setHasNewStoryForSchool(boolean hasNewStory) {
        AccountManager.getInstance().setHasNewStoryForSchool(hasNewStory);

        EventBus.publish("had_new_story");
    }
    public static void setHasNewStoryForNearby(boolean hasNewStory) {
        // No event here: the nearby flag is stored without notifying had_new_story listeners.
        AccountManager.getInstance().setHasNewStoryForNearby(hasNewStory);
    }
    public static void setHasNewStoryForWorld(boolean hasNewStory) {
        AccountManager.getInstance().setHasNewStoryForWorld(hasNewStory);
        EventBus.publish("had_new_story");
    }

    public static boolean hasNewStory() {
        // Combines the friend, school and world flags; the nearby flag plays no part.
        return hasNewStoryForFriend() || hasNewStoryForSchool() || hasNewStoryForWorld();
    }

    public static boolean hasNewStoryForWorld() {
        DJAccount account = AccountManager.getInstance().getAccount();
        if (account != null) {
            Boolean value = account.getHasNewStoryForWorld();
            // A null column reads as false, because it is compared with Boolean.TRUE and never
            // unboxed.
            if (value != null && value.equals(Boolean.TRUE)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasNewStoryForSchool() {
        DJAccount account = AccountManager.getInstance().getAccount();
        if (account != null) {
            Boolean value = account.getHasNewStoryForSchool();
            if (value != null && value.equals(Boolean.TRUE)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasNewStoryForFriend() {
        DJAccount account = AccountManager.getInstance().getAccount();
        if (account != null) {
            Boolean value = account.getHasNewStoryForFriend();
            if (value != null && value.equals(Boolean.TRUE)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasNewStoryForNearby() {
        DJAccount account = AccountManager.getInstance().getAccount();
        if (account != null) {
            Boolean value = account.getHasNewStoryForNearby();
            if (value != null && value.equals(Boolean.TRUE)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Each timestamp getter returns null both when no account is loaded and when the column is
     * empty.
     */
    public static Long getApiAddressUpdateTimestamp() {
        DJAccount account = AccountManager.getInstance().getAccount();
        return account != null ? account.getApiAddressUpdateTimestamp() : null;
    }

    public static Long getApiFriendListUpdateTimestamp() {
        DJAccount account = AccountManager.getInstance().getAccount();

        return account != null ? account.getApiFriendListUpdateTimestamp() : null;
    }

    public static Long getApiFriendInfoUpdateTimestamp() {
        DJAccount account = AccountManager.getInstance().getAccount();

        return account != null ? account.getApiFriendInfoUpdateTimestamp() : null;
    }

    public static void setApiFriendListUpdateTimestamp(Long timestamp) {
        AccountManager.getInstance().setApiFriendListUpdateTimestamp(timestamp);
    }

    public static void setApiFriendInfoUpdateTimestamp(Long timestamp) {
        AccountManager.getInstance().setApiFriendInfoUpdateTimestamp(timestamp);
    }

    public static void setApiAddressUpdateTimestamp(Long timestamp) {
        AccountManager.getInstance().setApiAddressUpdateTimestamp(timestamp);
    }



    /**
     * This and the other plain setters are written by AccountManager only while an account is
     * loaded; otherwise the value is dropped.
     */
    public static void setImToken(String imToken) {
        AccountManager.getInstance().setImToken(imToken);
    }

    public static void setAuthPasswordText(String authPasswordText) {
        AccountManager.getInstance().setAuthPasswordText(authPasswordText);
    }

    public static void setAuthPasswordTimestamp(Long authPasswordTimestamp) {
        AccountManager.getInstance().setAuthPasswordTimestamp(authPasswordTimestamp);
    }

    public static String getAuthPasswordText() {
        DJAccount account = AccountManager.getInstance().getAccount();
        return account != null ? account.getAuthPasswordText() : null;
    }

    public static String getImToken() {
        DJAccount account = AccountManager.getInstance().getAccount();
        return account != null ? account.getImToken() : null;
    }

}
