/*
 * Holds a single nullable Boolean hasNew flag on top of DataResponse.
 */
package com.belnevik.danjuan.api.response.story;

import com.belnevik.danjuan.api.response.base.DataResponse;

public class StoryWorldNewDataResponse extends DataResponse {

    public Boolean hasNew;

}
