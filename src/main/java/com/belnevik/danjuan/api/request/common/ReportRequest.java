/*
 * Submits a report to the Report URL with the default HTTP method, naming the reported item by
 * type and rid and listing the reasons as integer codes in reason.
 */
package com.belnevik.danjuan.api.request.common;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.common.InformDataResponse;
import com.belnevik.danjuan.model.enumtype.ReportType;

import java.util.List;

public class ReportRequest extends ApiRequest<InformDataResponse> {

    public ReportType type;
    public Long rid;
    public List<Integer> reason;

    @Override
    public String getUrl() {
        return ApiUrl.Report.getAbsoluteUrl();
    }

}
