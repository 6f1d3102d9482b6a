/*
 * Holds an invitation code with its owner, status, school and the user who used it, as a
 * Serializable record with an empty constructor.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class InvitationCodeModel implements Serializable {
    public Long id;
    public String code;
    public Long userId;
    public Long status;
    public SchoolModel school;
    public Long beUsedId;
    public User beUser;
    public Long createAt;

    public InvitationCodeModel() {

    }
}
