/*
 * Drives ApiRequest without a network by calling parseResponse with a body and then
 * deliverResponse. A recording callback appends "success <timestamp>" or "error <code>" to calls,
 * so the list shows which callback ran and how often. One case instead checks how buildParams
 * turns declared fields into parameters. registerErrorHandler is static, so its handler is cleared
 * after each test.
 */
package com.belnevik.danjuan.api.request.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belnevik.danjuan.api.response.base.ApiErrorCallback;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.base.DataResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * How ApiRequest turns a response body into exactly one callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /**
     * JUnit creates a new instance per test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private static class PingRequest extends ApiRequest<DataResponse> {
        @Override
        public String getUrl() {
            // Never used, because these tests call parse and deliver directly.
            return null;
        }
    }

    private void deliver(String json) {
        PingRequest request = new PingRequest();
        request.setCallback(new ApiCallback<DataResponse>() {
            @Override
            public void onSuccess(ApiRequest<DataResponse> req, DataResponse result) {
                calls.add("success " + result.timestamp);
            }

            @Override
            public void onError(int code, String error) {
                calls.add("error " + code);
            }
        });
        // Same order as a real request: parse stores the outcome, and deliver hands it to one
        // callback.
        request.parseResponse(json);
        request.deliverResponse();
    }

    @After
    public void clearHandlers() {
        // Puts the static _409 handler back to null, so it does not catch 409s in later tests.
        ApiRequest.registerErrorHandler(ApiResponse.Code._409, null);
    }

    @Test
    public void successDeliversTheData() {
        deliver("{\"status\":200,\"msg\":\"ok\",\"data\":{\"timestamp\":5}}");
        assertEquals("[success 5]", calls.toString());
    }

    @Test
    public void successWithoutDataIsAnError500() {
        deliver("{\"status\":200,\"msg\":\"ok\"}");
        // Status 200 without a data object is reported as error 500, not as a success with null.
        assertEquals("[error 500]", calls.toString());
    }

    @Test
    public void unparsableBodyIsADataErrorAndNoBodyATimeout() {
        deliver("<html>not json</html>");
        deliver("");
        // A non-JSON body gives code 1 and an empty body gives code 0, in the order delivered.
        assertEquals("[error 1, error 0]", calls.toString());
    }

    @Test
    public void globalHandlerTakesItsCodeAndOthersReachTheCallback() {
        final List<ApiResponse.Code> handled = new ArrayList<>();
        ApiRequest.registerErrorHandler(ApiResponse.Code._409, new ApiErrorCallback() {
            @Override
            public void onApiError(ApiResponse.Code errorCode, String errorMessage) {
                handled.add(errorCode);
            }
        });
        deliver("{\"status\":409,\"msg\":\"school deleted\",\"data\":{}}");
        deliver("{\"status\":300,\"msg\":\"failed\",\"data\":{}}");
        // The 409 went only to the global handler. The 300 has no handler, so it reached the
        // request's callback.
        assertEquals("[_409]", handled.toString());
        assertEquals("[error 300]", calls.toString());
    }

    @Test
    public void parametersFollowTheFieldRules() {
        ApiRequest<DataResponse> request = new ApiRequest<DataResponse>() {
            // The null element is dropped and the rest are joined with commas, giving "1,2".
            public List<Integer> ids = java.util.Arrays.asList(1, null, 2);
            @Option public Long skipped;
            @Option public String sent = "x";
            public String unset;

            @Override
            public String getUrl() {
                return null;
            }
        };
        java.util.Map<String, String> params = request.buildParams();
        assertEquals("1,2", params.get("ids"));
        assertEquals("x", params.get("sent"));
        // A null field marked @Option is left out, while an unmarked null field still appears as a
        // key.
        assertEquals(false, params.containsKey("skipped"));
        assertEquals(true, params.containsKey("unset"));
        assertNull(params.get("callback"));
    }
}
