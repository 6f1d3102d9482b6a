/*
 * Holds and fills one row of an article's comment list, for both the hot-comment and
 * newest-comment sections. The constructor binds the row's views through ButterKnife, then loads
 * the header and school-level icons once and gives them bounds. The adapter wires clicks with the
 * set*Listener methods; each handler reads the holder's layout position only when the click
 * happens. Per row it then calls bindHotComments or bindNewComments, which choose the section
 * header and the divider indent from a Position value. Both then share bindComment, which fills
 * the user, time, content and like state, and shows up to three reply previews built as clickable
 * spans by bindReply.
 */
package com.belnevik.danjuan.ui.article.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.model.entity.ArticleComment;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.SchoolType;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.widget.ColorClickableSpan;
import com.belnevik.danjuan.ui.widget.OnItemClickListener;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.UiUtils;

import java.util.List;

/**
 * 文章评论列表ViewHolder
 */
public class ArticleDetailCommentViewHolder extends RecyclerView.ViewHolder {
    /**
     * 评论项在列表中的位置类型
     */
    public enum Position {
        /**
         * 头部
         */
        TOP,
        /**
         * 中间
         */
        CENTER,
        /**
         * 底部
         */
        BOTTOM,
        /**
         * 既是头部又是尾部
         */
        TOP_AND_BOTTOM,
        /**
         * Used only by bindNewComments, where it shows the header together with the top divider;
         * bindHotComments sends it to its default branch.
         */
        ONLY_TOP,
        /**
         * In bindNewComments this shows the header with the top divider and a full-width bottom
         * divider; bindHotComments treats it as a plain middle row.
         */
        ONLY_TOP_AND_BOTTOM;
    }

    /**
     * The thin line above the section header; each Position branch sets its visibility explicitly,
     * so a reused row never keeps a stale state.
     */
    @BindView(R.id.item_article_comment_topbar_divider)
    public View v_topDivider;
    @BindView(R.id.item_article_comment_topbar_tv)
    public TextView tv_topBar;

    @BindView(R.id.item_article_comment_avatar_iv)
    public ImageView iv_avatar;      // 头像
    @BindView(R.id.item_article_comment_auth_iv)
    public ImageView iv_auth;        // 认证标签
    @BindView(R.id.item_article_comment_name_tv)
    public TextView tv_name;         // 名称

    @BindView(R.id.item_article_comment_school_tv)
    public TextView tv_school;       // 学校 发布时间

    @BindView(R.id.item_article_comment_comment_iv)
    public ImageView iv_comment;     // 评论图标

    /**
     * The whole like area, icon plus count, is the click target given to setLightClickListener,
     * not just the icon.
     */
    @BindView(R.id.item_article_comment_light_ll)
    public View ll_light;
    @BindView(R.id.item_article_comment_light_iv)
    public ImageView iv_light;       // 点赞图标
    @BindView(R.id.item_article_comment_light_count_tv)
    public TextView tv_light_count;  // 点赞数

    @BindView(R.id.item_article_comment_content_tv)
    public TextView tv_content;      // 正文

    @BindView(R.id.item_article_comment_becomment_ll)
    public View ll_beComment;        // 回复
    @BindView(R.id.item_article_comment_becomment_tv_1)
    public TextView tv_beComment_1;
    @BindView(R.id.item_article_comment_becomment_tv_2)
    public TextView tv_beComment_2;
    @BindView(R.id.item_article_comment_becomment_tv_3)
    public TextView tv_beComment_3;
    /**
     * 回复超过3条时显示
     */
    @BindView(R.id.item_article_comment_becomment_open_tv)
    public TextView tv_beComment_open;

    @BindView(R.id.item_article_comment_divider_line)
    public View v_divider;           // 分割线

    /**
     * Both colours are parsed once per holder. nameColor paints the clickable names; replyColor
     * paints the " 回复 " connector and the clickable reply body.
     */
    private int nameColor = Color.parseColor("#7f540a");        // 名字颜色值
    private int replyColor = Color.parseColor("#D9AF70");       // 回复字体颜色
    /**
     * The activity that name clicks in reply previews start PersonDetailActivity from.
     */
    private Activity activity;

    /* Drawable资源 */
    private Drawable hotDrawable;           // 热门
    /**
     * These drawables are loaded once in the constructor and reused by every bind. They are shown
     * through setCompoundDrawables, which draws a drawable at its current bounds, so each needs
     * explicit bounds.
     */
    private Drawable newDrawable;           // 新评论
    private Drawable primaryDrawable;       // 小学
    private Drawable juniorDrawable;       // 初中
    private Drawable seniorDrawable;        // 高中

    // 分割线左边距
    private int dividerMargin;

    /**
     * The activity parameter is kept only for starting profile screens from reply names; the
     * Context for resources comes from the item view.
     */
    public ArticleDetailCommentViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        // This must run first, because every later step, including the listener setters,
        // dereferences the bound view fields.
        ButterKnife.bind(this, itemView);

        final Context context = itemView.getContext();

        /**
         * 初始化Drawable
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Context.getDrawable exists only from API 21; the else branch uses the older
            // Resources.getDrawable for earlier devices.
            hotDrawable = context.getDrawable(R.mipmap.article_banner_hot);
            newDrawable = context.getDrawable(R.mipmap.article_comment_new);
            primaryDrawable = context.getDrawable(R.mipmap.xiao);
            juniorDrawable = context.getDrawable(R.mipmap.chu);
            seniorDrawable = context.getDrawable(R.mipmap.gao);
        } else {
            hotDrawable = context.getResources().getDrawable(R.mipmap.article_banner_hot);
            newDrawable = context.getResources().getDrawable(R.mipmap.article_comment_new);
            primaryDrawable = context.getResources().getDrawable(R.mipmap.xiao);
            juniorDrawable = context.getResources().getDrawable(R.mipmap.chu);
            seniorDrawable = context.getResources().getDrawable(R.mipmap.gao);
        }
        // setCompoundDrawables shows nothing for a drawable with empty bounds, so each icon is
        // sized here to its intrinsic width and height.
        hotDrawable.setBounds(0, 0, hotDrawable.getIntrinsicWidth(), hotDrawable.getIntrinsicHeight());
        newDrawable.setBounds(0, 0, newDrawable.getIntrinsicWidth(), newDrawable.getIntrinsicHeight());
        primaryDrawable.setBounds(0, 0, primaryDrawable.getIntrinsicWidth(), primaryDrawable.getIntrinsicHeight());
        juniorDrawable.setBounds(0, 0, juniorDrawable.getIntrinsicWidth(), juniorDrawable.getIntrinsicHeight());
        seniorDrawable.setBounds(0, 0, seniorDrawable.getIntrinsicWidth(), seniorDrawable.getIntrinsicHeight());

        // Converts 11dp to pixels for the current screen density. The result is used as the
        // divider's left indent on rows that are not the last of their group.
        dividerMargin = DensityUtil.dpToPx(context, 11f);
    }

    /**
     * Item单击事件
     */
    public void setItemClickListener(final OnItemClickListener listener) {
        // A tap anywhere on the row and a tap on the comment icon go to the same listener; the
        // listener tells them apart by the View argument.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // the holder is reused for other rows as the list scrolls.
                int position = getLayoutPosition();
                if (listener != null)
                    listener.onItemClick(v, position);
            }
        });
        iv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();
                if (listener != null)
                    listener.onItemClick(v, position);
            }
        });
    }

    /**
     * 点击点赞
     */
    public void setLightClickListener(final OnItemClickListener listener) {
        // A like tap reports the row position; updating the icon and count afterwards, for example
        // through setLightCount, is up to the listener.
        ll_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();
                if (listener != null)
                    listener.onItemClick(v, position);
            }
        });
    }

    /**
     * 点击 所有回复
     */
    public void setBeCommentOpenClickListener(final OnItemClickListener listener) {
        // Only reachable when bindComment has made this link visible, which happens when a comment
        // has more than three replies.
        tv_beComment_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();
                if (listener != null)
                    listener.onItemClick(v, position);
            }
        });
    }

    /**
     * 点击 头像名称
     */
    public void setAvatarClickListener(final OnItemClickListener listener) {
        // Avatar and name share one listener; both report the row position, not the user, so the
        // listener must look the comment up itself.
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();
                if (listener != null)
                    listener.onItemClick(v, position);
            }
        });
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();
                if (listener != null)
                    listener.onItemClick(v, position);
            }
        });
    }

    // 点击回复正文
    private OnItemClickListener clickListener;
    /**
     * The listener is stored rather than attached, because the reply-body spans built in bindReply
     * read this field when they are clicked. Setting it before or after binding works alike, and a
     * null value makes body clicks do nothing.
     */
    public void setReplyClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * 绑定热门评论
     */
    public void bindHotComments(ArticleComment comment, Position position, int commentPosition) {
        // 绘制头部
        switch (position) {
            // This is the first of several hot comments: a header with the hot icon, and an
            // indented divider because more rows follow.
            case TOP:
                v_topDivider.setVisibility(View.VISIBLE);
                tv_topBar.setVisibility(View.VISIBLE);
                tv_topBar.setCompoundDrawables(hotDrawable, null, null, null);
                tv_topBar.setText("热门评论");

                // The cast assumes the divider sits inside a LinearLayout. Every branch writes the
                // margin back explicitly, since a reused holder keeps whatever margin its previous
                // row set.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v_divider.getLayoutParams();
                lp.leftMargin = dividerMargin;
                v_divider.setLayoutParams(lp);
                v_divider.setVisibility(View.VISIBLE);

                break;
            // This is the last hot comment: no header, and a full-width divider closing the
            // section.
            case BOTTOM:
                v_topDivider.setVisibility(View.GONE);
                tv_topBar.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) v_divider.getLayoutParams();
                lp2.leftMargin = 0;
                v_divider.setLayoutParams(lp2);
                v_divider.setVisibility(View.VISIBLE);
                break;
            // This is the only hot comment: the header and a full-width divider on the same row.
            case TOP_AND_BOTTOM:
                v_topDivider.setVisibility(View.VISIBLE);
                tv_topBar.setVisibility(View.VISIBLE);
                tv_topBar.setCompoundDrawables(hotDrawable, null, null, null);
                tv_topBar.setText("热门评论");

                LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) v_divider.getLayoutParams();
                lp4.leftMargin = 0;
                v_divider.setLayoutParams(lp4);
                v_divider.setVisibility(View.VISIBLE);
                break;
            // Covers CENTER and both ONLY_* values: no header, and an indented divider.
            default:
                v_topDivider.setVisibility(View.GONE);
                tv_topBar.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) v_divider.getLayoutParams();
                lp3.leftMargin = dividerMargin;
                v_divider.setLayoutParams(lp3);
                v_divider.setVisibility(View.VISIBLE);
                break;
        }

        // The header and divider are settled first; the shared body binding is the same for both
        // sections.
        bindComment(comment, commentPosition);
    }

    /**
     * Binds a newest-comment row. Unlike the hot section, TOP hides the top divider, BOTTOM keeps
     * the indented divider, and TOP_AND_BOTTOM falls to the default branch.
     */
    public void bindNewComments(ArticleComment comment, Position position, int commentPosition) {
        // 绘制头部
        switch (position) {
            case TOP:
                // The top divider is hidden here but shown in ONLY_TOP. The two values let the
                // caller choose whether a line separates this section from what is above it.
                v_topDivider.setVisibility(View.GONE);
                tv_topBar.setVisibility(View.VISIBLE);
                tv_topBar.setCompoundDrawables(newDrawable, null, null, null);
                tv_topBar.setText("最新评论");

                LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) v_divider.getLayoutParams();
                lp5.leftMargin = dividerMargin;
                v_divider.setLayoutParams(lp5);
                v_divider.setVisibility(View.VISIBLE);

                break;
            // The last new comment keeps the indented divider, unlike BOTTOM in the hot section,
            // which goes full width.
            case BOTTOM:
                v_topDivider.setVisibility(View.GONE);
                tv_topBar.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) v_divider.getLayoutParams();
                lp2.leftMargin = dividerMargin;
                v_divider.setLayoutParams(lp2);
                v_divider.setVisibility(View.VISIBLE);
                break;
            case ONLY_TOP:
                v_topDivider.setVisibility(View.VISIBLE);
                tv_topBar.setVisibility(View.VISIBLE);
                tv_topBar.setCompoundDrawables(newDrawable, null, null, null);
                tv_topBar.setText("最新评论");

                LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) v_divider.getLayoutParams();
                lp6.leftMargin = dividerMargin;
                v_divider.setLayoutParams(lp6);
                v_divider.setVisibility(View.VISIBLE);
                break;
            // This is the single new comment: header, top divider and full-width divider.
            case ONLY_TOP_AND_BOTTOM:
                v_topDivider.setVisibility(View.VISIBLE);
                tv_topBar.setVisibility(View.VISIBLE);
                tv_topBar.setCompoundDrawables(newDrawable, null, null, null);
                tv_topBar.setText("最新评论");

                LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) v_divider.getLayoutParams();
                lp7.leftMargin = 0;
                v_divider.setLayoutParams(lp7);
                v_divider.setVisibility(View.VISIBLE);
                break;
            default:
                v_topDivider.setVisibility(View.GONE);
                tv_topBar.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) v_divider.getLayoutParams();
                lp3.leftMargin = dividerMargin;
                v_divider.setLayoutParams(lp3);
                v_divider.setVisibility(View.VISIBLE);
                break;
        }

        bindComment(comment, commentPosition);
    }

    /**
     * 绑定通用评论项目
     */
    private void bindComment(ArticleComment comment, int position) {
        // comment.user must be non-null; the avatar, name, badge and school lines below all
        // dereference it.
        User user = comment.user;

        // Falls back to the default user icon resource as the placeholder for the avatar load.
        ImageLoader.load(itemView.getContext(), user.avatar, iv_avatar, R.mipmap.user_icon_default);
        tv_name.setText(UserRelationCache.getUserDisplayName(user));
        UiUtils.setUserCertificationIcon(user, iv_auth);

        // The numeric school type code maps to an enum. Any value other than the three levels
        // clears the icon, so a reused row does not keep the previous user's badge.
        SchoolType schoolType = SchoolType.getSchoolTypeByCode(user.schoolType);
        switch (schoolType) {
            case PRIMARY:
                tv_school.setCompoundDrawables(primaryDrawable, null, null, null);
                break;
            case JUNIOR:
                tv_school.setCompoundDrawables(juniorDrawable, null, null, null);
                break;
            case SENIOR:
                tv_school.setCompoundDrawables(seniorDrawable, null, null, null);
                break;
            default:
                tv_school.setCompoundDrawables(null, null, null, null);
                break;
        }

        String createAtString = DateUtils.formatPostTime(comment.createAt);
        // TextUtils.isEmpty is true for null or "". For example, school "A" with time text "T"
        // shows "A-T", while a null school shows just "T".
        if (TextUtils.isEmpty(user.school)) {
            tv_school.setText(createAtString);
        } else {
            tv_school.setText(user.school + "-" + createAtString);
        }

        // The comment text passes through the emoticon manager, so emoticon codes in it are shown
        // as images rather than raw text.
        tv_content.setText(EmoticonManager.getInstance(itemView.getContext()).buildSpannable(comment.content));

        // 点赞数量
        setLightCount(comment.lightCount);

        // 是否点赞
        if (comment.lighted) {
            // Both branches set the icon, so a reused row never shows a stale liked state.
            iv_light.setImageResource(R.mipmap.icon_liked);
        } else {
            iv_light.setImageResource(R.mipmap.icon_like);
        }

        //  被回复评论
        int replyCount = comment.commentCount;
        // The mode comes from commentCount, not from the size of comments. A count of 0 hides the
        // reply block, 1 to 3 shows that many rows, and anything above 3 shows three rows plus the
        // "see all" link.
        if (replyCount == 0) {
            ll_beComment.setVisibility(View.GONE);
        } else if (replyCount > 3) {
            ll_beComment.setVisibility(View.VISIBLE);
            tv_beComment_1.setVisibility(View.VISIBLE);
            tv_beComment_2.setVisibility(View.VISIBLE);
            tv_beComment_3.setVisibility(View.VISIBLE);

            List<ArticleComment> replys = comment.comments;

            bindReply(tv_beComment_1, comment, replys.get(0));
            bindReply(tv_beComment_2, comment, replys.get(1));
            bindReply(tv_beComment_3, comment, replys.get(2));

            // Each visible row carries its reply object as the view tag.
            tv_beComment_1.setTag(replys.get(0));
            tv_beComment_2.setTag(replys.get(1));
            tv_beComment_3.setTag(replys.get(2));

            tv_beComment_open.setVisibility(View.VISIBLE);
            tv_beComment_open.setText("查看全部" + replyCount + "条回复 >");
        } else {
            // With 1 to 3 replies the "see all" link is hidden; comments must contain at least
            // commentCount entries.
            ll_beComment.setVisibility(View.VISIBLE);
            tv_beComment_open.setVisibility(View.GONE);

            List<ArticleComment> replys = comment.comments;
            switch (replyCount) {
                case 1:
                    tv_beComment_1.setVisibility(View.VISIBLE);
                    tv_beComment_2.setVisibility(View.GONE);
                    tv_beComment_3.setVisibility(View.GONE);

                    bindReply(tv_beComment_1, comment, replys.get(0));

                    tv_beComment_1.setTag(replys.get(0));
                    // Hidden rows get a null tag, so a reused row does not keep the reply object
                    // of an earlier comment.
                    tv_beComment_2.setTag(null);
                    tv_beComment_3.setTag(null);
                    break;
                case 2:
                    tv_beComment_1.setVisibility(View.VISIBLE);
                    tv_beComment_2.setVisibility(View.VISIBLE);
                    tv_beComment_3.setVisibility(View.GONE);

                    bindReply(tv_beComment_1, comment, replys.get(0));
                    bindReply(tv_beComment_2, comment, replys.get(1));

                    tv_beComment_1.setTag(replys.get(0));
                    tv_beComment_2.setTag(replys.get(1));
                    tv_beComment_3.setTag(null);
                    break;
                case 3:
                    tv_beComment_1.setVisibility(View.VISIBLE);
                    tv_beComment_2.setVisibility(View.VISIBLE);
                    tv_beComment_3.setVisibility(View.VISIBLE);

                    bindReply(tv_beComment_1, comment, replys.get(0));
                    bindReply(tv_beComment_2, comment, replys.get(1));
                    bindReply(tv_beComment_3, comment, replys.get(2));

                    tv_beComment_1.setTag(replys.get(0));
                    tv_beComment_2.setTag(replys.get(1));
                    tv_beComment_3.setTag(replys.get(2));
                    break;
            }
        }
    }

    // 回复人: 内容
    // 回复人 回复 被回复人: 内容
    private void bindReply(TextView temp, ArticleComment allComment, final ArticleComment reply) {
        // Builds either "name: body" or "name 回复 beName: body", with the body passed through
        // emoticon conversion. It then lays spans over character offsets derived from the name
        // lengths, so any change to the literal separators must be matched in the offsets.
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String replyDisplayName = UserRelationCache.getUserDisplayName(reply.user);
        ssb.append(replyDisplayName);      // 回复人称

        // The connector and the second name appear only when the reply targets a specific user.
        if (reply.beUser != null) {
            ssb.append(" 回复 ");
            String beReplyDisplayName = UserRelationCache.getUserDisplayName(reply.beUser);
            ssb.append(beReplyDisplayName);      // 被回复人
        }
        ssb.append(": ");
        // 转换表情
        ssb.append(EmoticonManager.getInstance(itemView.getContext()).buildSpannable(reply.content));

        // The offsets assume displayName has the same length as the name appended above. For
        // example, with the names "Ann" and "Bo" the text is "Ann 回复 Bo: hi". Then "Ann" spans
        // 0–3, " 回复 " spans 3–7 as four characters, "Bo: " spans 7–11 (3+4+2+2), and the body runs
        // from 11 to the end.
        if (reply.beUser != null) {
            String displayName = UserRelationCache.getUserDisplayName(reply.beUser);

            // 回复人 点击
            ssb.setSpan(new ColorClickableSpan() {
                @Override
                public int getColor() {
                    return nameColor;
                }

                @Override
                public void onClick(View view) {
                    // Opens the profile screen of the reply's author, started from the held
                    // activity.
                    new PersonDetailActivity.IntentBuilder(view.getContext())
                            .setUser(reply.user)
                            .start(activity);
                }
            }, 0, replyDisplayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 文本 不可点击
            ssb.setSpan(new ForegroundColorSpan(replyColor), replyDisplayName.length(), replyDisplayName.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 被回复人 点击
            ssb.setSpan(new ColorClickableSpan() {
                @Override
                public int getColor() {
                    return nameColor;
                }

                @Override
                public void onClick(View view) {
                    // Opens the profile of the user being replied to, not of the author.
                    new PersonDetailActivity.IntentBuilder(view.getContext())
                            .setUser(reply.beUser)
                            .start(activity);
                }
            }, replyDisplayName.length() + 4, replyDisplayName.length() + 4 + displayName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 正文 点击
            ssb.setSpan(new ColorClickableSpan() {
                @Override
                public int getColor() {
                    return replyColor;
                }

                @Override
                public void onClick(View view) {
                    // A body click reports the row's layout position, not which of the three
                    // replies was tapped. The listener can tell them apart by the View argument or
                    // its tag.
                    int position = getLayoutPosition();
                    if (clickListener != null)
                        clickListener.onItemClick(view, position);
                }
            }, replyDisplayName.length() + displayName.length() + 4 + 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // 回复人 点击
            ssb.setSpan(new ColorClickableSpan() {
                // Without beUser the text is "Ann: hi", and the name span covers 0–5, so the ": "
                // after the name is part of the clickable name.
                @Override
                public int getColor() {
                    return nameColor;
                }

                @Override
                public void onClick(View view) {
                    // Same author profile navigation as in the beUser branch.
                    new PersonDetailActivity.IntentBuilder(view.getContext())
                            .setUser(reply.user)
                            .start(activity);
                }
            }, 0, replyDisplayName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 正文 点击
            ssb.setSpan(new ColorClickableSpan() {
                @Override
                public int getColor() {
                    return replyColor;
                }

                @Override
                public void onClick(View view) {
                    int position = getLayoutPosition();
                    if (clickListener != null)
                        clickListener.onItemClick(view, position);
                }
            }, replyDisplayName.length() + 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * 设置LinkMovementMethod，使ClickableSpan可以响应点击
         */
        temp.setMovementMethod(LinkMovementMethod.getInstance());

        // The text is set after every span is attached; the movement method set above is what
        // makes those spans respond to taps.
        temp.setText(ssb);
    }

    /**
     * 设置点赞数量
     */
    public void setLightCount(int count) {
        // This is public so a like toggle can refresh the count without rebinding the row. For
        // example, 0 hides the count, 42 shows "42", and both 99 and 150 show "99+".
        if (count == 0) {
            tv_light_count.setVisibility(View.GONE);
        } else if (count >= 99) {
            tv_light_count.setVisibility(View.VISIBLE);
            tv_light_count.setText("99+");
        } else {
            tv_light_count.setVisibility(View.VISIBLE);
            tv_light_count.setText(String.valueOf(count));
        }
    }
}
