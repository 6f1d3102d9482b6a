/*
 * Payload listing SignFriendInfo entries under friends, plus the timestamp inherited from
 * DataResponse.
 */
package com.belnevik.danjuan.api.response.early_sign;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.SignFriendInfo;

import java.util.List;

public class SignFriendDataResponse extends DataResponse {
    public List<SignFriendInfo> friends;
}
