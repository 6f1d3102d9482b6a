/*
 * Payload carrying one User under userInfo, plus the inherited DataResponse timestamp.
 */
package com.belnevik.danjuan.api.response.common;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.User;

public class QRCodeUserInfoDataResponse extends DataResponse {
    public User userInfo;
}
