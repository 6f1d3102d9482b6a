/*
 * Exercises the greenDAO tables through DanjuanDbHelper. A UserRelation is inserted twice under
 * one key, found by owner, user and relation value, matched by a LIKE search across three columns,
 * moved to relation 4 and then deleted. A FriendRequestMessage is then inserted and each of its
 * stored fields is read back.
 */
package com.belnevik.danjuan.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belnevik.danjuan.db.dao.FriendRequestMessageDao;
import com.belnevik.danjuan.db.dao.UserRelationDao;
import com.belnevik.danjuan.db.entity.FriendRequestMessage;
import com.belnevik.danjuan.db.entity.UserRelation;

import org.greenrobot.greendao.query.QueryBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DanjuanDbHelperTest {

    /**
     * Robolectric's application context; every DAO in this test comes from
     * DanjuanDbHelper.getDaoSession with it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The friend row of owner 12 for user 345, read through a fresh session (no entity cache). */
    private UserRelation findFriend() {
        // unique returns null when no row matches, which is how the blacklisted row is shown to be
        // gone. greenDAO throws if more than one row matches.
        QueryBuilder<UserRelation> builder = DanjuanDbHelper.getDaoSession(context).getUserRelationDao().queryBuilder();
        builder.where(UserRelationDao.Properties.OwnerUserId.eq(12L));
        builder.where(UserRelationDao.Properties.UserId.eq(345L));
        // Relation 3 marks the friend row here, and 4 is the value set for blacklisting later on.
        builder.where(UserRelationDao.Properties.Relation.eq(3));
        return builder.unique();
    }

    @Test
    public void userRelationAndFriendRequestRoundTrip() {
        UserRelationDao relationDao = DanjuanDbHelper.getDaoSession(context).getUserRelationDao();
        UserRelation relation = new UserRelation();
        relation.setKey("12_345");
        relation.setOwnerUserId(12L);
        relation.setUserId(345L);
        relation.setUserIdText("345");
        relation.setNickname("alice");
        relation.setNoteName("Mom");
        relation.setUserRole(3);
        relation.setRelation(3);
        relation.setPinyinGroup("M");
        // insertOrReplace goes by the key set above, "12_345", built from owner id and user id.
        relationDao.insertOrReplace(relation);
        // Same owner_user key again: replaced, not added.
        relationDao.insertOrReplace(relation);
        // One row for owner 12 after two inserts proves the second one replaced the first.
        assertEquals(1, relationDao.queryBuilder().where(UserRelationDao.Properties.OwnerUserId.eq(12L)).count());

        UserRelation found = findFriend();
        assertEquals("Mom", found.getNoteName());
        assertEquals("M", found.getPinyinGroup());
        // The stored user role 3 reads back as an official role.
        assertTrue(found.isOfficialRole());
        // "%34%" matches only userIdText "345"; nickname "alice" and note name "Mom" do not
        // contain "34". The count of 1 therefore comes from the user id text alone.
        assertEquals(1, DanjuanDbHelper.getDaoSession(context).getUserRelationDao().queryBuilder()
                .where(UserRelationDao.Properties.OwnerUserId.eq(12L))
                .whereOr(UserRelationDao.Properties.Nickname.like("%34%"),
                        UserRelationDao.Properties.NoteName.like("%34%"),
                        UserRelationDao.Properties.UserIdText.like("%34%"))
                .count());

        // Blacklisting moves the row out of the friend query; deleting removes it.
        found.setRelation(4);
        // update writes the changed relation back under the same key, so findFriend, which
        // requires relation 3, now finds nothing.
        DanjuanDbHelper.getDaoSession(context).getUserRelationDao().update(found);
        assertNull(findFriend());
        DanjuanDbHelper.getDaoSession(context).getUserRelationDao().delete(found);
        // A count over the whole table expects this row to have been the only one.
        assertEquals(0, relationDao.count());

        // Friend requests read back column by column (roles sit between avatar and ext fields).
        FriendRequestMessage request = new FriendRequestMessage(null, 12L, 345L, "alice", "a.png", 1, 2, 5,
                FriendRequestMessage.ExtType.VIDEO.getCode(), "v.mp4", "hi", 1000L, false, null);
        // The id is null, so the DAO assigns the row id and returns it from insert.
        long id = DanjuanDbHelper.getDaoSession(context).getFriendRequestMessageDao().insert(request);
        FriendRequestMessage read = DanjuanDbHelper.getDaoSession(context).getFriendRequestMessageDao()
                .queryBuilder().where(FriendRequestMessageDao.Properties.OwnerUserId.eq(12L)).unique();
        assertEquals(Long.valueOf(id), read.getId());
        assertEquals(Integer.valueOf(1), read.getUserAuth());
        assertEquals(Integer.valueOf(2), read.getUserRole());
        assertEquals(Integer.valueOf(5), read.getSuserRole());
        // The VIDEO ext type is stored as its code, 3.
        assertEquals(Integer.valueOf(3), read.getExtType());
        assertEquals("v.mp4", read.getExtMessage());
        // The boolean columns round-trip as objects: false stays Boolean.FALSE, and the null
        // accepted value stays null on the next line.
        assertEquals(Boolean.FALSE, read.getReaded());
        assertNull(read.getAccepted());
    }
}
