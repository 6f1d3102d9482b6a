/*
 * Holds a story's cover image, signature, status and the user who holds the cover.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class SignCover implements Serializable {
    public Long storyId;
    public String image;
    public String signature;
    public Integer status;

    public User holdCoverUser;
}
