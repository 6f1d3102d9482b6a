/*
 * Runs one WeChat share and one QQ share against the test server as a signed-in user, and records
 * each reported result as a string in one shared list. The WeChat result goes from the started
 * WXEntryActivity to the listener set on the WechatShareReceiver singleton. The QQ result arrives
 * on the IUiListener given to shareToQQ. The receiver is registered and given its listener before
 * the share goes out, so the listener is in place when the entry activity reports back.
 */
package com.belnevik.danjuan.core.business.share;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.belnevik.danjuan.AppTestSupport;
import com.belnevik.danjuan.model.entity.BitmapTextTriple;
import com.belnevik.danjuan.model.entity.ExtendedTextTriple;
import com.belnevik.danjuan.receiver.WechatShareReceiver;
import com.belnevik.danjuan.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A share goes out through ShareHelper and its result comes back the way the app takes
 * it: WeChat's through WXEntryActivity and the share-result broadcast, QQ's through its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void sharesReportTheirResults() {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("sharer", "小钱");
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both channels append to this list, and the final check expects WeChat's entry first,
        // then QQ's.
        final List<String> results = new ArrayList<>();

        WechatShareReceiver.getInstance().register(app);
        WechatShareReceiver.getInstance().setResultListener(new WechatShareReceiver.ShareResultListener() {
            @Override
            public void onShareResult(int result) {
                results.add("wechat " + result);
            }
        });
        BitmapTextTriple wechat = new BitmapTextTriple();
        wechat.first = "邀请你加入";
        wechat.third = ShareUrl.InvitationCode.getAbsoluteUrl() + "?code=WELCOME01";
        wechat.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ShareHelper.shareToWeChat(activity, wechat);
        // The share may start its activity asynchronously. peek only looks at the recorded intent,
        // and the get on the next line takes it off the queue.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Running WXEntryActivity with the captured intent is the path by which the app takes
        // WeChat's answer, which should end at the receiver's listener.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // Waiting here keeps "wechat 0" ahead of any QQ result, so the list order is fixed.
        waitFor(() -> !results.isEmpty());

        ExtendedTextTriple qq = new ExtendedTextTriple();
        qq.first = "邀请你加入";
        qq.third = ShareUrl.InvitationCode.getAbsoluteUrl() + "?code=WELCOME01";
        ShareHelper.shareToQQ(activity, qq, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                results.add("qq done");
            }

            @Override
            public void onError(UiError error) {
                results.add("qq error");
            }

            @Override
            public void onCancel() {
                results.add("qq cancel");
            }
        });
        // Two entries means the QQ callback has fired. "[wechat 0, qq done]" requires WeChat
        // result code 0 and QQ's onComplete rather than onError or onCancel.
        waitFor(() -> results.size() == 2);
        assertEquals("[wechat 0, qq done]", results.toString());
    }
}
