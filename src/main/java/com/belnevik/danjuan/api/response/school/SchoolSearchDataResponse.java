/*
 * Carries a SchoolPage object, not a bare list of schools, in the schoolPage field.
 */
package com.belnevik.danjuan.api.response.school;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.SchoolPage;

public class SchoolSearchDataResponse extends DataResponse {

    public SchoolPage schoolPage;

}
