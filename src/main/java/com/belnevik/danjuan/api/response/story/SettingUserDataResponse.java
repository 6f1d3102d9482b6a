/*
 * Holds three Boolean flags, isBlack, hideHe and hideMe; boxed types allow null as well as true or
 * false.
 */
package com.belnevik.danjuan.api.response.story;

import com.belnevik.danjuan.api.response.base.DataResponse;

/**
 * isBlack : 0
 * hideHe : 0
 * hideMe : 0
 */

public class SettingUserDataResponse extends DataResponse {

    public Boolean isBlack;
    public Boolean hideHe;
    public Boolean hideMe;
}
