/*
 * Callback taking an ApiResponse.Code and message text for an API error.
 */
package com.belnevik.danjuan.api.response.base;

public interface ApiErrorCallback {
    void onApiError(ApiResponse.Code errorCode, String errorMessage);
}
