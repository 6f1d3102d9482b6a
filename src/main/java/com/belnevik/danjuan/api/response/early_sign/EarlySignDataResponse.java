package com.belnevik.danjuan.api.response.early_sign;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.SignRecord;
import com.belnevik.danjuan.model.entity.SignUser;

/**
 * 签到返回
 */
public class EarlySignDataResponse extends DataResponse{

    /**
     * 签到的信息
     */
    public SignUser signUser;

    /**
     * 签到记录
     */
    public SignRecord signRecord;


}
