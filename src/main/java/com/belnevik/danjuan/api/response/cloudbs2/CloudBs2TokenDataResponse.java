/*
 * Payload carrying a single token string plus the inherited timestamp.
 */
package com.belnevik.danjuan.api.response.cloudbs2;

import com.belnevik.danjuan.api.response.base.DataResponse;

public class CloudBs2TokenDataResponse extends DataResponse {

    public String token;
}
