/*
 * Holds a list of SchoolModel entries in items; the list stays null until assigned.
 */
package com.belnevik.danjuan.api.response.school;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.SchoolModel;

import java.util.List;

public class SchoolNearbyDataResponse extends DataResponse {

    public List<SchoolModel> items;

}
