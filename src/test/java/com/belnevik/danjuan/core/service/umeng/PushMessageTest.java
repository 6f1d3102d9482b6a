package com.belnevik.danjuan.core.service.umeng;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.message.MessageRepository;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.db.entity.FriendRequestMessage;

import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Signing in binds the account's uid as the push alias, and a pushed
 * friend request that the push service receives is stored for the new-friend list; a push the app
 * can't read is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void aliasFollowsLoginAndPushIsStored() throws Exception {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("push-a", "小安");
        long uid = AccountFacade.getUid();
        // Asked as the push server would be: the uid is bound to this device, so it can be removed.
        boolean[] bound = new boolean[1];
        PushAgent.getInstance(RuntimeEnvironment.getApplication())
                .removeAlias(String.valueOf(uid), "danjuan", (result, message) -> bound[0] = result);
        assertTrue(bound[0]);

        push("{\"msg_id\":\"m0\",\"body\":{\"custom\":\"not json\"}}");
        JSONObject custom = new JSONObject().put("uid", 77).put("nickName", "小白");
        JSONObject message = new JSONObject().put("type", 3).put("subType", 1).put("content", "小白请求添加你为好友")
                .put("custom", custom.toString())
                .put("extra", new JSONObject().put("relaExtType", 1).put("relaExtText", "我是小白").toString());
        push(new JSONObject().put("msg_id", "m1").put("body", new JSONObject().put("custom", message.toString())).toString());
        waitFor(() -> MessageRepository.countUnreadFriendRequests(uid) == 1);
        List<FriendRequestMessage> requests = new ArrayList<>();
        MessageRepository.queryFriendRequests(uid, 0, 20, new Callback<List<FriendRequestMessage>>() {
            @Override
            public void onSuccess(List<FriendRequestMessage> result) {
                requests.addAll(result);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        assertEquals(1, requests.size());
        assertEquals("小白", requests.get(0).getNikename());
        assertEquals("我是小白", requests.get(0).getExtText());
    }

    /** What the push SDK does with a message for this device. */
    private static void push(String body) {
        Robolectric.buildService(UmengPushService.class, new Intent().putExtra("body", body)).create().startCommand(0, 1);
    }
}
