/*
 * Payload listing SignUserForm entries under items, plus the timestamp inherited from
 * DataResponse.
 */
package com.belnevik.danjuan.api.response.early_sign;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.SignUserForm;

import java.util.List;

/**
 * 排名列表
 */
public class EarlySignRankDataResponse extends DataResponse {

    public List<SignUserForm> items;
}
