/*
 * Lets other code receive each parsed push message from the push service.
 */
package com.belnevik.danjuan.core.service.umeng;

import com.umeng.message.entity.UMessage;

/**
 * 推送消息回调接口
 *
 */
public interface PushMessageCallback {

    void onMessageReceived(UMessage msg);
}
