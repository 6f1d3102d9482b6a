/*
 * Holds one nullable Boolean isExist flag on top of DataResponse.
 */
package com.belnevik.danjuan.api.response.user;

import com.belnevik.danjuan.api.response.base.DataResponse;

/**
 * isExist : true
 */

public class UserRelationCheckDataResponse extends DataResponse {

    public Boolean isExist;

}
