/*
 * Holds one comment on a record as Serializable public fields: record id, parent comment id,
 * author, replied-to user, type, text and creation time.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class Comment implements Serializable {

    public Long id;
    public Long rid; // 记录ID
    public Long pid; // 父级评论ID
    public User user;
    public User beUser;
    public Integer type; // 类型
    public String content; // 内容
    public Long createAt; // 创建时间戳

}
