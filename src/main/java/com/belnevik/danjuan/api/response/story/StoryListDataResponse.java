/*
 * Holds a list of StoryDetailDataResponse objects, each a full story bundle.
 */
package com.belnevik.danjuan.api.response.story;

import com.belnevik.danjuan.api.response.base.DataResponse;

import java.util.List;

public class StoryListDataResponse extends DataResponse {

    public List<StoryDetailDataResponse> storys;

}
