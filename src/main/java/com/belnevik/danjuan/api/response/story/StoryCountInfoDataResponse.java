/*
 * Holds three Integer counts for stories, comments and lights; they are boxed, so each may be null
 * when unset.
 */
package com.belnevik.danjuan.api.response.story;

import com.belnevik.danjuan.api.response.base.DataResponse;

/**
 * storyCount : 1
 * commentCount : 1
 * lightCount : 2
 */

public class StoryCountInfoDataResponse extends DataResponse {

    public Integer storyCount;
    public Integer commentCount;
    public Integer lightCount;

}
