/*
 * Static wrappers around school API requests that adapt each ApiCallback result onto a Callback
 * that may be null. fetchSchoolDetail builds its own request from an id. runSchoolRequest and
 * searchSchools take a request the caller has already filled in and only attach the callback and
 * start it.
 */
package com.belnevik.danjuan.core.business;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.school.SchoolAddRequest;
import com.belnevik.danjuan.api.request.school.SchoolDetailRequest;
import com.belnevik.danjuan.api.request.school.SchoolSearchRequest;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.school.SchoolDetailDataResponse;
import com.belnevik.danjuan.api.response.school.SchoolSearchDataResponse;
import com.belnevik.danjuan.core.callback.Callback;

/**
 * 学校业务
 */

public class SchoolBusiness {

    /**
     * Loads one school by id. A null response body is reported as the 500 code and message from
     * ApiResponse.Code, whereas the other two methods forward a null body as success.
     */
    public static void fetchSchoolDetail(Long id, final Callback<SchoolDetailDataResponse> callback) {
        SchoolDetailRequest request = new SchoolDetailRequest();
        request.id = id;
        request.setCallback(new ApiCallback<SchoolDetailDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<SchoolDetailDataResponse> apiRequest, SchoolDetailDataResponse response) {
                if (response != null) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(ApiResponse.Code._500.getCode(), ApiResponse.Code._500.getMessage());
                    }
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Executes a SchoolAddRequest whose fields the caller has already set. The result type is the
     * same SchoolDetailDataResponse that fetchSchoolDetail returns.
     */
    public static void runSchoolRequest(SchoolAddRequest request, final Callback<SchoolDetailDataResponse> callback) {
        request.setCallback(new ApiCallback<SchoolDetailDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<SchoolDetailDataResponse> apiRequest, SchoolDetailDataResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Runs a caller-built search request. Its paging and filter fields are set before the call,
     * and this method passes results and errors through unchanged.
     */
    public static void searchSchools(SchoolSearchRequest request, final Callback<SchoolSearchDataResponse> callback) {
        request.setCallback(new ApiCallback<SchoolSearchDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<SchoolSearchDataResponse> apiRequest, SchoolSearchDataResponse response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(statusCode, errorMessage);
                }
            }
        });
        request.executeAsync();
    }

}
