/*
 * Payload wrapping one Comment object, plus the timestamp inherited from DataResponse.
 */
package com.belnevik.danjuan.api.response.comment;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Comment;

public class CommentDataResponse extends DataResponse {
    public Comment comment;
}
