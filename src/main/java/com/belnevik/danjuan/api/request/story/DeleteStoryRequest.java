/*
 * Deletes the story whose id is in storyId. It uses the base class's default HTTP method and
 * expects a plain DataResponse.
 */
package com.belnevik.danjuan.api.request.story;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;

public class DeleteStoryRequest extends ApiRequest<DataResponse>{

    public Long storyId;

    @Override
    public String getUrl() {
        return ApiUrl.DeleteStory.getAbsoluteUrl();
    }
}
