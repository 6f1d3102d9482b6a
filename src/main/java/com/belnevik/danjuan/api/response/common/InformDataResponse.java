/*
 * Payload wrapping one Report object, plus the inherited DataResponse timestamp.
 */
package com.belnevik.danjuan.api.response.common;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Report;

public class InformDataResponse extends DataResponse {
    public Report report;
}
