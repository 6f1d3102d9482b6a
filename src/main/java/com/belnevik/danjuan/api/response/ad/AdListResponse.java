/*
 * Response body carrying a list of AdInfo entries, plus the inherited timestamp.
 */
package com.belnevik.danjuan.api.response.ad;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.AdInfo;

import java.util.List;

public class AdListResponse extends DataResponse {
    public List<AdInfo> ads;
}
