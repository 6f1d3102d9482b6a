/*
 * Pairs a user with a rank and a sign time.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class SignFriendInfo implements Serializable {

    public Integer rank;
    public User user;
    public Long signTime;

}
