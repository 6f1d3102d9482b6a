/*
 * Builds share requests for WeChat friend chats, QQ, Qzone and Weibo from caller-supplied data
 * holders and dispatches them. In these holders, first is the title, second the description and
 * third the target URL, while the bitmap or extra field supplies the image. Each method fills in
 * the format its SDK expects and then hands the request off. Nothing is returned, so results come
 * back only through the SDK itself or through the IUiListener passed for QQ and Qzone. The QQ and
 * Qzone methods build their Bundle on the calling thread and then post the SDK call through
 * MainThreadPoster.
 */
package com.belnevik.danjuan.core.business.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.belnevik.danjuan.core.R;
import com.belnevik.danjuan.core.business.platform.sdk.QqSdkProvider;
import com.belnevik.danjuan.core.business.platform.sdk.WeChatSdkProvider;
import com.belnevik.danjuan.model.entity.BitmapTextTriple;
import com.belnevik.danjuan.model.entity.DeepTextTriple;
import com.belnevik.danjuan.model.entity.ExtendedTextTriple;
import com.belnevik.danjuan.model.entity.TextBitmapTriple;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.ImageUtils;

import java.util.ArrayList;

public class ShareHelper {

    /**************************************************************************
     * 分享至微信
     **************************************************************************/

    /**
     * 分享到微信好友
     *
     * @param context 分享内容的上下文
     * @param data    分享内容的数据源
     */
    public static void shareToWeChat(Context context, BitmapTextTriple data) {
        // 初始化WXWebpageObject、WXMediaMessage对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = data.third;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // 设置分享内容标题、描述、缩略图
        msg.title = data.first;
        // A null or empty description is left unset rather than sent as an empty string.
        if (data.second != null && data.second.length() > 0) msg.description = data.second;
        // WXMediaMessage carries the thumbnail as raw bytes, so the bitmap is converted to a byte
        // array first.
        msg.thumbData = ImageUtils.bitmapToBytes(data.bitmap);

        // 初始化请求对象Req、写入分享内容
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends the share to a chat with a friend rather than to another WeChat
        // scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送分享数据到微信
        WeChatSdkProvider.getWxApi(context).sendReq(req);
    }


    /**************************************************************************
     * 分享到QQ/QQ空间
     **************************************************************************/

    /**
     * 分享到QQ
     *
     * @param context 分享内容的上下文
     * @param data    分享内容的数据源
     */
    public static void shareToQQ(final Context context, ExtendedTextTriple data, IUiListener callback) {
        // 生成分享所需数据
        final Bundle params = new Bundle();
        // These keys are the parameter names handed to the Tencent share call, starting with
        // request type 1.
        params.putInt("req_type", 1);
        params.putString("title", data.first);

        // A null or empty summary is replaced by a single space, so the summary key is always
        // present and non-empty.
        if (data.second != null && data.second.length() > 0)
            params.putString("summary", data.second);
        else params.putString("summary", " ");

        params.putString("targetUrl", data.third);
        // data.extra is passed as a local image path, whereas the Qzone share sends its image
        // inside a URL list.
        params.putString("imageLocalUrl", data.extra);
        params.putString("appName", AppContextHolder.getString(R.string.app_name));

        // 投递到MainThreadPoster执行
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The Bundle and callback are captured by the Runnable, and the SDK call runs only
                // when the poster executes it. The context must be an Activity because it is cast
                // here, otherwise a ClassCastException is thrown when the Runnable runs.
                QqSdkProvider.getTencent(context)
                        .shareToQQ((Activity) context, params, callback);
            }
        });
    }

    /**
     * 分享到QQ空间
     *
     * @param context 分享内容的上下文
     * @param data    分享内容的数据源
     */
    public static void shareToQzone(final Context context, DeepTextTriple data, IUiListener callback) {
        // 生成分享所需数据
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", data.first);

        if (data.second != null && data.second.length() > 0)
            params.putString("summary", data.second);
        else params.putString("summary", " ");

        params.putString("targetUrl", data.third);
        ArrayList<String> imageUrls = new ArrayList<>();
        // Qzone takes its images as a list, which here holds only data.extra.
        imageUrls.add(data.extra);
        params.putStringArrayList("imageUrl", imageUrls);

        // 投递到MainThreadPoster执行
        MainThreadPoster.getInstance().post(new Runnable() {
            @Override
            public void run() {
                QqSdkProvider.getTencent(context)
                        .shareToQzone((Activity) context, params, callback);
            }
        });
    }

    /**************************************************************************
     * 分享至微博
     **************************************************************************/

    /**
     * 分享到微博
     *
     * @param wbShareApi 微博分享服务
     * @param data       分享内容的数据源
     */
    public static void shareToWeibo(WbShareHandler wbShareApi, TextBitmapTriple data) {
        // 初始化WeiboMultiMessage对象，用来封装多种媒体形式的资料
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // 初始化分享内容的文本信息TextObject对象之后，封装到分享信息对象
        TextObject textObject = new TextObject();
        textObject.text = data.text;
        weiboMessage.textObject = textObject;

        // 初始化分享内容的图片信息ImageObject对象，设置图片，封装到分享信息对象
        ImageObject imageObject = new ImageObject();
        // The same bitmap serves both as the attached image and as the web page thumbnail.
        imageObject.setImageObject(data.bitmap);
        weiboMessage.imageObject = imageObject;

        // 初始化分享内容的网页信息WebpageObject对象，封装到分享信息对象
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.setThumbImage(data.bitmap);
        weiboMessage.mediaObject = webpageObject;

        // 执行客户端发送请求
        wbShareApi.shareMessage(weiboMessage, false);
    }

}
