/*
 * Wraps one TopicForm, not a Topic entity, in the topic field.
 */
package com.belnevik.danjuan.api.response.topic;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.TopicForm;

public class TopicDetailDataResponse extends DataResponse {

    public TopicForm topic;

}
