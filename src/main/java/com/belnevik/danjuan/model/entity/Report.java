/*
 * Records one report by a user against a record, with its type, reason text, status and
 * timestamps, without logic.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class Report implements Serializable {

    public Long id;
    public Long userId; // 用户ID
    public Long rid; // 记录ID
    public Integer type; // 类型
    public String reason;
    public Integer status; // 状态
    public Long createAt; // 创建时间戳
    public Long updateAt; // 更新时间戳

}
