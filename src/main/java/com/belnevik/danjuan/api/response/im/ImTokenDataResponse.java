/*
 * Holds one public String token field, the only state added to DataResponse.
 */
package com.belnevik.danjuan.api.response.im;

import com.belnevik.danjuan.api.response.base.DataResponse;

/**
 * token : IM_TOKEN_PLACEHOLDER
 */


public class ImTokenDataResponse extends DataResponse {
    public String token;

}
