/*
 * Carries one User entity in the public user field on top of DataResponse.
 */
package com.belnevik.danjuan.api.response.login;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.User;

public class LoginDataResponse extends DataResponse {

    public User user;

}
