/*
 * Wraps one User entity in the user field of DataResponse.
 */
package com.belnevik.danjuan.api.response.user;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.User;

public class RegisterDataResponse extends DataResponse {

    public User user;

}
