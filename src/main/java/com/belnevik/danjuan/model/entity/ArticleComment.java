/*
 * Holds one article comment as Serializable public fields: author, replied-to user, counts, and
 * nested child comments of the same type, so replies form a tree.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;
import java.util.List;

public class ArticleComment implements Serializable {
    private static final long serialVersionUID = 5071110601584126614L;

    public Long id;
    public Long aid;
    public Long pid;
    public User user;
    public User beUser;
    public Integer lightCount;
    public Integer commentCount;
    public Boolean lighted;
    public String content;
    public Long createAt;

    public List<ArticleComment> comments;

}
