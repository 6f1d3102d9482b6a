/*
 * Payload holding a single SignUser object, plus the timestamp inherited from DataResponse.
 */
package com.belnevik.danjuan.api.response.early_sign;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.SignUser;

/**
 * 获取一个人的排名
 */
public class EarlySignRankOfOneUserDataResponse extends DataResponse {

    public SignUser signUser;
}
