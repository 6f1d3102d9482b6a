/*
 * Holds two Boolean flags, available and todayEnable, and two lists of reason strings, reason and
 * todayReason; all four are nullable public fields.
 */
package com.belnevik.danjuan.api.response.topic;

import com.belnevik.danjuan.api.response.base.DataResponse;

import java.util.List;

/**
 * available : false
 * reason : ["ZERO_PERMISSION"]
 * todayReason : ["ZERO_PERMISSION"]
 * todayEnable : false
 */

public class TopicCheckRightDataResponse extends DataResponse {

    public Boolean available;
    public Boolean todayEnable;
    public List<String> reason;
    public List<String> todayReason;

}
