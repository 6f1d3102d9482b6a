/*
 * Declares no fields; the only payload it carries is DataResponse's timestamp.
 */
package com.belnevik.danjuan.api.response.article;

import com.belnevik.danjuan.api.response.base.DataResponse;

public class ArticleLightCancelResponse extends DataResponse {
}
