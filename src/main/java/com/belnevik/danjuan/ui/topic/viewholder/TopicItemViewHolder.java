/*
 * Fills one topic-list row from an ItemData. The constructor looks up the child views once, and
 * bind writes the topic's text, counts and remaining-time label into them, or blanks them all when
 * no topic is present.
 */
package com.belnevik.danjuan.ui.topic.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.model.entity.Topic;
import com.belnevik.danjuan.model.entity.TopicForm;
import com.belnevik.danjuan.model.enumtype.TopicListType;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.StringUtil;

/**
 * 话题列表的一行：标题、内容、喜欢和参与人数、剩余时间（按服务器时间戳计算）
 */
public class TopicItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * timestamp must be in the same unit as Topic.expireAt, since bind subtracts the two directly.
     */
    public static class ItemData {
        public TopicForm form;
        public TopicListType listType;
        public Long timestamp;
    }

    private TextView mTvTitle;
    private TextView mTvContent;
    private ImageView mIvRecommend;
    private TextView mTvLike;
    private TextView mTvJoin;
    private TextView mTvRemainTime;

    public TopicItemViewHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
        mIvRecommend = (ImageView) itemView.findViewById(R.id.iv_recommend);
        mTvLike = (TextView) itemView.findViewById(R.id.tv_like);
        mTvJoin = (TextView) itemView.findViewById(R.id.tv_join);
        mTvRemainTime = (TextView) itemView.findViewById(R.id.tv_icon_remain_time);
    }

    public void bind(ItemData item) {
        // A missing form and a form without a topic are handled the same way; the early branch
        // clears every view so a recycled row keeps no stale data.
        Topic topic = item.form == null ? null : item.form.topic;
        if (topic == null) {
            mTvTitle.setText(null);
            mTvContent.setText(null);
            mIvRecommend.setVisibility(View.GONE);
            mTvLike.setText(null);
            mTvJoin.setText(null);
            mTvRemainTime.setText(null);
            return;
        }
        mTvTitle.setText(topic.title);
        mTvContent.setText(topic.content);
        // recommend is a nullable Boolean; comparing with Boolean.TRUE treats null as false
        // instead of failing on unboxing.
        mIvRecommend.setVisibility(Boolean.TRUE.equals(topic.recommend) ? View.VISIBLE : View.GONE);
        mTvLike.setText(StringUtil.formatCompactInt(item.form.lightCount) + "喜欢");
        mTvJoin.setText(StringUtil.formatCompactInt(item.form.storyAuthorCount) + "参与");
        // A null expiry means no deadline. Otherwise the gap must be positive: expireAt 5000 with
        // timestamp 3000 passes 2000 to formatElapsed, while a gap of zero or less, or a missing
        // timestamp, shows expired.
        if (topic.expireAt == null) {
            mTvRemainTime.setText("永久有效");
        } else if (item.timestamp != null && topic.expireAt - item.timestamp > 0) {
            mTvRemainTime.setText("剩余" + DateUtils.formatElapsed(topic.expireAt - item.timestamp));
        } else {
            mTvRemainTime.setText("已过期");
        }
    }
}
