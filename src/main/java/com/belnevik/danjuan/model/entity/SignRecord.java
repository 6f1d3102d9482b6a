/*
 * Records one user's sign state for one day, with status and timestamps.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class SignRecord implements Serializable {
    public Long id;
    public Long uid;
    public Integer status;
    public Long signDay;
    public Long createAt;
    public Long updateAt;
}
