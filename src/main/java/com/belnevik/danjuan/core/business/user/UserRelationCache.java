/*
 * Keeps an in-memory map from user id to note name and uses it to build display names. It also
 * wraps relation actions that pair a server call with local updates. Lookups and lists go to
 * FriendRelationManager. Server calls go through UserRelationService, whose callbacks then save
 * friends, update the local database, clean up IM conversations and post events. The name getters
 * read only the map, so refreshNoteNames must run after local friend data changes; reloadFriends
 * and setNoteName call it themselves. RelationGroup turns an ordered relation list into
 * letter-headed groups.
 */
package com.belnevik.danjuan.core.business.user;

import android.os.Bundle;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.user.UserNoteNameRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.user.UserRelaListDataResponse;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.im.ImCallback;
import com.belnevik.danjuan.core.im.ImManager;
import com.belnevik.danjuan.db.DanjuanDbHelper;
import com.belnevik.danjuan.db.dao.UserRelationDao;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.RelationExtType;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.LockUtils;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/*
 *用户关系缓存
 */
public class UserRelationCache {
    /**
     * Null until refreshNoteNames first runs; every getter treats a null map as having no note
     * names and falls back to nicknames.
     */
    private static HashMap<Long,String> noteNames;

    /**
     * Rebuilds the map from the relations FriendRelationManager reports as having a note name. The
     * map is cleared first, so a null or empty query result leaves no note names. Entries with
     * blank note names are skipped, and if two relations share a user id the later one in the list
     * wins.
     */
    public static void refreshNoteNames(){
        if (noteNames == null){
            noteNames = new HashMap<>();
        }
        noteNames.clear();

        List<UserRelation> userRelations = FriendRelationManager.getRelationsWithNoteName();

        if (userRelations!=null && userRelations.size()>0){
            for (UserRelation item : userRelations) {
                if (item != null && !StringUtil.isBlank(item.getNoteName()))
                    noteNames.put(item.getUserId(), item.getNoteName());
            }
        }
    }

    /**
     * With a note name the result pairs it with the nickname, e.g. note "Mom" and nickname "lily"
     * give "Mom (lily)". Without one the result is the nickname alone. A null relation returns
     * null.
     */
    public static String getDisplayName(UserRelation userRelation){
        String name = null;
        if (userRelation != null) {
            String name1 = null;
            if (noteNames != null)
                name1 = noteNames.get(userRelation.getUserId());

            if (StringUtil.isBlank(name1)){
                name = userRelation.getNickname();
            } else {
                name = name1 + " ("+ userRelation.getNickname() +")";
            }
        }
        return name;
    }

    /**
     * Same lookup as getShowName but for a User model: the note name replaces the nickname instead
     * of being combined with it.
     */
    public static String getUserDisplayName(User user){
        String name = null;
        if (user != null) {
            String name1 = null;
            if (noteNames != null)
                name1 = noteNames.get(user.id);

            if (StringUtil.isBlank(name1)) {
                name = user.nickname;
            } else {
                name = name1;
            }
        }
        return name;
    }

    /**
     * Returns the cached note name if it is not blank, else the nickname; unlike getDisplayName,
     * the nickname is not appended.
     */
    public static String getShowName(UserRelation userRelation){
        String name = null;
        if (userRelation != null) {
            String name1 = null;
            if (noteNames != null)
                name1 = noteNames.get(userRelation.getUserId());

            if (StringUtil.isBlank(name1)){
                name = userRelation.getNickname();
            } else {
                name = name1;
            }
        }
        return name;
    }

    /**
     * Returns null when the id is null, the map has not been built yet, or the user has no note
     * name.
     */
    public static String getNoteName(Long userId){
        if (userId != null && noteNames != null){
            return noteNames.get(userId);
        }
        return null;
    }

    /**
     * Scans the list and returns the status of the first relation whose user id matches, decoded
     * from its stored code by getUserRelationStatusTypeByCode. A null list, an empty list, a null
     * id or no match all give NONE.
     */
    public static UserRelationStatusType getRelationStatus(List<UserRelation> friendsOrdered,
            Long userId) {
        if (friendsOrdered == null || friendsOrdered.size() == 0 || userId == null) {
            return UserRelationStatusType.NONE;
        }

        for (UserRelation relation : friendsOrdered) {
            if (userId.equals(relation.getUserId())) {
                return UserRelationStatusType.getUserRelationStatusTypeByCode(relation.getRelation());
            }
        }
        return UserRelationStatusType.NONE;
    }

    /**
     * Loads the owner's ordered relations on every call, so a caller checking many users against
     * one list should load it once and use getRelationStatus.
     */
    public static UserRelationStatusType getRelationStatusOf(Long ownerId, Long userId) {
        List<UserRelation> friendsOrdered = getRelationsOrdered(ownerId);
        return getRelationStatus(friendsOrdered, userId);
    }

    public static UserRelation getRelation(Long userId) {
        return FriendRelationManager.getRelation(userId);
    }

    public static void searchRelations(String keyword, Callback<List<UserRelation>> callback) {
        FriendRelationManager.searchRelations(keyword, callback);
    }

    public static List<UserRelation> getRelationsOrdered(Long ownerId) {
        return FriendRelationManager.getRelationsOrdered(ownerId);
    }

    public static List<UserRelation> getAllRelations() {
        return FriendRelationManager.getFriendRelationsOrdered();
    }

    /**
     * UserRelationService.loadFriends delivers one onSuccess per fetched page, so the save and the
     * note-name rebuild below run once for each page, not once for the whole list.
     */
    public static void reloadFriends(){
        //首先从后台重新拉起好友列表，保存到本地数据库中
        UserRelationService.loadFriends(new Callback<List<User>>() {
            @Override
            public void onSuccess(List<User> result) {
                //保存好友到本地
                FriendRelationManager.saveFriendList(result);

                //当前用户的好友关系改变，刷新备注集合
                refreshNoteNames();
            }

            // Errors are dropped, leaving the local list and note names as they were.
            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Saves friends whose info changed since the stored info timestamp; unlike reloadFriends, it
     * does not rebuild the note-name map. The service calls onSuccess only when the change list is
     * non-empty.
     */
    public static void syncFriendUpdates(){
        //拉起有更改的好友，更改本地数据库

        UserRelationService.loadFriendUpdates( new Callback<List<User>>() {
            @Override
            public void onSuccess(List<User> result) {
                //保存好友到本地
                FriendRelationManager.saveFriendList(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * The server is updated first, and the local row changes only after the server reports
     * success. Either way a "user_note_name_changed" event carries success, userId and noteName,
     * so listeners learn the outcome in one place.
     */
    public static void setNoteName(Long ownerId,
        final Long userId,
        final String noteName) {

        UserNoteNameRequest userNoteNameRequest = new UserNoteNameRequest();
        userNoteNameRequest.relaType = UserRelationStatusType.FRIEND_STATUS;
        userNoteNameRequest.ruid = userId;
        userNoteNameRequest.remarkName = noteName;

        userNoteNameRequest.setCallback(new ApiCallback<DataResponse>() {
            @Override public void onSuccess(ApiRequest<DataResponse> request,
                DataResponse result) {
                // localOk turns false if the query or the update throws. A missing local row
                // leaves it true, so the event can report success when only the server changed.
                UserRelation rel = null;
                boolean localOk = true;
                LockUtils.readLock().lock();
                try {
                    QueryBuilder<UserRelation> qb =
                        DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().queryBuilder();
                    qb.where(UserRelationDao.Properties.OwnerUserId.eq(ownerId));
                    qb.where(UserRelationDao.Properties.UserId.eq(userId));
                    qb.where(UserRelationDao.Properties.Relation.eq(UserRelationStatusType.FRIEND_STATUS.getCode()));
                    // Only this owner's friend row for userId matches; greenDAO's unique() throws
                    // when more than one row matches, which lands in the catch below.
                    rel = qb.unique();
                } catch (Exception ex) {
                    localOk = false;
                } finally {
                    LockUtils.readLock().unlock();
                }

                if (rel != null) {
                    rel.setNoteName(noteName);
                    // The pinyin sort key follows the shown name: the note name when it is not
                    // blank, else the nickname. Clearing a note name therefore moves the friend
                    // back under the nickname's letter. The group initial is derived from the same
                    // pinyin string.
                    String pinyinName = FriendRelationManager.toPinyin(!StringUtil.isBlank(noteName)?noteName : rel.getNickname());
                    rel.setPinyinName(pinyinName);
                    rel.setPinyinGroup(FriendRelationManager.toPinyinInitial(pinyinName));

                    // The read lock was released in the finally above before this write lock is
                    // taken, so the two never nest.
                    LockUtils.writeLock().lock();
                    try {
                        DanjuanDbHelper.getDaoSession(AppContextHolder.getContext()).getUserRelationDao().update(rel);
                    } catch (Exception ex) {
                        localOk = false;
                    } finally {
                        LockUtils.writeLock().unlock();
                    }
                }

                // Runs even when no local row was found or saving failed, so the map matches
                // whatever the database now holds.
                refreshNoteNames();

                Bundle b = new Bundle();
                b.putBoolean("success", localOk);
                b.putLong("userId", userId);
                b.putString("noteName", noteName);
                EventBus.publish("user_note_name_changed", b);
            }

            // On server failure nothing local changes; the event reports failure and the server
            // message is shown as a toast.
            @Override public void onError(int code, String message) {
                Bundle b = new Bundle();
                b.putBoolean("success", false);
                b.putLong("userId", userId);
                b.putString("noteName", noteName);
                EventBus.publish("user_note_name_changed", b);
                ToastUtils.showText(AppContextHolder.getContext(),message);
            }
        });

        userNoteNameRequest.executeAsync();
    }

    public static void addFriendWithExt(Long ruid,
            RelationExtType extType,
            String extMessage,
            String extText,
            Callback<DataResponse> callback) {

        UserRelationService.addFriend(ruid, extType, extMessage, extText, callback);
    }

    /**
     * The caller's callback runs before the friend list reload starts, so it cannot count on the
     * new friend being in the local list yet.
     */
    public static void confirmFriendAndSync(final Long ruid,
            final Callback<Boolean> callback) {

        UserRelationService.confirmFriend(ruid, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (callback!=null) {callback.onSuccess(result);}
                //进行重新拉取好友列表
                reloadFriends();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback!=null) {callback.onError(errorCode, errorMsg);}
            }
        });
    }

    /**
     * The server delete runs first. On success the caller is told true at once; then the local
     * relation is removed and the private IM conversation's messages and the conversation itself
     * are cleared, without waiting for any of these to finish. On server failure nothing local is
     * touched.
     */
    public static void deleteFriendAndConversation(final Long ruid,
            final Callback<Boolean> callback) {

        UserRelationService.deleteFriend(ruid, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (callback!=null){callback.onSuccess(true);}

                saveFriendRelation(ruid, null);
                ImManager.clearMessages(Conversation.ConversationType.PRIVATE, ruid + "", null);
                ImManager.removeConversation(Conversation.ConversationType.PRIVATE, String.valueOf(ruid), null);}

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback!=null) {callback.onError(errorCode, errorMsg);}
            }
        });
    }

    /**
     * Removes the user's relation from the local store through
     * FriendRelationManager.deleteFriendAsync and forwards its outcome; a null callback is
     * allowed.
     */
    public static void saveFriendRelation(Long userId,
            Callback<Boolean> callback) {

        FriendRelationManager.deleteFriendAsync(userId, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (callback!=null)
                    callback.onSuccess(result);

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback!=null)
                    callback.onError(errorCode, errorMsg);

            }
        });
    }

    /**
     * After the server call, the local mark runs asynchronously while the IM messages and private
     * conversation are cleared straight away. The caller hears back only once the local mark
     * finishes. After that, the user is added to the IM blacklist and friends reload. The service
     * reports true on each server success, and a false result reaches the caller as error -1.
     */
    public static void pullIntoBlacklistAndSync(final Long ruid,
            final Callback<Boolean> callback) {

        UserRelationService.pullIntoBlacklist(ruid, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result){
                    FriendRelationManager.markBlacklistSenderAsync(ruid, new Callback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (callback!=null) { callback.onSuccess(result);}
                            //进行重新拉取好友列表
                            ImManager.addToBlacklist( String.valueOf(ruid),(ImCallback) null);
                            reloadFriends();
                        }
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (callback!=null) {callback.onError(errorCode,errorMsg);}
                        }
                    });

                    ImManager.clearMessages(Conversation.ConversationType.PRIVATE,ruid + "", null);
                    ImManager.removeConversation(Conversation.ConversationType.PRIVATE,String.valueOf(ruid), null);
                }else{
                    if (callback!=null) {callback.onError(-1,"拉黑失败！");}
                }
            }
            @Override
            public void onError(int code, String message) {
                if (callback!=null) {callback.onError(code,message);}
            }
        });
    }

    /**
     * Counterpart of pullIntoBlacklistAndSync: the local relation is restored and the user leaves
     * the IM blacklist before the friend list reloads. IM messages and conversations are not
     * touched here.
     */
    public static void removeFromBlacklistAndSync(final Long ruid,
            final Callback<Boolean> callback) {

        UserRelationService.removeFromBlacklist(ruid, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {

                if (result){
                    FriendRelationManager.restoreFriendAsync(ruid, new Callback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (callback!=null) {callback.onSuccess(result);}
                            //进行重新拉取好友列表

                            ImManager.removeFromBlacklist(String.valueOf(ruid), null);
                            reloadFriends();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (callback!=null) {callback.onError(errorCode, errorMsg);}
                        }
                    });
                }else{
                    if (callback!=null) {callback.onError(-1,"解除拉黑失败！");}
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback!=null) {callback.onError(errorCode, errorMsg);}
            }
        });
    }

    public static void loadBlacklistRelations(Callback<UserRelaListDataResponse> callback) {
        UserRelationService.loadBlacklist(callback);
    }

    /**
     * One letter heading with the relations filed under it; letter is the relation's pinyin group,
     * or "#" when that is blank.
     */
    public static class RelationGroup {
        public String letter;
        public List<UserRelation> relations = new ArrayList<>();

        /**
         * Relations keep their input order within each group, and a relation already in its group
         * (by equals) is not added twice. Groups are then sorted by String.compareTo on the
         * letter, so "#" (char 35) comes before digits and letters. Null or empty input returns
         * null rather than an empty list.
         */
        public static ArrayList<RelationGroup> groupByLetter(List<UserRelation> relations) {
            if (relations!=null && relations.size()>0) {
                ArrayList<RelationGroup> groups = new ArrayList<>();

                //根据不同的字母分组
                for (UserRelation relation : relations) {
                    String letter = (relation.getPinyinGroup());
                    if (StringUtil.isBlank(letter)) {
                        letter = "#";
                    }

                    RelationGroup selectedGroup = null;
                    // Linear search over the groups built so far, so each relation costs one pass
                    // over the distinct letters seen.
                    for (RelationGroup parent : groups) {
                        if (letter.equals(parent.letter)) {
                            selectedGroup = parent;
                            break;
                        }
                    }

                    if (selectedGroup == null) {
                        selectedGroup = new RelationGroup();
                        selectedGroup.letter = letter;
                        groups.add(selectedGroup);
                    }

                    if (!selectedGroup.relations.contains(relation)) {
                        selectedGroup.relations.add(relation);
                    }
                }

                //对分组进行排序
                Collections.sort(groups, new Comparator<RelationGroup>() {
                    @Override public int compare(RelationGroup o1, RelationGroup o2) {
                        return o1.letter.compareTo(o2.letter);
                    }
                });

                return groups;
            }

            return null;
        }
    }
}
