/*
 * Builds friend relations from plain User objects and checks how RelationGroup.groupByLetter
 * splits them into ordered letter groups. One case has a duplicate entry and one has an empty
 * input.
 */
package com.belnevik.danjuan.core.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belnevik.danjuan.core.business.user.UserRelationCache.RelationGroup;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The letter groups of the friend list: names go by pinyin, a remark name wins over the nickname,
 * anything not starting with a letter goes under "#", listed first.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRulesTest {

    /**
     * Every relation built here is owned by user 1 with FRIEND_STATUS. The remark is written to
     * the field named remask.
     */
    private static UserRelation relation(long id, String nickname, String remark) {
        User user = new User();
        user.id = id;
        user.nickname = nickname;
        user.remask = remark;
        return FriendRelationManager.buildRelation(1L, user, UserRelationStatusType.FRIEND_STATUS);
    }

    @Test
    public void groupsFollowPinyinAndRemarkNames() {
        UserRelation ming = relation(2, "小明", null);
        UserRelation zed = relation(3, "Zed", "阿泽");
        // ming is listed twice, yet every group has size 1, so the duplicate is counted once.
        // "007" lands under "#", Zed under "A" by its remark 阿泽 rather than "Z", and 小明 under "X".
        List<UserRelation> all = Arrays.asList(ming, relation(4, "007", null), zed, ming);
        List<String> letters = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (RelationGroup group : RelationGroup.groupByLetter(all)) {
            letters.add(group.letter);
            sizes.add(group.relations.size());
        }
        assertEquals(Arrays.asList("#", "A", "X"), letters);
        assertEquals(Arrays.asList(1, 1, 1), sizes);
        // The pinyin name is lower case with no separator between syllables.
        assertEquals("xiaoming", ming.getPinyinName());
    }

    @Test
    public void noFriendsGiveNoGroups() {
        // An empty list yields null, not an empty list of groups, so callers must check for null.
        assertNull(RelationGroup.groupByLetter(new ArrayList<UserRelation>()));
    }
}
