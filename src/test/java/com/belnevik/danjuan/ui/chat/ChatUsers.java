package com.belnevik.danjuan.ui.chat;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.MediaStore;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.comment.CommentAddRequest;
import com.belnevik.danjuan.api.request.login.LoginRequest;
import com.belnevik.danjuan.api.request.story.WriteStoryRequest;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.login.LoginManager;
import com.belnevik.danjuan.model.enumtype.LoginType;
import com.belnevik.danjuan.model.enumtype.StoryType;
import com.belnevik.danjuan.ui.image.MediaInfo;

import io.rong.imlib.RongIMClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * Chat and message tests: users of one app install, signed in one after the other through the
 * app's login, and the app's own requests run to their answer.
 */
public final class ChatUsers {

    private ChatUsers() {
    }

    /**
     * The host's part: Android lists the app's own process, which ImController looks for before it
     * starts IM.
     */
    private static void hostProcess() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    /** Registers and signs in a new user (the first one starts the app); returns the uid. */
    public static long register(String openId, String nickname) {
        hostProcess();
        if (AccountFacade.isLoggedIn()) {
            LoginManager.getInstance().logout();
        }
        AppTestSupport.registerAndLogin(openId, nickname);
        waitConnected();
        return AccountFacade.getUid();
    }

    /** Signs out and back in as an earlier user. */
    public static void switchTo(String openId, long uid) {
        LoginManager.getInstance().logout();
        LoginRequest login = new LoginRequest();
        login.type = LoginType.QQ;
        login.token = "token-" + openId;
        login.tokenId = openId;
        LoginManager.getInstance().login(login);
        waitFor(() -> AccountFacade.isLoggedIn() && AccountFacade.getUid() == uid);
    }

    public static void waitConnected() {
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    /** Runs one of the app's requests and returns its answer. */
    public static <T> T call(ApiRequest<T> request) {
        Object[] answer = new Object[1];
        request.setCallback(new ApiCallback<T>() {
            @Override
            public void onSuccess(ApiRequest<T> r, T data) {
                answer[0] = data;
            }

            @Override
            public void onError(int code, String message) {
                answer[0] = new AssertionError(code + " " + message);
            }
        });
        request.executeAsync();
        waitFor(() -> answer[0] != null);
        if (answer[0] instanceof AssertionError) {
            throw (AssertionError) answer[0];
        }
        @SuppressWarnings("unchecked")
        T data = (T) answer[0];
        return data;
    }

    /** The signed-in user writes a text story; returns its id. */
    public static long writeStory(String content) {
        WriteStoryRequest write = new WriteStoryRequest();
        write.type = StoryType.TEXT;
        write.content = content;
        return call(write).story.id;
    }

    /** The signed-in user comments on the story. */
    public static void comment(long story, String content) {
        CommentAddRequest comment = new CommentAddRequest();
        comment.type = 1;
        comment.rid = story;
        comment.content = content;
        call(comment);
    }

    /** Opens the chat with the target, as a profile does, once IM is connected. */
    public static ActivityController<ChatConversationActivity> openChat(long target) {
        Intent intent = new ChatConversationActivity.IntentBuilder(RuntimeEnvironment.getApplication())
                .withConversationType(1).withTargetId(String.valueOf(target)).build();
        ActivityController<ChatConversationActivity> chat = Robolectric.buildActivity(ChatConversationActivity.class, intent).setup();
        waitConnected();
        return chat;
    }

    /** Sends a 40x30 image from the chat screen, as the picker returns it. */
    static void sendImage(ChatConversationActivity chat, String name) throws IOException {
        chat.findViewById(R.id.btn_image).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        ArrayList<MediaInfo> picked = new ArrayList<>();
        picked.add(new MediaInfo(1, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, name, photo.getPath(), 0));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_list", picked));
    }
}
