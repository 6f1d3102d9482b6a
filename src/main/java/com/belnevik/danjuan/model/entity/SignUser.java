/*
 * Holds one user's sign statistics: total and missed counts, early and late board counts, month
 * and week counts, rankings at four periods, score and times. All fields are nullable boxed values
 * with no logic.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class SignUser implements Serializable{
    public Long id;
    public Long uid;
    public Integer signCount;//签到次数
    public Integer unSignCount;//缺卡天数
    public Integer earlyCount;//早起榜上榜次数
    public Integer lateCount;//晚睡榜上榜次数
    public Long lastUserSignTime;
    public Long lastUpdateSignTime;
    public Integer allRank;//总排行榜
    public Integer monthRank;//月排行榜
    public Integer weekRank;//周排行榜
    public Integer dayRank; //日排行
    public Integer monthSignCount;//月签到次数
    public Integer weekSignCount;//周签到次数
    public Long score;
    public Long updateAt;
    public Long createAt;
}
