/*
 * Holds the User entities in items as a List, null until assigned.
 */
package com.belnevik.danjuan.api.response.user;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.User;

import java.util.List;

public class UserSearchDataResponse extends DataResponse {

    public List<User> items;

}
