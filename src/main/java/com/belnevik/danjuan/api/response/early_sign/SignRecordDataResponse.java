/*
 * Payload whose userSignRecord lists SignRecord entries, plus the timestamp inherited from
 * DataResponse.
 */
package com.belnevik.danjuan.api.response.early_sign;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.SignRecord;

import java.util.List;

/**
 * 获取签到记录返回
 */
public class SignRecordDataResponse extends DataResponse {

    public List<SignRecord> userSignRecord;
}
