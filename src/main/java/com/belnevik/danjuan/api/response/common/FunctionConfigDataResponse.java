/*
 * Payload carrying one FunctionSwitch object as config, plus the inherited timestamp.
 */
package com.belnevik.danjuan.api.response.common;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.FunctionSwitch;

public class FunctionConfigDataResponse extends DataResponse {
    public FunctionSwitch config;
}
