// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (sign-in request/answer).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /** code is "<account id>:<one-time hex>"; state echoes the request's. */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
