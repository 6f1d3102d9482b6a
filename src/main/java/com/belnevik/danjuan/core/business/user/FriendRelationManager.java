/*
 * Stores and queries the signed-in account's contact relations in a greenDAO table, one row per
 * owner id and contact id pair. Reads hold the shared read lock from LockUtils and writes hold its
 * write lock. Each lock is released in a finally block, and database exceptions are swallowed.
 * Methods that change rows publish "friend_list_changed" on EventBus after unlocking, and status
 * moves also publish "black_list_changed". Each async entry point runs a private worker in an
 * AsyncTask and passes its boolean or list to the callback. buildRelation and the pinyin helpers
 * derive the sort name and group letter that the ordered queries use.
 */
package com.belnevik.danjuan.core.business.user;

import android.os.AsyncTask;

import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.task.TaskRunner;
import com.belnevik.danjuan.db.DanjuanDbHelper;
import com.belnevik.danjuan.db.dao.UserRelationDao;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.LockUtils;
import com.belnevik.danjuan.util.PinyinUtil;
import com.belnevik.danjuan.util.StringUtil;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Every member is static, and the class keeps no fields. State is shared only through the database
 * and the LockUtils locks.
 */
public class FriendRelationManager {
    /**
     * Returns null rather than an empty list when no account is signed in or the query throws, so
     * callers must check for null as well as for an empty result.
     */
    public static List<UserRelation> getRelationsWithNoteName() {
        List<UserRelation> resultList = null;
        final Long uid = AccountFacade.getUid();
        if (uid != null) {
            LockUtils.readLock().lock();
            try {
                QueryBuilder<UserRelation> builder = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().queryBuilder();
                builder.where(UserRelationDao.Properties.OwnerUserId.eq(uid));
                // The two conditions in one where call are joined with AND. This is a plain SQL
                // comparison, so a note name made only of spaces still qualifies, unlike the
                // StringUtil.isBlank checks used elsewhere in this class.
                builder.where(UserRelationDao.Properties.NoteName.isNotNull(), UserRelationDao.Properties.NoteName.notEq(""));
                resultList = builder.list();
            } catch (Exception e) {
                //ignore
            } finally {
                LockUtils.readLock().unlock();
            }
        }
        return resultList;
    }

    /**
     * Writes every given user as a FRIEND_STATUS row built by buildRelation. A null or empty list,
     * or no signed-in account, returns without writing or publishing anything.
     */
    public static void saveFriendList(List<User> friendList) {
        if (friendList == null || friendList.size() <= 0) {
            return;
        }
        final Long uid = AccountFacade.getUid();
        if (uid != null) {
            LockUtils.writeLock().lock();
            try {
                UserRelationDao userRelationDao = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao();
                for (User user : friendList) {
                    // insertOrReplace replaces a clashing row whole instead of merging into it.
                    // The note name, group name and status all take the values built from the
                    // User.
                    userRelationDao.insertOrReplace(buildRelation(uid, user, UserRelationStatusType.FRIEND_STATUS));
                }
            } catch (Exception e) {
                //ignore
            } finally {
                LockUtils.writeLock().unlock();
            }
            EventBus.publish("friend_list_changed");
        }
    }

    /**
     * Refreshes only the display fields of a row that already exists and never creates one.
     * Relation status, note name, group name and the other columns keep their stored values.
     */
    public static void updateRelationFromUser(User user) {
        if (user == null || user.id == null) {
            return;
        }
        final Long uid = AccountFacade.getUid();
        if (uid != null) {
            // The lookup and the save run under one write lock, so no other writer can change the
            // row between them.
            UserRelation relation = null;
            LockUtils.writeLock().lock();
            try {
                UserRelationDao userRelationDao = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao();
                QueryBuilder<UserRelation> builder = userRelationDao.queryBuilder();
                builder.where(UserRelationDao.Properties.OwnerUserId.eq(uid));
                builder.where(UserRelationDao.Properties.UserId.eq(user.id));
                // unique() gives null when this account has no row for the user, and in that case
                // nothing is saved or published.
                relation = builder.unique();
                if (relation != null) {
                    relation.setNickname(user.nickname);
                    relation.setAvatar(user.avatar);
                    relation.setSchoolId(user.schoolId);
                    relation.setSchool(user.school);
                    relation.setSex(user.sex);
                    relation.setAge(user.age);
                    relation.setAuthType(user.authType);

                    // The pinyin name follows the note name when one is set and falls back to the
                    // nickname, so a refreshed nickname only changes sort order for contacts without a
                    // note name. The pinyin group is recomputed from it so both stay in agreement.
                    String name = StringUtil.isBlank(relation.getNoteName()) ? relation.getNickname() : relation.getNoteName();
                    relation.setPinyinName(toPinyin(name));
                    relation.setPinyinGroup(toPinyinInitial(relation.getPinyinName()));

                    // The entity was loaded from the table, so it already carries its key and save
                    // writes back over that same row.
                    userRelationDao.save(relation);
                }
            } catch (Exception e) {
                //ignore
            } finally {
                LockUtils.writeLock().unlock();
            }
            // relation stays non-null even when save threw, so the event can be published without
            // a stored change.
            if (relation != null) {
                EventBus.publish("friend_list_changed");
            }
        }
    }

    /**
     * Hands the work to TaskRunner. onPostExecute delivers the result on the main thread: false
     * when no account is signed in or no friend row exists, true when one was found. Only
     * onSuccess is ever called.
     */
    public static void deleteFriendAsync(final Long userId, final Callback<Boolean> callback) {
        final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return deleteFriend(userId);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (callback != null) {
                    callback.onSuccess(isSuccess);
                }
            }
        };
        TaskRunner.execute(task);
    }

    /**
     * Matches only a row in FRIEND_STATUS, so a contact already moved to a blacklist status yields
     * false. It returns true once the row was found, even if the delete itself threw, because that
     * exception is swallowed.
     */
    private static Boolean deleteFriend(Long uid) {
        final Long ownerUid = AccountFacade.getUid();
        if (ownerUid == null) {
            return false;
        }

        UserRelation relation = null;
        LockUtils.readLock().lock();
        try {
            QueryBuilder<UserRelation> builder = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().queryBuilder();
            builder.where(UserRelationDao.Properties.OwnerUserId.eq(ownerUid));
            builder.where(UserRelationDao.Properties.UserId.eq(uid));
            builder.where(UserRelationDao.Properties.Relation.eq(UserRelationStatusType.FRIEND_STATUS.getCode()));
            relation = builder.build().unique();
        } catch (Exception e) {
            //ignore
        } finally {
            LockUtils.readLock().unlock();
        }
        if (relation != null) {
            LockUtils.writeLock().lock();
            try {
                // The entity from the lookup carries its key, so delete removes that row by key
                // rather than by rerunning the query conditions.
                DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().delete(relation);
            } catch (Exception e) {
                //ignore
            } finally {
                LockUtils.writeLock().unlock();
            }
            EventBus.publish("friend_list_changed");
            return true;
        }
        return false;
    }

    /**
     * Uses the same AsyncTask-through-TaskRunner pattern as deleteFriendAsync, around
     * markBlacklistSender.
     */
    public static void markBlacklistSenderAsync(final Long userId, final Callback<Boolean> callback) {
        final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return markBlacklistSender(userId);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (callback != null) {
                    callback.onSuccess(isSuccess);
                }
            }
        };
        TaskRunner.execute(task);
    }
    /**
     * Uses the same wrapper pattern, around markBlacklistReceiver.
     */
    public static void markBlacklistReceiverAsync(final Long userId, final Callback<Boolean> callback) {
        final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return markBlacklistReceiver(userId);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (callback != null) {
                    callback.onSuccess(isSuccess);
                }
            }
        };
        TaskRunner.execute(task);
    }
    /**
     * Moves a FRIEND_STATUS row to the sender blacklist status. A contact who is not currently a
     * friend, including one already blacklisted, is not matched and yields false.
     */
    private static Boolean markBlacklistSender(Long uid) {
        final Long ownerUid = AccountFacade.getUid();
        if (ownerUid == null) {
            return false;
        }
        UserRelation relation = null;
        LockUtils.readLock().lock();
        try {
            QueryBuilder<UserRelation> builder = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().queryBuilder();
            builder.where(UserRelationDao.Properties.OwnerUserId.eq(ownerUid));
            builder.where(UserRelationDao.Properties.UserId.eq(uid));
            builder.where(UserRelationDao.Properties.Relation.eq(UserRelationStatusType.FRIEND_STATUS.getCode()));
            relation = builder.build().unique();
        } catch (Exception e) {
            //ignore
        } finally {
            LockUtils.readLock().unlock();
        }
        if (relation != null) {
            // The status is changed on the entity before the write lock is taken. update then
            // writes all of the entity's columns back to its row.
            relation.setRelation(UserRelationStatusType.PULL_IN_BLACKLIST_SENDER_STATUS.getCode());
            LockUtils.writeLock().lock();
            try {
                DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().update(relation);
            } catch (Exception e) {
                //ignore
            } finally {
                LockUtils.writeLock().unlock();
            }
            // The row leaves the friend list and joins the blacklist, so both listeners are
            // notified.
            EventBus.publish("friend_list_changed");
            EventBus.publish("black_list_changed");
            return true;
        }
        return false;
    }
    /**
     * Mirrors markBlacklistSender but stores the receiver status. restoreFriend only matches the
     * sender status, so a row marked here is not turned back into a friend by it.
     */
    private static Boolean markBlacklistReceiver(Long uid) {
        final Long ownerUid = AccountFacade.getUid();
        if (ownerUid == null) {
            return false;
        }
        UserRelation relation = null;
        LockUtils.readLock().lock();
        try {
            QueryBuilder<UserRelation> builder = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().queryBuilder();
            builder.where(UserRelationDao.Properties.OwnerUserId.eq(ownerUid));
            builder.where(UserRelationDao.Properties.UserId.eq(uid));
            builder.where(UserRelationDao.Properties.Relation.eq(UserRelationStatusType.FRIEND_STATUS.getCode()));
            relation = builder.build().unique();
        } catch (Exception e) {
            //ignore
        } finally {
            LockUtils.readLock().unlock();
        }
        if (relation != null) {
            relation.setRelation(UserRelationStatusType.PULL_IN_BLACKLIST_RECEIVER_STATUS.getCode());
            LockUtils.writeLock().lock();
            try {
                DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().update(relation);
            } catch (Exception e) {
                //ignore
            } finally {
                LockUtils.writeLock().unlock();
            }
            EventBus.publish("friend_list_changed");
            EventBus.publish("black_list_changed");
            return true;
        }
        return false;
    }

    /**
     * Uses the same wrapper pattern, around restoreFriend.
     */
    public static void restoreFriendAsync(final Long userId, final Callback<Boolean> callback) {
        final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return restoreFriend(userId);
            }
            @Override
            protected void onPostExecute(Boolean isSuccess) {
                if (callback != null) {
                    callback.onSuccess(isSuccess);
                }
            }
        };
        TaskRunner.execute(task);
    }
    /**
     * Reverses only markBlacklistSender. A row in the receiver blacklist status, or one already a
     * friend, is not matched and yields false.
     */
    private static Boolean restoreFriend(Long uid) {
        final Long ownerUid = AccountFacade.getUid();
        if (ownerUid == null) {
            return false;
        }
        UserRelation relation = null;
        LockUtils.readLock().lock();
        try {
            QueryBuilder<UserRelation> builder = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().queryBuilder();
            builder.where(UserRelationDao.Properties.OwnerUserId.eq(ownerUid));
            builder.where(UserRelationDao.Properties.UserId.eq(uid));
            builder.where(UserRelationDao.Properties.Relation.eq(UserRelationStatusType.PULL_IN_BLACKLIST_SENDER_STATUS.getCode()));
            relation = builder.build().unique();
        } catch (Exception e) {
            //ignore
        } finally {
            LockUtils.readLock().unlock();
        }
        if (relation != null) {
            // Setting FRIEND_STATUS makes the row appear again in getFriendRelationsOrdered, which
            // filters on this code.
            relation.setRelation(UserRelationStatusType.FRIEND_STATUS.getCode());
            LockUtils.writeLock().lock();
            try {
                DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().update(relation);
            } catch (Exception e) {
                //ignore
            } finally {
                LockUtils.writeLock().unlock();
            }
            EventBus.publish("friend_list_changed");
            EventBus.publish("black_list_changed");
            return true;
        }
        return false;
    }

    /**
     * Builds an entity in memory only and never touches the database. user must not be null,
     * because user.id is read at once.
     */
    public static UserRelation buildRelation(Long ownerUserId, User user, UserRelationStatusType relationStatusType) {
        UserRelation relation = new UserRelation();
        // The key joins the two ids with an underscore: owner 7 and user 42 give "7_42". A null
        // user.id gives "7_null" through string concatenation.
        relation.setKey(ownerUserId + "_" + user.id);
        relation.setOwnerUserId(ownerUserId);
        relation.setUserId(user.id);
        // The explicit null check stores null instead of the text "null". The text copy lets
        // searchRelations match ids with LIKE, so key "42" finds user 1423.
        relation.setUserIdText(user.id == null ? null : user.id + "");
        relation.setMcId(user.mcId);
        relation.setMcboxId(user.mcboxId);
        relation.setNickname(user.nickname);
        relation.setAvatar(user.avatar);
        relation.setCityId(user.cityId);
        relation.setCity(user.city);
        relation.setSchoolId(user.schoolId);
        relation.setSchool(user.school);
        relation.setGrade(user.grade);
        relation.setUclass(user.uclass);
        relation.setBirthCity(user.birthCity);
        relation.setBirthday(user.birthday);
        relation.setSex(user.sex);
        relation.setAge(user.age);
        relation.setAuthType(user.authType);
        relation.setUserRole(user.role);
        relation.setSignature(user.signature);
        relation.setTel(user.tel);
        relation.setProvince(user.province);
        relation.setProvinceId(user.provinceId);
        relation.setArea(user.area);
        relation.setAreaId(user.areaId);

        relation.setLastUpdateTime(user.updateAt);
        relation.setRelation(relationStatusType.getCode());
        relation.setGroupName(user.tag);
        relation.setNoteName(user.remask);
        relation.setDescription(user.desc);

        // The sort name follows the note name and falls back to the nickname. With remask blank
        // and nickname set, the nickname's pinyin is stored, and the group letter comes from that
        // pinyin.
        String name = StringUtil.isBlank(user.remask) ? user.nickname : user.remask;
        String pinyinName = toPinyin(name);
        relation.setPinyinName(pinyinName);

        String pinyinGroup = toPinyinInitial(pinyinName);
        relation.setPinyinGroup(pinyinGroup);

        return relation;
    }

    /**
     * Delegates to the PinyinUtil singleton with null as its second argument. buildRelation and
     * updateRelationFromUser both go through here, so stored pinyin names come from one
     * conversion.
     */
    public static String toPinyin(String chineseString) {
        return PinyinUtil.getInstance().getPinyin(chineseString, null);
    }

    // Upper-case first letter A-Z, otherwise "#"
    public static String toPinyinInitial(String pinyinName) {
        String preChar = "#";
        if (!StringUtil.isBlank(pinyinName)) {
            // Surrounding spaces are trimmed before the first character is taken. " li si" becomes
            // "LI SI" and gives "L", while "3d" gives '3', which is outside A to Z, so the result
            // stays "#".
            char c = pinyinName.trim().toUpperCase().charAt(0);
            if ('A' <= c && c <= 'Z') {
                preChar = String.valueOf(c);
            }
        }
        return preChar;
    }

    /**
     * Returns this account's row for the contact in any status. The result is null when userId is
     * null, no account is signed in, no row exists, or the query throws.
     */
    public static UserRelation getRelation(final Long userId) {
        UserRelation result = null;
        if (userId != null) {
            final Long uid = AccountFacade.getUid();
            if (uid != null) {
                LockUtils.readLock().lock();
                try {
                    QueryBuilder<UserRelation> builder = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().queryBuilder();
                    builder.where(UserRelationDao.Properties.OwnerUserId.eq(uid));
                    builder.where(UserRelationDao.Properties.UserId.eq(userId));
                    result = builder.unique();
                } catch (Exception e) {
                    //ignore
                } finally {
                    LockUtils.readLock().unlock();
                }
            }
        }
        return result;
    }

    /**
     * A blank key or a null callback returns without ever calling back. Otherwise the callback
     * gets null when no account is signed in or the query throws.
     */
    public static void searchRelations(final String key, final Callback<List<UserRelation>> callback) {
        if (StringUtil.isBlank(key) || callback == null) {
            return;
        }
        // The key is placed between % signs as given, so it matches anywhere in the text. Any % or
        // _ typed inside the key also acts as a LIKE wildcard.
        final String keyPatternStr = "%" + key + "%";
        AsyncTask<Void, Void, List<UserRelation>> task = new AsyncTask<Void, Void, List<UserRelation>>() {
            @Override
            protected List<UserRelation> doInBackground(Void... params) {
                List<UserRelation> resultList = null;
                final Long uid = AccountFacade.getUid();
                if (uid != null) {
                    LockUtils.readLock().lock();
                    try {
                        QueryBuilder<UserRelation> builder = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().queryBuilder();
                        builder.where(UserRelationDao.Properties.OwnerUserId.eq(uid));
                        // whereOr joins the three LIKE tests into one OR group, and that group is
                        // ANDed with the owner filter. A row matches if any one of the three
                        // fields contains the key.
                        builder.whereOr(UserRelationDao.Properties.Nickname.like(keyPatternStr),
                                UserRelationDao.Properties.NoteName.like(keyPatternStr),
                                UserRelationDao.Properties.UserIdText.like(keyPatternStr));
                        resultList = builder.list();
                    } catch (Exception e) {
                        //ignore
                    } finally {
                        LockUtils.readLock().unlock();
                    }
                }
                return resultList;
            }

            @Override
            protected void onPostExecute(List<UserRelation> relations) {
                if (callback != null) {
                    callback.onSuccess(relations);
                }
            }
        };
        // Unlike the other async methods, this starts the task directly with AsyncTask.execute
        // instead of through TaskRunner. Android requires that call on the main thread.
        task.execute();
    }

    /**
     * Takes the owner id from the caller rather than from AccountFacade and returns rows in every
     * relation status, blacklisted ones included.
     */
    public static List<UserRelation> getRelationsOrdered(Long uid) {
        List<UserRelation> result = null;
        LockUtils.readLock().lock();
        try {
            QueryBuilder<UserRelation> builder = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().queryBuilder();
            builder.where(UserRelationDao.Properties.OwnerUserId.eq(uid));
            // Sorting is by group letter only, so rows within one letter come back in database
            // order. In SQLite's default binary comparison "#" sorts before "A", so the non-letter
            // group comes first.
            builder.orderAsc(UserRelationDao.Properties.PinyinGroup);
            result = builder.list();
        } catch (Exception e) {
            //ignore
        } finally {
            LockUtils.readLock().unlock();
        }
        return result;
    }

    /**
     * Returns the same ordering as getRelationsOrdered but only FRIEND_STATUS rows of the
     * signed-in account. The result is null when no account is signed in or the query throws.
     */
    public static List<UserRelation> getFriendRelationsOrdered() {
        List<UserRelation> result = null;
        Long uid = AccountFacade.getUid();
        if (uid != null) {
            LockUtils.readLock().lock();
            try {
                QueryBuilder<UserRelation> builder = DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().queryBuilder();
                builder.where(UserRelationDao.Properties.OwnerUserId.eq(uid));
                builder.where(UserRelationDao.Properties.Relation.eq(UserRelationStatusType.FRIEND_STATUS.getCode()));
                builder.orderAsc(UserRelationDao.Properties.PinyinGroup);
                result = builder.list();
            } catch (Exception e) {
                //ignore
            } finally {
                LockUtils.readLock().unlock();
            }
        }
        return result;
    }
}
