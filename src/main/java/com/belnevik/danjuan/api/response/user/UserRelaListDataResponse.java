/*
 * Holds User entities in items, typed as the concrete ArrayList rather than List.
 */
package com.belnevik.danjuan.api.response.user;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.User;

import java.util.ArrayList;

public class UserRelaListDataResponse extends DataResponse {

    public ArrayList<User> items;

}
