/*
 * Holds a list of UserNearby entries, not plain User objects, in nearUsers.
 */
package com.belnevik.danjuan.api.response.user;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.UserNearby;

import java.util.List;

public class UserNearbyDataResponse extends DataResponse {

    public List<UserNearby> nearUsers;

}
