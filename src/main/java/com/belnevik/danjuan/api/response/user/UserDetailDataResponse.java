/*
 * Carries one User entity in the public user field of DataResponse.
 */
package com.belnevik.danjuan.api.response.user;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.User;

public class UserDetailDataResponse extends DataResponse {

    public User user;

}
