/*
 * Holds an Integer count and a Boolean isExistNewNearStory flag, both nullable boxed fields.
 */
package com.belnevik.danjuan.api.response.story;

import com.belnevik.danjuan.api.response.base.DataResponse;

/**
 * count : 20
 * isExistNewNearStory : true
 */

public class StoryNearbyNewDataResponse extends DataResponse {

    public Integer count;
    public Boolean isExistNewNearStory;

}
