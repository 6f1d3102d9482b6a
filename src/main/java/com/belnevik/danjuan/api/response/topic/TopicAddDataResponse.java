/*
 * Wraps one Topic entity in the public topic field of DataResponse.
 */
package com.belnevik.danjuan.api.response.topic;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Topic;

public class TopicAddDataResponse extends DataResponse {

    public Topic topic;

}
