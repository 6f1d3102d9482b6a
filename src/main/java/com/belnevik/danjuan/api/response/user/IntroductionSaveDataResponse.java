/*
 * Wraps a single Introduction in item, unlike the list form in IntroductionListDataResponse.
 */
package com.belnevik.danjuan.api.response.user;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Introduction;

public class IntroductionSaveDataResponse extends DataResponse {

    public Introduction item;

}
