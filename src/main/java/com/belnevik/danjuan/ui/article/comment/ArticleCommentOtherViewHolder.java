/*
 * Shows one reply row: avatar, name, certification icon, post time and content. When the reply
 * targets another user, the content gets a reply prefix and that user's name and is split into
 * three spans. The prefix is colored, the name links to that user's profile, and the rest is
 * clickable as a tap on this row. Click handlers read getLayoutPosition at tap time, so they
 * report the row's current adapter position, where 1 is the first reply, even after rows are
 * inserted above it.
 */
package com.belnevik.danjuan.ui.article.comment;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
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
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.widget.ColorClickableSpan;
import com.belnevik.danjuan.ui.widget.OnItemClickListener;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.UiUtils;

/**
 * 除主评论viewholder
 */
public class ArticleCommentOtherViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_article_detail_becomment_avatar_iv)
    public ImageView iv_avatar;
    @BindView(R.id.item_article_detail_becomment_auth_iv)
    public ImageView iv_auth;
    @BindView(R.id.item_article_detail_becomment_name_tv)
    public TextView tv_name;
    @BindView(R.id.item_article_detail_becomment_date_tv)
    public TextView tv_date;
    @BindView(R.id.item_article_becomment_comment_iv)
    public ImageView iv_comment;
    @BindView(R.id.item_article_detail_becomment_content_tv)
    public TextView tv_content;

    private int linkColor = Color.parseColor("#7f540a");  //链接的颜色
    private int replyColor = Color.parseColor("#D9AF70"); // 回复两个字的颜色
    /**
     * Stored by setItemClickListener so the content span made in bindContent can reach it. The
     * adapter sets the listener after bindComment, so the span reads this field at click time
     * instead of capturing a value.
     */
    private OnItemClickListener itemClickListener;


    /**
     * Used as the starting context for the profile screen opened from the target-user link.
     */
    private Activity activity;

    public ArticleCommentOtherViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        ButterKnife.bind(this, itemView);
    }

    /**
     * 绑定数据显示
     */
    public void bindComment(final ArticleComment comment, int position) {
        // comment.user must be non-null; the same display-name lookup is used here and for the
        // target user in the content.
        User user = comment.user;
        //显示头像
        ImageLoader.load(itemView.getContext(), user.avatar, iv_avatar, R.mipmap.user_icon_default);
        //显示用户名称
        tv_name.setText(UserRelationCache.getUserDisplayName(user));
        //设置用户认证图标
        UiUtils.setUserCertificationIcon(user, iv_auth);
        //发表时间
        String cTime = DateUtils.formatPostTime(comment.createAt);
        tv_date.setText(cTime);
        //显示发表内容
        bindContent(tv_content, comment);

    }

    /**
     * 绑定评论内容
     */
    private void bindContent(TextView tv_content, final ArticleComment comment) {
        // When beUser is set, the text is laid out as the 3-character prefix "回复 " at 0–3, then
        // the name and ": ", then the content. For a name of length 4, the name span covers 3–9
        // and the content span runs from 9 to the end.
        SpannableStringBuilder cs = new SpannableStringBuilder();
        if (comment.beUser != null) {
            cs.append("回复 ");
            cs.append(UserRelationCache.getUserDisplayName(comment.beUser));
            cs.append(": ");
        }
        // Emoticon spans from buildSpannable are kept when appended into the builder.
        cs.append(EmoticonManager.getInstance(itemView.getContext()).buildSpannable(comment.content));
        if (comment.beUser != null) {
            String beUserName = UserRelationCache.getUserDisplayName(comment.beUser);
            // The color span covers only characters 0–3, so its length must match the prefix text
            // appended above or every later offset shifts.
            cs.setSpan(new ForegroundColorSpan(replyColor), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The name link ends at 3 + name length + 2, so the ": " separator is part of the tap
            // target. The name is looked up again here, and the offsets rely on it matching the
            // text appended above.
            cs.setSpan(new ColorClickableSpan() {
                @Override
                public void onClick(View widget) {
                    new PersonDetailActivity.IntentBuilder(widget.getContext()).setUser(comment.beUser).start(activity);
                }

                @Override
                public int getColor() {
                    return linkColor;
                }
            }, 3, 3 + beUserName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Tapping the content reports this row's current position to itemClickListener, the
            // same callback used for tapping the row or the comment icon.
            cs.setSpan(new ColorClickableSpan() {
                @Override
                public void onClick(View widget) {
                    int position = getLayoutPosition();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(widget, position);
                    }
                }

                @Override
                public int getColor() {
                    return replyColor;
                }
            }, 3 + beUserName.length() + 2, cs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // LinkMovementMethod is needed for ClickableSpan taps to be delivered. It is set even when
        // there is no target user and only the emoticon text is shown.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(cs);

    }

    public void setItemClickListener(final OnItemClickListener listener) {
        this.itemClickListener = listener;
        // The whole row and the comment icon report the same position, so the listener can tell
        // them apart only by the view passed.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    public void setProfileClickListener(final OnItemClickListener listener) {

        // The avatar and the name send the adapter's shared profile listener this row's current
        // position, which getComment resolves back to the reply.
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();
                if(listener != null ) listener.onItemClick(v, position);
            }
        });

        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();
                if(listener != null ) listener.onItemClick(v, position);
            }
        });

    }


}
