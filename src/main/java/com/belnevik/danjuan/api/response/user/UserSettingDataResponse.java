/*
 * Wraps one UserSetting object; the field is public, and userSetting() returns that same reference
 * unchanged, null included.
 */
package com.belnevik.danjuan.api.response.user;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.UserSetting;

/**
 * userSetting : {"am_show_reach":true,"pm_show_reach":true}
 */

public class UserSettingDataResponse extends DataResponse {

    public UserSetting userSetting;

    public UserSetting userSetting() {
        return userSetting;
    }
}
