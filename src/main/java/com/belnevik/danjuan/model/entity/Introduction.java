/*
 * Holds an introduction entry with owner id, icon, video URL, type, description and timestamps, as
 * a Serializable record without logic.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class Introduction implements Serializable {

    public Long id;
    public Long uid;
    public String icon;
    public String videoUrl;
    public Integer type;
    public String description;
    public Long createAt;
    public Long updateAt;

}
