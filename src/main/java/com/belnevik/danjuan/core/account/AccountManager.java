/*
 * Keeps the current account as a DJAccount row read through greenDAO. User, SchoolModel and
 * UserSetting objects are parsed lazily from that row's JSON columns and cached. The row is loaded
 * when the singleton is built and reloaded on demand by getAccount. login, logout and
 * switchAccount move the isLogin flag between rows, and each setter writes its change straight
 * back with updateAccount. Database reads run under LockUtils' read lock and writes under its
 * write lock. Any database exception is swallowed and becomes a null result or a skipped write.
 */
package com.belnevik.danjuan.core.account;

import com.google.gson.Gson;
import com.belnevik.danjuan.db.DanjuanDbHelper;
import com.belnevik.danjuan.db.dao.DJAccountDao;
import com.belnevik.danjuan.db.entity.DJAccount;
import com.belnevik.danjuan.model.entity.SchoolModel;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.entity.UserSetting;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DebugLog;
import com.belnevik.danjuan.util.LockUtils;

import org.greenrobot.greendao.query.QueryBuilder;

public class AccountManager {

    private User currentUser;
    private UserSetting currentSetting;
    private SchoolModel currentSchool;
    /**
     * The field initializer runs during construction, so the database is queried as soon as Holder
     * creates the singleton; AppContextHolder must already hold the context then.
     */
    private DJAccount currentAccount = this.queryAccount();


    /**
     * Parses the stored JSON once and caches the User; with no account or no JSON it stays null
     * and parsing is tried again on the next call.
     */
    public User getUser() {
        if (this.currentUser == null) {
            DJAccount account = this.getAccount();
            if (account != null) {
                if (account.getUserInfoJson() != null) {
                    Gson gson = new Gson();
                    this.currentUser = gson.fromJson(account.getUserInfoJson(), User.class);
                }
            }
        }

        return this.currentUser;
    }

    public static AccountManager getInstance() {
        return Holder.instance;
    }

    /**
     * While nothing is cached, each call queries again for the row marked isLogin, so a null
     * result is retried every time.
     */
    public DJAccount getAccount() {
        if (this.currentAccount == null) {
            this.currentAccount = this.queryAccount();
        }

        return this.currentAccount;
    }

    public SchoolModel getSchool() {
        if (this.currentSchool == null) {
            DJAccount account = this.getAccount();
            if (account != null) {
                if (account.getSchoolJson() != null) {
                    Gson gson = new Gson();
                    this.currentSchool = gson.fromJson(account.getSchoolJson(), SchoolModel.class);
                }
            }
        }

        return this.currentSchool;
    }

    public UserSetting getSetting() {
        if (this.currentSetting == null) {
            DJAccount account = this.getAccount();
            if (account != null) {
                if (account.getSettingJson() != null) {
                    Gson gson = new Gson();
                    this.currentSetting = gson.fromJson(account.getSettingJson(), UserSetting.class);
                }
            }
        }

        return this.currentSetting;
    }


    /**
     * limit(1) with unique() yields the first row with isLogin true, or null when there is none;
     * any exception also yields null.
     */
    private DJAccount queryAccount() {
        LockUtils.readLock().lock();
        try {
            QueryBuilder<DJAccount> queryBuilder = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getDJAccountDao().queryBuilder();
            queryBuilder.where(DJAccountDao.Properties.IsLogin.eq(true));
            queryBuilder.limit(1);
            return queryBuilder.build().unique();
        } catch (Exception e) {
            return null;
        } finally {
            LockUtils.readLock().unlock();
        }
    }

    public boolean isLoggedIn() {
        // Reads the field directly rather than through getAccount, so no database query happens
        // here.
        return this.currentAccount != null && this.currentAccount.getIsLogin();
    }

    public void login(String loginToken, User user, Long loginTimestamp) {
        // A missing token, user or user id makes login do nothing at all, not even an account
        // switch.
        if (loginToken == null || user == null || user.id == null) {
            return;
        }

        // Unflags a different cached account first; if the cached account already has this uid, or
        // none is cached, nothing changes there.
        this.switchAccount(user.id);
        this.currentUser = user;

        // Still null when no account was cached, or when switchAccount found no row for this uid,
        // so the row is looked up directly.
        if (this.currentAccount == null) {
            this.currentAccount = this.queryAccountByUid(user.id);
        }

        // An existing account gets isLogin set and its token, timestamp and user JSON rewritten.
        if (this.currentAccount != null) {
            this.currentAccount.setIsLogin(true);
            this.currentAccount.setLoginToken(loginToken);
            this.currentAccount.setLoginTimestamp(loginTimestamp);
            // login stores user.toString() here, while setUser stores gson.toJson(user); getUser
            // parses the column with Gson.
            this.currentAccount.setUserInfoJson(user.toString());
            this.updateAccount(this.currentAccount);
        } else {
            // No row exists for this uid yet, so a new one is built and inserted.
            this.currentAccount = new DJAccount();
            this.currentAccount.setUid(user.id);
            this.currentAccount.setLoginTimestamp(loginTimestamp);
            this.currentAccount.setIsLogin(true);
            this.currentAccount.setLoginToken(loginToken);
            this.currentAccount.setUserInfoJson(user.toString());
            LockUtils.writeLock().lock();
            try {
                DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getDJAccountDao().insert(this.currentAccount);
            } catch (Exception e) {
                // On a failed insert the exception is dropped and currentAccount keeps the unsaved
                // row in memory.
                return;
            } finally {
                LockUtils.writeLock().unlock();
            }
        }
    }

    public void logout() {

        // The row is unflagged in the database before the cache is cleared, so the next getAccount
        // query finds no row from this account marked isLogin.
        if (this.currentAccount != null) {
            this.currentAccount.setIsLogin(false);
            this.updateAccount(this.currentAccount);
            this.currentAccount = null;
        }

        // Clearing the parsed caches makes the getters parse again from whichever account is
        // loaded next.
        this.currentUser = null;
        this.currentSchool = null;
        this.currentSetting = null;
    }

    public void setUser(User user) {
        if (user == null || user.id == null) {
            return;
        }
        // Cached before switchAccount, which clears only the school and setting caches, so this
        // user survives the switch.
        this.currentUser = user;
        this.switchAccount(user.id);
        if (this.currentAccount != null) {
            Gson gson = new Gson();
            this.currentAccount.setUserInfoJson(gson.toJson(user));
            this.updateAccount(this.currentAccount);
        } else {
            // The user stays cached in memory, but nothing is written to the database.
            DebugLog.error("DJAccountManager","ERROR mCurrentAccount == null");
        }
    }

    /**
     * Acts only when a different uid is cached. For example, with cached uid 7 and new uid 9, row
     * 7 is unflagged, the school and setting caches are dropped, and row 9 is flagged if it
     * exists; otherwise currentAccount becomes null. With nothing cached, or the same uid, it does
     * nothing.
     */
    private void switchAccount(Long uid) {
        if (uid == null) {
            return;
        }

        if (this.currentAccount != null && !this.currentAccount.getUid().equals(uid)) {
            this.currentAccount.setIsLogin(false);
            this.updateAccount(this.currentAccount);
            this.currentSchool = null;
            this.currentSetting = null;
            this.currentAccount = queryAccountByUid(uid);

            if (this.currentAccount != null) {
                this.currentAccount.setIsLogin(true);
                this.updateAccount(this.currentAccount);
            }
        }
    }

    /**
     * Every write of an existing row goes through here; a failed update is swallowed, and the
     * in-memory account keeps the new values.
     */
    private void updateAccount(DJAccount account) {
        LockUtils.writeLock().lock();
        try {
            DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getDJAccountDao().update(account);
        } catch (Exception e) {
            return;
        } finally {
            LockUtils.writeLock().unlock();
        }

    }

    /**
     * Same locking and error handling as queryAccount, but it matches by uid whatever the isLogin
     * value.
     */
    private DJAccount queryAccountByUid(Long uid) {
        LockUtils.readLock().lock();
        try {
            QueryBuilder<DJAccount> queryBuilder = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getDJAccountDao().queryBuilder();
            queryBuilder.where(DJAccountDao.Properties.Uid.eq(uid));
            queryBuilder.limit(1);
            return queryBuilder.build().unique();
        } catch (Exception e) {
            return null;
        } finally {
            LockUtils.readLock().unlock();
        }
    }

    public void setSchool(SchoolModel school) {
        if (school == null) {
            return;
        }

        this.currentSchool = school;

        // Checks the field directly rather than calling getAccount; with no account loaded, the
        // school is cached in memory only and is not stored.
        if (this.currentAccount != null) {
            Gson gson = new Gson();
            this.currentAccount.setSchoolJson(gson.toJson(school));
            this.updateAccount(this.currentAccount);
        }
    }

    public void setSetting(UserSetting setting) {
        if (setting == null) {
            return;
        }

        this.currentSetting = setting;

        if (this.currentAccount != null) {
            Gson gson = new Gson();
            this.currentAccount.setSettingJson(gson.toJson(this.currentSetting));
            this.updateAccount(this.currentAccount);
        }
    }


    private AccountManager() {
    }

    /**
     * The instance is created on the first getInstance call, when Holder is initialized, and this
     * runs queryAccount through the field initializer.
     */
    private static class Holder {
        public static AccountManager instance = new AccountManager();
    }

    /**
     * These flag and timestamp setters check the field directly, not getAccount, so they do
     * nothing until an account has been loaded or logged in.
     */
    public void setHasNewStoryForFriend(Boolean hasNewStoryForFriend) {
        if (this.currentAccount != null) {
            this.currentAccount.setHasNewStoryForFriend(hasNewStoryForFriend);
            this.updateAccount(this.currentAccount);
        }
    }

    public void setHasNewStoryForSchool(Boolean hasNewStoryForSchool) {
        if (this.currentAccount != null) {
            this.currentAccount.setHasNewStoryForSchool(hasNewStoryForSchool);
            this.updateAccount(this.currentAccount);
        }
    }

    public void setHasNewStoryForNearby(Boolean hasNewStoryForNearby) {
        if (this.currentAccount != null) {
            this.currentAccount.setHasNewStoryForNearby(hasNewStoryForNearby);
            this.updateAccount(this.currentAccount);
        }
    }

    public void setHasNewStoryForWorld(Boolean hasNewStoryForWorld) {
        if (this.currentAccount != null) {
            this.currentAccount.setHasNewStoryForWorld(hasNewStoryForWorld);
            this.updateAccount(this.currentAccount);
        }
    }

    public void setApiFriendListUpdateTimestamp(Long timestamp) {
        if (this.currentAccount != null) {
            this.currentAccount.setApiFriendListUpdateTimestamp(timestamp);
            this.updateAccount(this.currentAccount);
        }
    }

    public void setApiFriendInfoUpdateTimestamp(Long timestamp) {
        if (this.currentAccount != null) {
            this.currentAccount.setApiFriendInfoUpdateTimestamp(timestamp);
            this.updateAccount(this.currentAccount);
        }
    }

    public void setApiAddressUpdateTimestamp(Long timestamp) {
        if (this.currentAccount != null) {
            this.currentAccount.setApiAddressUpdateTimestamp(timestamp);
            this.updateAccount(this.currentAccount);
        }
    }

    public void setImToken(String imToken) {
        if (this.currentAccount != null) {
            this.currentAccount.setImToken(imToken);
            this.updateAccount(this.currentAccount);
        }
    }

    public void setAuthPasswordText(String authPasswordText) {
        if (this.currentAccount != null) {
            this.currentAccount.setAuthPasswordText(authPasswordText);
            this.updateAccount(this.currentAccount);
        }
    }

    public void setAuthPasswordTimestamp(Long authPasswordTimestamp) {
        if (this.currentAccount != null) {
            this.currentAccount.setAuthPasswordTimestamp(authPasswordTimestamp);
            this.updateAccount(this.currentAccount);
        }
    }


}
