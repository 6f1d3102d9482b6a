/*
 * Holds a list of InvitationCodeModel entries in the registCodes field; the list is null until
 * assigned.
 */
package com.belnevik.danjuan.api.response.user;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.InvitationCodeModel;

import java.util.List;

public class InvitationCodeDataResponse extends DataResponse {

    public List<InvitationCodeModel> registCodes;

}
