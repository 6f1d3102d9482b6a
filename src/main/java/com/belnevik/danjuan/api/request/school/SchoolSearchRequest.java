/*
 * Searches schools by an optional keyword, school type and region ids, with paging. It POSTs to
 * the SchoolSearch endpoint.
 */
package com.belnevik.danjuan.api.request.school;

import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.school.SchoolSearchDataResponse;
import com.belnevik.danjuan.model.enumtype.SchoolType;

public class SchoolSearchRequest extends ApiRequest<SchoolSearchDataResponse> {

    /**
     * 搜索关键字
     */
    @Option
    public String keyword;

    /**
     * 学校类型(枚举）
     * 如S1：中小学；S2：中专；
     * S3：小初高；S4：大专；
     * S5：本科；
     * S6：硕士；
     * S7：博士
     */
    @Option
    public SchoolType schoolType;

    /**
     * 所在省id
     */
    @Option
    public Long provinceId;

    /**
     * 所在市id
     */
    @Option
    public Long cityId;

    /**
     * 所在区id
     */
    @Option
    public Long areaId;

    /**
     * 列表页数
     */
    public Integer pageIndex;

    /**
     * 每页长度
     */
    public Integer pageSize = 20;

    @Override
    public HttpMethod getHttpMethod() {
        // Uses POST here, while the detail and nearby school lookups use GET.
        return HttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ApiUrl.SchoolSearch.getAbsoluteUrl();
    }
}
