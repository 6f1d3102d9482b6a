/*
 * Plain serializable holder whose public snake_case fields carry the parts of a WeChat
 * access-token reply.
 */
package com.belnevik.danjuan.api.response.wechat;

import java.io.Serializable;

public class WeChatAccessTokenResponse implements Serializable {

    public String access_token;
    public Integer expires;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
