/*
 * Holds a list of TopicForm entries in topics; the list stays null until assigned.
 */
package com.belnevik.danjuan.api.response.topic;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.TopicForm;

import java.util.List;

public class TopicListDataResponse extends DataResponse {

    public List<TopicForm> topics;

}
