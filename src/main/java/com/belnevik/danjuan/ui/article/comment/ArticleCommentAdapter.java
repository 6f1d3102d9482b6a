/*
 * Feeds a RecyclerView with one main comment at position 0 followed by its replies, so every
 * position n ≥ 1 maps to otherComments index n − 1. The hosting screen sets the main comment, the
 * replies and three click listeners before the list binds. It then grows the list through
 * prependComment and appendComments, which also send the matching insert notifications. Liking
 * goes through setLighted, which changes the main comment's state and asks for a partial rebind
 * with payload 1; onBindViewHolder handles that payload without reloading the whole row.
 */
package com.belnevik.danjuan.ui.article.comment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.model.entity.ArticleComment;
import com.belnevik.danjuan.ui.animation.ViewAnimations;
import com.belnevik.danjuan.ui.widget.OnItemClickListener;

import java.util.LinkedList;
import java.util.List;

/**
 * 评论列表adapter
 */
public class ArticleCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Handed to each reply holder so the target-user link in a reply can start a profile screen
     * from this activity.
     */
    private Activity activity;

    private ArticleComment mainComment;  // 主评论
    private List<ArticleComment> otherComments; // 除主评论外的其他评论

    /**
     * Set these before the rows bind, because holders hand the listener to their views at bind
     * time and a later change shows only after a rebind.
     */
    private com.belnevik.danjuan.ui.widget.OnItemClickListener mainClickListener;
    private com.belnevik.danjuan.ui.widget.OnItemClickListener otherClickListener;
    /**
     * Shared by both holder types for avatar and name taps; the position passed is 0 for the main
     * comment, otherwise the reply's current adapter position.
     */
    private com.belnevik.danjuan.ui.widget.OnItemClickListener profileClickListener;

    public ArticleCommentAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setMainComment(ArticleComment mainComment) {
        this.mainComment = mainComment;
    }

    public void setOtherComments(List<ArticleComment> otherComments) {
        this.otherComments = otherComments;
    }

    /**
     * Only position 0 is the main comment; every other position gets type 1, which
     * onCreateViewHolder maps to the reply layout.
     */
    public int getItemViewType(int index) {
        if (index == 0) {
            return 0;  // 主评论类型
        } else {
            return 1;  // 其他评论
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        // Any type other than 0 falls through to the reply holder.
        switch (viewType) {
            case 0:
                holder = new ArticleCommentMainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_detail_comment, parent, false));
                break;
            case 1:
            default:
                holder = new ArticleCommentOtherViewHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_detail_becomment, parent, false));
                break;
        }
        return holder;
    }


    /**
     * @param payloads  更新
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

        // A full bind runs when the update carried no payload.
        if (payloads == null || payloads.size() == 0) {
            onBindViewHolder(holder, position);

        } else {
            // Only the first payload is read. notifyItemChanged(0, 1) from setLighted arrives as
            // Integer 1, which equals(1) matches after autoboxing, and any other payload leaves
            // the row as it is. This path refreshes just the like count and icon, so the avatar
            // and text are not bound again.
            Object p = payloads.get(0);
            if (p.equals(1)) {
                ArticleCommentMainViewHolder view_holder = (ArticleCommentMainViewHolder) holder;
                view_holder.setLightCount(mainComment.lightCount);
                if (mainComment.lighted) {
                    view_holder.iv_light.setImageResource(R.mipmap.icon_liked);
                } else {
                    view_holder.iv_light.setImageResource(R.mipmap.icon_like);
                    ViewAnimations.pulse(view_holder.iv_light);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ArticleCommentMainViewHolder) {
            ArticleCommentMainViewHolder view_holder = (ArticleCommentMainViewHolder) holder;
            view_holder.bindComment(mainComment, 0);
            view_holder.setLikeClickListener(mainClickListener);
            view_holder.setProfileClickListener(profileClickListener);
        } else if (holder instanceof ArticleCommentOtherViewHolder) {
            ArticleCommentOtherViewHolder view_holder = (ArticleCommentOtherViewHolder) holder;
            // Position 1 maps to reply index 0, position 2 to index 1, and so on.
            view_holder.bindComment(otherComments.get(position - 1), position);
            view_holder.setItemClickListener(otherClickListener);
            view_holder.setProfileClickListener(profileClickListener);

        }
    }

    @Override
    public int getItemCount() {
        // The main comment always takes one row, so an unset or empty reply list still gives a
        // count of 1, and 4 replies give 5.
        return otherComments == null ? 1 : (otherComments.size() + 1);
    }




    public void setMainClickListener(OnItemClickListener mainClickListener) {
        this.mainClickListener = mainClickListener;
    }

    public void setOtherClickListener(OnItemClickListener otherClickListener) {
        this.otherClickListener = otherClickListener;
    }

    public void setProfileClickListener(OnItemClickListener profileClickListener) {
        this.profileClickListener = profileClickListener;
    }

    public ArticleComment getComment(int position) {
        // Uses the same mapping as binding, so 0 returns the main comment and n returns reply n −
        // 1; it turns a click position back into a comment.
        return position == 0 ? mainComment : otherComments.get(position - 1);
    }

    public ArticleComment getLastComment() {
        // Returns null when there are no replies.
        return otherComments == null || otherComments.size() == 0 ? null : otherComments.get(otherComments.size() - 1);
    }

    /**
     * 获得主评论
     */
    public ArticleComment getMainComment() {
        return mainComment;
    }

    /**
     * 预加评论信息
     */
    public void prependComment(final ArticleComment comment) {
        // Puts the new reply at the top of both the displayed list and the main comment's own
        // comments list and raises commentCount, which keeps the two in step; mainComment must
        // already be set. Position 1 is notified because position 0 belongs to the main comment.
        if (otherComments == null) otherComments = new LinkedList<ArticleComment>();
        otherComments.add(0, comment);
        if (mainComment.comments == null) mainComment.comments = new LinkedList<ArticleComment>();
        mainComment.comments.add(0, comment);
        mainComment.commentCount++;
        notifyItemInserted(0 + 1);
    }


    /**
     * 填加其他评论信息
     */
    public void appendComments(final List<ArticleComment> comments) {
        if (comments == null || comments.size() == 0) return;

        // When the reply list is empty, the passed list itself becomes the backing list (it is not
        // copied), and rows 1 to size are announced.
        if (otherComments == null || otherComments.size() == 0) {
            otherComments = comments;
            notifyItemRangeInserted(0 + 1, otherComments.size());
        } else {
            // Example: with 5 replies shown in rows 1–5, adding 3 gives startIndex 6 and announces
            // rows 6, 7 and 8.
            int startIndex = otherComments.size() + 1;
            otherComments.addAll(otherComments.size(), comments);
            notifyItemRangeInserted(startIndex, comments.size());
        }
    }

    /**
     * 设置本评论是否点赞
     */
    public void setLighted(boolean focused) {
        // Each call moves lightCount by one toward the new state, so the caller should pass the
        // opposite of the current lighted value. Payload 1 then triggers the partial rebind in
        // onBindViewHolder.
        mainComment.lighted = focused;
        if (mainComment.lighted) mainComment.lightCount++;
        else mainComment.lightCount--;
        notifyItemChanged(0, 1);
    }

}
