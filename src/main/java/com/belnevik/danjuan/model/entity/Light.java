/*
 * Records one light given by a user to a record, with its type and creation time.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class Light implements Serializable {

    public Long id;
    public Long rid; // 记录ID
    public User user;
    public Integer type; // 类型
    public Long createAt; // 创建时间戳

}
