package com.belnevik.danjuan.api.response.early_sign;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.SignCover;

/**
 * 获取晒单信息
 */
public class SignDetailDataResponse extends DataResponse {

    /**
     * 我的状态
     */
    public Integer statusOfMyself;

    /**
     * 晒单详情
     */
    public SignCover coverImage;

    /**
     * 早起
     */
    public Integer early;

    /**
     * 晚起
     */
    public Integer late;

    /**
     * 没有打卡
     */
    public Integer unSign;


    /**
     * 我的排名
     */
    public Integer rank;

    /**
     * 是否正在睡觉
     */
    public Boolean isSleepTime;

    /**
     * 是否可以进行打卡
     */
    public Boolean isCanDoSign;

}
