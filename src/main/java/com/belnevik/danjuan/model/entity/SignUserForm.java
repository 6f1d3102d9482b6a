/*
 * Combines a User with their SignUser statistics and their week and month scores.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class SignUserForm implements Serializable {
    public User user;
    public SignUser signUser;
    public Long weekScore;
    public Long monthScore;
}
