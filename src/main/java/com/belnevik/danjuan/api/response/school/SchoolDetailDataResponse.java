/*
 * Wraps one SchoolModel in the school field on top of DataResponse.
 */
package com.belnevik.danjuan.api.response.school;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.SchoolModel;

public class SchoolDetailDataResponse extends DataResponse {

    public SchoolModel school;

}
