/*
 * Payload listing Comment objects under items, plus the timestamp inherited from DataResponse.
 */
package com.belnevik.danjuan.api.response.comment;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Comment;

import java.util.List;

public class CommentListDataResponse extends DataResponse {
    public List<Comment> items;
}
