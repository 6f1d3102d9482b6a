/*
 * Payload carrying one nullable Long storyId plus the inherited timestamp.
 */
package com.belnevik.danjuan.api.response.early_sign;

import com.belnevik.danjuan.api.response.base.DataResponse;

public class SignHoldCoverDataResponse extends DataResponse {
    public Long storyId;
}
