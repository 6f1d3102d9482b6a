/*
 * Carries an id and four counters as nullable Long fields in a Serializable record with no
 * behaviour.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class BuildInfo implements Serializable {
    private static final long serialVersionUID = 4442012774067547241L;

    public Long id;
    public Long opCount;
    public Long myOpCount;
    public Long userCount;
    public Long onlineCount;

}
