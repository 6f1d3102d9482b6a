/*
 * Holds two Boolean flags, canAuth and isAuthed, and two Long time values, createTime and
 * expiredTime, all nullable boxed fields.
 */
package com.belnevik.danjuan.api.response.user;

import com.belnevik.danjuan.api.response.base.DataResponse;

/**
 * canAuth : true
 * authCode : AUTH_CODE_PLACEHOLDER
 * isAuthed : true
 * expiredTime : 1575212923000
 */

public class UserAuthCheckDataResponse extends DataResponse {

    public Boolean canAuth;
    public Boolean isAuthed;
    public Long createTime;
    public Long expiredTime;

}
