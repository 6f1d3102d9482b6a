/*
 * Holds a list of Introduction entities in items, which stays null until assigned; the class adds
 * no other state to DataResponse.
 */
package com.belnevik.danjuan.api.response.user;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Introduction;

import java.util.List;

/**
 * introduce_id : 19
 * user_id : 1
 * abstract_content : 32431
 * create_time : 1578480457000
 * update_time : 1578480457000
 */

public class IntroductionListDataResponse extends DataResponse {

    public List<Introduction> items;

}
