/*
 * Shows the main comment row: avatar, display name, certification icon, formatted post time,
 * content with emoticons, and the like count with its liked or unliked icon. For a full bind the
 * adapter calls bindComment. For a like-only refresh it calls setLightCount and sets the icon
 * directly. It then attaches the like and profile listeners, which always report position 0.
 */
package com.belnevik.danjuan.ui.article.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.model.entity.ArticleComment;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.ui.widget.OnItemClickListener;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.UiUtils;

/**
 * 主评论 viewholder
 */
public class ArticleCommentMainViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_article_detail_comment_avatar_iv)
    public ImageView iv_avatar;
    @BindView(R.id.item_article_detail_comment_auth_iv)
    public ImageView iv_auth;
    @BindView(R.id.item_article_detail_comment_name_tv)
    public TextView tv_name;
    @BindView(R.id.item_article_detail_comment_date_tv)
    public TextView tv_date;
    @BindView(R.id.item_article_detail_comment_light_ll)
    public View ll_light;
    @BindView(R.id.item_article_detail_comment_light_iv)
    public ImageView iv_light;
    @BindView(R.id.item_article_detail_comment_light_count_tv)
    public TextView tv_lightCount;
    @BindView(R.id.item_article_detail_comment_content_tv)
    public TextView tv_content;

    public ArticleCommentMainViewHolder(View itemView) {
        super(itemView);
        // Fills the @BindView fields through the matching _ViewBinding class, so the fields are
        // null until this call runs.
        ButterKnife.bind(this, itemView);
    }

    public void bindComment(ArticleComment comment, int position) {
        // comment.user must be non-null, since the avatar, name and certification icon are all
        // read from it.
        User user = comment.user;
        ImageLoader.load(itemView.getContext(), user.avatar, iv_avatar, R.mipmap.user_icon_default);
        tv_name.setText(UserRelationCache.getUserDisplayName(user));
        UiUtils.setUserCertificationIcon(user, iv_auth);
        String cTime = DateUtils.formatPostTime(comment.createAt);
        tv_date.setText(cTime);
        tv_content.setText(EmoticonManager.getInstance(itemView.getContext()).buildSpannable(comment.content));
        // The adapter's partial update shares this method, so both paths format the count the same
        // way.
        setLightCount(comment.lightCount);
        if (comment.lighted) {
            iv_light.setImageResource(R.mipmap.icon_liked);
        } else {
            iv_light.setImageResource(R.mipmap.icon_like);
        }

    }

    public void setLightCount(int lightCount) {
        // Zero hides the count, and 99 or more shows "99+"; so 99 itself reads "99+" while 98
        // reads "98".
        if (lightCount == 0) {
            tv_lightCount.setVisibility(View.GONE);
        } else if (lightCount >= 99) {
            tv_lightCount.setVisibility(View.VISIBLE);
            tv_lightCount.setText("99+");
        } else {
            tv_lightCount.setVisibility(View.VISIBLE);
            tv_lightCount.setText(String.valueOf(lightCount));
        }
    }

    public void setLikeClickListener(final OnItemClickListener listener) {
        // The listener is captured here, and a null listener makes the tap do nothing.
        ll_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onItemClick(v, 0);
            }
        });
    }

    public void setProfileClickListener(final OnItemClickListener listener) {

        // The avatar and the name both fire the same profile action and always pass position 0,
        // the main comment's row.
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null )listener.onItemClick(v, 0);
            }
        });

        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null )listener.onItemClick(v, 0);
            }
        });

    }


}
