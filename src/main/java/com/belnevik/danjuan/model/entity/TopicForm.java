/*
 * Bundles a topic with its light count, author and story author count. isTopicVerified is true
 * only for a non-null topic whose verifyStatus is 1.
 */
package com.belnevik.danjuan.model.entity;

import java.io.Serializable;

public class TopicForm implements Serializable {

    private static final long serialVersionUID = 5394962089072576794L;

    public Topic topic;
    public Integer lightCount;
    public User user;
    public Integer storyAuthorCount;

    public static boolean isTopicVerified(Topic topic) {
        // The null check comes first so that a null Integer is never unboxed, which would throw.
        if (topic != null && (topic.verifyStatus != null && topic.verifyStatus == 1)) {
            return true;
        }
        return false;
    }

}
