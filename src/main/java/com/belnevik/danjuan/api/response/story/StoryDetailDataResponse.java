/*
 * Bundles one story with its context: the Story itself, its Topic and a User, lists of Comment and
 * Light entries, two counts and two Boolean flags. StoryListDataResponse,
 * TopicJoinListDataResponse and TopicStoryListDataResponse use this class as the element type of
 * their lists, so a field change here reaches every one of those lists. commentCount and
 * lightCount are set separately from the comments and lights lists, and nothing here keeps them
 * equal to the list sizes.
 */
package com.belnevik.danjuan.api.response.story;

import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.model.entity.Comment;
import com.belnevik.danjuan.model.entity.Light;
import com.belnevik.danjuan.model.entity.Story;
import com.belnevik.danjuan.model.entity.Topic;
import com.belnevik.danjuan.model.entity.User;

import java.util.List;

/**
 * comments : [{"comment_id":1,"content":"评论内容","user_id":1}]
 * commentCount : 1
 * lightCount : 3
 * hadComment : 1
 * hadLight : 1
 * story : {"story_id":1,"likeCount":30,"image":"http://123,http://123","content":"故事内容","address":"连云港","description":"无尽的波浪","latlng":"300,300","fromId":1,"title":"无尽的波浪","comment_id":1}
 * topic : {"topic_id":1,"topic_title":"想去旅行","topic_class":"Social","topic_desc":"好想去旅行啊","topic_icon":"http://123"}
 * lights : [{"comment_id":1,"address":"地址","user_icon":"icon","user_name":"用户名","user_level":"用戶等级"}]
 */

public class StoryDetailDataResponse extends DataResponse {

    public List<Comment> comments;
    public Topic topic;
    public User user;
    public List<Light> lights;
    public Story story;
    public Integer commentCount;
    public Integer lightCount;
    public Boolean hadComment;
    public Boolean hadLight;

}
