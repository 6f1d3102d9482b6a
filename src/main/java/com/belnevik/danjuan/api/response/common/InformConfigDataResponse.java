/*
 * Payload whose config is a list of ReportReason, plus the inherited DataResponse timestamp.
 */
package com.belnevik.danjuan.api.response.common;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.ReportReason;

import java.util.List;

public class InformConfigDataResponse extends DataResponse {
    public List<ReportReason> config;
}
