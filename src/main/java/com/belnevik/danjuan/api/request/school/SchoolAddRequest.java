/*
 * Carries the fields for adding a school: its name, its type, and the province, city and area,
 * each as an id plus an @Option-marked name. The reply is parsed into a SchoolDetailDataResponse.
 */
package com.belnevik.danjuan.api.request.school;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.school.SchoolDetailDataResponse;

public class SchoolAddRequest extends ApiRequest<SchoolDetailDataResponse> {

    /**
     * 学校名称
     */
    public String schoolName;

    /**
     * 学校类型
     */
    public Integer schoolType;

    /**
     * 所在省id
     */
    public Long provinceId;

    /**
     * 所在省名
     */
    @Option
    public String provinceName;

    /**
     * 所在市id
     */
    public Long cityId;

    /**
     * 所在市名
     */
    @Option
    public String cityName;

    /**
     * 所在区id
     */
    public Long areaId;

    /**
     * 所在区名
     */
    @Option
    public String areaName;

    /**
     * There is no getHttpMethod override, so the HTTP method comes from the ApiRequest base class;
     * only the endpoint is fixed here.
     */
    @Override
    public String getUrl() {
        return ApiUrl.SchoolAdd.getAbsoluteUrl();
    }
}
