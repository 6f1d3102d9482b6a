/*
 * Holds a list of StoryDetailDataResponse bundles in storys, the same shape as
 * StoryListDataResponse.
 */
package com.belnevik.danjuan.api.response.topic;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;

import java.util.List;

public class TopicJoinListDataResponse extends DataResponse {
    public List<StoryDetailDataResponse> storys;
}
