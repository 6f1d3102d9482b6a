/*
 * Feeds a RecyclerView for an article page: row 0 is a header WebView, followed by hot comments
 * and then latest comments. When both comment lists are empty, a single footer row takes their
 * place. The host sets the header and footer views, the two lists and the click listeners, then
 * pages in more comments with appendComments or inserts one with addComment. Edits and like
 * toggles arrive as adapter positions and are mapped to a list index. Each is then copied onto any
 * entry with the same id in the other list, through a Single on the main thread that disposables
 * tracks until release.
 */
package com.belnevik.danjuan.ui.article.detail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.model.entity.ArticleComment;
import com.belnevik.danjuan.ui.animation.ViewAnimations;
import com.belnevik.danjuan.ui.widget.OnItemClickListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;

import java.util.LinkedList;
import java.util.List;

/**
 * Holder positions and list indexes differ by one for the header, and latest comments are shifted
 * further by hotComments.size(); every conversion below relies on that layout.
 */
public class ArticleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Handed to every comment view holder this adapter creates.
     */
    private Activity activity;
    /**
     * Shown only when both comment lists are empty, and it then sits at position 1.
     */
    private View      footerView;
    /**
     * Always bound at position 0; onCreateViewHolder wraps whatever reference is held when the
     * header row is first created.
     */
    private WebView headerWebView;

    private List<ArticleComment> hotComments;   // 热门评论数据
    /**
     * The adapter keeps the caller's list itself, so appendComments and addComment change that
     * same list in place.
     */
    private List<ArticleComment> comments;      // 最新评论数据

    /**
     * Holds the subscriptions of the cross-list mirror steps so release can cancel any still
     * pending.
     */
    private CompositeDisposable disposables;


    private OnItemClickListener commentClickListener;
    private OnItemClickListener replyListener;
    private OnItemClickListener avatarClickListener;
    private OnItemClickListener moreListener;
    private OnItemClickListener lightListener;

    public ArticleDetailAdapter(Activity activity) {
        this.activity = activity;
        this.disposables = new CompositeDisposable();
    }

    /**
     * Dropping the WebView reference lets the page be freed. Once the CompositeDisposable is
     * disposed, any subscription added later is disposed at once, so later mirror steps are
     * dropped.
     */
    public void release() {
        headerWebView = null;
        disposables.dispose();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setHeaderWebView(WebView headerWebView) {
        this.headerWebView = headerWebView;
    }

    /**
     * No change notification is sent here, so rows show the new list only after a later notify.
     */
    public void setHotComments(List<ArticleComment> hotComments) {
        this.hotComments = hotComments;
    }

    public void setComments(List<ArticleComment> comments) {
        this.comments = comments;
    }

    /**
     * An empty or null page is ignored. Appended comments go after the existing latest comments,
     * which come after the header and every hot row.
     */
    public void appendComments(List<ArticleComment> articleComments) {
        if (articleComments != null && articleComments.size() != 0) {
            // With no latest comments yet, the page list itself becomes the data and the whole
            // list is redrawn, because the footer row may be leaving.
            if (this.comments == null || this.comments.size() == 0) {
                this.comments = articleComments;
                notifyDataSetChanged();
            } else {
                int oldSize = this.comments.size();
                this.comments.addAll(oldSize, articleComments);

                // Example: 2 hot and 3 latest comments, append 4: from = 3 + 1 + 2 = 6 and count =
                // 4, so rows 6 to 9 are inserted.
                int from = oldSize + 1;

                if (hasHotComments()) {
                    from += this.hotComments.size();
                }

                int count = articleComments.size();
                notifyItemRangeInserted(from, count);
            }
        }
    }

    /**
     * New comments go to the top of the latest comments, right below any hot comments.
     */
    public void addComment(ArticleComment articleComment) {
        // 为 null 时新建一个列表，添加到列表第一项
        if (comments == null) {
            comments = new LinkedList<>();
        }
        comments.add(0, articleComment);

        int position = 1;
        if (hasHotComments()) {
            // 新评论排在热门评论之后
            position += this.hotComments.size();
        }

        // With 2 hot comments the new row is at 1 + 2 = 3.
        notifyItemInserted(position);

        // 刷新最新评论
        if (comments.size() > 1) {
            // The former first latest comment moved down one row, and its top or only-top border
            // style must be rebound.
            notifyItemChanged(position + 1);
        } else {
            // If this is the only latest comment, the footer row may have been showing, so the
            // whole list is redrawn instead.
            notifyDataSetChanged();
        }
    }

    /**
     * The view type decides which list the position belongs to, so a position that falls on the
     * header or footer is treated as a latest comment.
     */
    public void updateComment(int position, ArticleComment comment) {
        int type = getItemViewType(position);

        if (type == 0x02) {
            // 热门评论
            updateHotComment(position, comment);
        } else {
            // 最新评论
            updateNormalComment(position, comment);
        }
    }

    /**
     * Replaces the hot entry at position - 1, then looks for the same id among latest comments and
     * replaces and refreshes that row too.
     */
    private void updateHotComment(final int position, final ArticleComment comment) {
        hotComments.set(position - 1, comment);
        notifyItemChanged(position);

        // The lookup runs on the main thread, the same thread that touches both lists, and its
        // subscription is kept in disposables.
        disposables.add(Single.just(comment).map(new Function<ArticleComment, Integer>() {
            @Override
            public Integer apply(@NonNull ArticleComment hot) throws Exception {
                if (hasComments()) {
                    // Unboxing here means a comment with a null id fails the Single, and the
                    // consumer only prints the error.
                    long id = hot.id;
                    int index = 0;
                    for (ArticleComment remote : comments) {
                        if (remote.id.equals(id)) {
                            comments.set(index, hot);
                            return index;
                        }
                        index++;
                    }
                    return null;
                } else {
                    return null;
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BiConsumer<Integer, Throwable>() {
            @Override
            public void accept(Integer index, Throwable throwable) throws Exception {
                if (throwable != null) {
                    throwable.printStackTrace();
                } else {
                    if (index != null) {
                        // The index is within comments, so the row adds the header and every hot
                        // row: index 0 with 2 hot comments is row 3.
                        int position = index;
                        // 刷新最新评论
                        notifyItemChanged(position + 1 + hotComments.size());
                    }
                }
            }
        }));
    }

    /**
     * Example: with 2 hot comments, position 5 maps to index 5 - 1 - 2 = 2 in comments.
     */
    private void updateNormalComment(final int position, final ArticleComment comment) {
        int index = position - 1;
        if (hasHotComments()) {
            index -= hotComments.size();
        }
        comments.set(index, comment);
        notifyItemChanged(position);

        disposables.add(Single.just(comment).map(new Function<ArticleComment, Integer>() {
            @Override
            public Integer apply(@NonNull ArticleComment normal) throws Exception {
                if (hasHotComments()) {
                    long id = normal.id;
                    int index = 0;
                    for (ArticleComment hot : hotComments) {
                        if (hot.id.equals(id)) {
                            hotComments.set(index, normal);
                            return index;
                        }
                        index++;
                    }
                    return null;
                } else {
                    return null;
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BiConsumer<Integer, Throwable>() {
            @Override
            public void accept(Integer index, Throwable throwable) throws Exception {
                if (throwable != null) {
                    throwable.printStackTrace();
                } else {
                    if (index != null) {
                        // Hot rows start right after the header, so hot index 0 is row 1.
                        int position = index;
                        // 刷新热门评论
                        notifyItemChanged(position + 1);
                    }
                }
            }
        }));
    }

    /**
     * Flips the like state and adjusts the count by one, then refreshes with payload 1 so only the
     * like area is rebound.
     */
    public void setLighted(int position, boolean lighted) {
        int type = getItemViewType(position);

        if (type == 0x02) {
            // 热门评论
            setHotLighted(position, lighted);
        } else {
            // 最新评论
            setNormalLighted(position, lighted);
        }
    }

    /**
     * The comment object is changed in place. Its lightCount goes up or down by one with no lower
     * bound, so two unlike calls in a row can push it below its starting value.
     */
    private void setHotLighted(final int position, boolean lighted) {
        final ArticleComment comment = hotComments.get(position - 1);
        comment.lighted = lighted;
        if (lighted) {
            comment.lightCount++;
        } else {
            comment.lightCount--;
        }
        // Payload 1 routes the refresh to the partial bind, which updates only the count and icon
        // and plays the pulse.
        notifyItemChanged(position, 1);

        disposables.add(Single.just(comment).map(new Function<ArticleComment, Integer>() {
            @Override
            public Integer apply(@NonNull ArticleComment hot) throws Exception {
                if (hasComments()) {
                    long id = hot.id;
                    int index = 0;
                    for (ArticleComment remote : comments) {
                        if (remote.id.equals(id)) {
                            // Storing hot here makes both lists hold the same instance, so later
                            // in-place changes show in both.
                            comments.set(index, hot);
                            return index;
                        }
                        index++;
                    }
                    return null;
                } else {
                    return null;
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BiConsumer<Integer, Throwable>() {
            @Override
            public void accept(Integer index, Throwable throwable) throws Exception {
                if (throwable != null) {
                    throwable.printStackTrace();
                } else {
                    if (index != null) {
                        // 刷新最新评论
                        notifyItemChanged(index + 1 + hotComments.size(), 1);
                    }
                }
            }
        }));
    }

    /**
     * Same as setHotLighted, but the position is mapped into comments by removing the header row
     * and all hot rows.
     */
    private void setNormalLighted(final int position, boolean lighted) {
        int index = position - 1;
        if (hasHotComments()) {
            index -= hotComments.size();
        }
        final ArticleComment comment = comments.get(index);
        comment.lighted = lighted;
        if (lighted) {
            comment.lightCount++;
        } else {
            comment.lightCount--;
        }
        notifyItemChanged(position, 1);

        disposables.add(Single.just(comment).map(new Function<ArticleComment, Integer>() {
            @Override
            public Integer apply(@NonNull ArticleComment normal) throws Exception {
                if (hasHotComments()) {
                    long id = normal.id;
                    int index = 0;
                    for (ArticleComment hot : hotComments) {
                        if (hot.id.equals(id)) {
                            // The latest-comment instance now sits in both lists, so the shared
                            // object carries the new like state.
                            hotComments.set(index, normal);
                            return index;
                        }
                        index++;
                    }
                    return null;
                } else {
                    return null;
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BiConsumer<Integer, Throwable>() {
            @Override
            public void accept(Integer index, Throwable throwable) throws Exception {
                if (throwable != null) {
                    throwable.printStackTrace();
                } else {
                    if (index != null) {
                        // 刷新热门评论
                        notifyItemChanged(index + 1, 1);
                    }
                }
            }
        }));
    }

    /**
     * Listeners reach holders only during a full bind, so a change shows on rows as they are next
     * bound.
     */
    public void setCommentClickListener(OnItemClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    public void setReplyListener(OnItemClickListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setAvatarClickListener(OnItemClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    public void setMoreListener(OnItemClickListener moreListener) {
        this.moreListener = moreListener;
    }

    public void setLightListener(OnItemClickListener lightListener) {
        this.lightListener = lightListener;
    }

    /**
     * Example: 2 hot comments, position 2 gives index 1, which is hot; position 3 gives index 2,
     * minus 2 gives latest index 0. Position 0 is the header and is not a valid input.
     */
    public ArticleComment getComment(int position) {
        int index = position - 1;
        if (hasHotComments()) {
            if (hotComments.size() > index) {
                // 列表第一个是热门评论
                return hotComments.get(index);
            } else {
                // 其余是最新评论
                index -= hotComments.size();
                return comments.get(index);
            }
        } else {
            return comments.get(index);
        }
    }

    /**
     * Returns null when there are no latest comments; hot comments are never considered.
     */
    public ArticleComment getLastComment() {
        if (comments != null && comments.size() != 0) {
            return comments.get(comments.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * 是否有热门评论
     */
    public boolean hasHotComments() {
        return hotComments != null && hotComments.size() != 0;
    }

    public boolean hasComments() {
        return comments != null && comments.size() != 0;
    }

    /**
     * Example: 2 hot and 3 latest comments give types 0, 2, 2, 3, 3, 3 for positions 0 to 5.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // 文章头部
            return 0x00;
        } else if ((comments == null || comments.size() == 0)
                && (hotComments == null || hotComments.size() == 0)) {
            // 尾部（暂无评论）
            return 0x01;
        } else if (hotComments != null && hotComments.size() != 0
                && hotComments.size() > position - 1) {
            // 列表第一个是热门评论
            return 0x02;
        } else {
            // 其余是最新评论
            return 0x03;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer reuse the views already set on the adapter; both comment types inflate
        // the same row layout and differ only in how they are bound.
        switch (viewType) {
            case 0x00:
                return new HeaderViewHolder(headerWebView);
            case 0x01:
                return new HeaderViewHolder(footerView);
            case 0x02:
                return new ArticleDetailCommentViewHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_comment, parent, false));
            // Any unknown type falls through to the latest-comment case.
            default:
            case 0x03:
                return new ArticleDetailCommentViewHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_comment, parent, false));
        }
    }

    /**
     * Only a first payload equal to 1 triggers the partial bind. Other payloads are ignored, and
     * with no payloads the full bind runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // 评论点赞数量改变
        if (payloads == null || payloads.size() == 0) {
            onBindViewHolder(holder, position);
        } else {
            if (payloads.get(0).equals(1)) {
                // The cast holds because payload 1 is sent only for comment rows, never for the
                // header or footer.
                ArticleDetailCommentViewHolder articleDetailCommentViewHolder = (ArticleDetailCommentViewHolder) holder;
                ArticleComment comment;
                if (getItemViewType(position) == 0x02) {
                    // 热门评论
                    comment = hotComments.get(toHotIndex(position));
                } else {
                    // 最新评论
                    comment = comments.get(toCommentIndex(position));
                }
                articleDetailCommentViewHolder.setLightCount(comment.lightCount);
                if (comment.lighted) {
                    articleDetailCommentViewHolder.iv_light.setImageResource(R.mipmap.icon_liked);
                    // The pulse animation runs only on the branch where the comment is
                    // lighted.
                    ViewAnimations.pulse(articleDetailCommentViewHolder.iv_light);
                } else {
                    articleDetailCommentViewHolder.iv_light.setImageResource(R.mipmap.icon_like);
                }
            }
        }
    }

    /**
     * Header and footer holders need no binding; comment rows get a border style from their place
     * in their own list, then the current listeners.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ArticleDetailCommentViewHolder) {
            ArticleDetailCommentViewHolder articleDetailCommentViewHolder = (ArticleDetailCommentViewHolder) holder;
            // 绑定数据
            if (getItemViewType(position) == 0x02) {
                // 热门评论 Position.TOP Position.CENTER
                if (hotComments.size() == 1) {
                    articleDetailCommentViewHolder.bindHotComments(hotComments.get(0), ArticleDetailCommentViewHolder.Position.TOP_AND_BOTTOM, position);
                } else {
                    bindHotComment(toHotIndex(position), hotComments, articleDetailCommentViewHolder, position);
                }
            } else {
                // 最新评论
                if (hotComments == null || hotComments.size() == 0) {
                    // With no hot comments, the latest group starts right under the header and
                    // uses the ONLY_ styles for its top edge.
                    if (comments.size() == 1) {
                        articleDetailCommentViewHolder.bindNewComments(comments.get(0), ArticleDetailCommentViewHolder.Position.ONLY_TOP_AND_BOTTOM, position);
                    } else {
                        int index = toCommentIndex(position);
                        if (index == 0) {
                            articleDetailCommentViewHolder.bindNewComments(comments.get(index), ArticleDetailCommentViewHolder.Position.ONLY_TOP, position);
                        } else if (index == comments.size() - 1) {
                            articleDetailCommentViewHolder.bindNewComments(comments.get(index), ArticleDetailCommentViewHolder.Position.BOTTOM, position);
                        } else {
                            articleDetailCommentViewHolder.bindNewComments(comments.get(index), ArticleDetailCommentViewHolder.Position.CENTER, position);
                        }
                    }
                } else {
                    // With hot comments above, the latest group uses the plain TOP, CENTER and
                    // BOTTOM styles.
                    bindComment(toCommentIndex(position), comments, articleDetailCommentViewHolder, position);
                }
            }

            // 设置点击事件监听器
            articleDetailCommentViewHolder.setItemClickListener(commentClickListener);
            // Set on every full bind, so a recycled holder always carries the listeners held now.
            articleDetailCommentViewHolder.setReplyClickListener(replyListener);
            articleDetailCommentViewHolder.setAvatarClickListener(avatarClickListener);
            articleDetailCommentViewHolder.setBeCommentOpenClickListener(moreListener);
            articleDetailCommentViewHolder.setLightClickListener(lightListener);
        }
    }

    /**
     * Example: empty lists give 2 rows, header and footer; 2 hot and 3 latest give 1 + 3 + 2 = 6.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if ((comments == null || comments.size() == 0) && (hotComments == null || hotComments.size() == 0)) {
            count += 2;
        } else {
            count += 1;
            if (comments != null && comments.size() != 0) {
                count += comments.size();
            }
            if (hotComments != null && hotComments.size() != 0) {
                count += hotComments.size();
            }
        }
        return count;
    }

    /**
     * Hot rows begin at position 1, so only the header is removed.
     */
    private int toHotIndex(int viewHolderPosition) {
        return viewHolderPosition - 1;
    }

    /**
     * Example: 2 hot comments, position 4 gives 4 - 1 - 2 = 1.
     */
    private int toCommentIndex(int viewHolderPosition) {
        if (hotComments != null && hotComments.size() > 0) {
            return viewHolderPosition - 1 - hotComments.size();
        } else {
            return viewHolderPosition - 1;
        }
    }

    /**
     * The first hot comment gets TOP, the last gets BOTTOM, and the rest get CENTER; the
     * single-item case is handled by the caller.
     */
    private void bindHotComment(int hotPosition, List<ArticleComment> hotComments, ArticleDetailCommentViewHolder articleDetailCommentViewHolder, int viewHolderPosition) {
        if (hotPosition == 0) {
            articleDetailCommentViewHolder.bindHotComments(hotComments.get(hotPosition), ArticleDetailCommentViewHolder.Position.TOP, viewHolderPosition);
        } else if (hotPosition == hotComments.size() - 1) {
            articleDetailCommentViewHolder.bindHotComments(hotComments.get(hotPosition), ArticleDetailCommentViewHolder.Position.BOTTOM, viewHolderPosition);
        } else {
            articleDetailCommentViewHolder.bindHotComments(hotComments.get(hotPosition), ArticleDetailCommentViewHolder.Position.CENTER, viewHolderPosition);
        }
    }

    /**
     * Matches bindHotComment, but the last-item check reads the adapter's own comments field,
     * which is the list callers pass in.
     */
    private void bindComment(int position, List<ArticleComment> comments, ArticleDetailCommentViewHolder articleDetailCommentViewHolder, int viewHolderPosition) {
        if (position == 0) {
            articleDetailCommentViewHolder.bindNewComments(comments.get(position), ArticleDetailCommentViewHolder.Position.TOP, viewHolderPosition);
        } else if (position == this.comments.size() - 1) {
            articleDetailCommentViewHolder.bindNewComments(comments.get(position), ArticleDetailCommentViewHolder.Position.BOTTOM, viewHolderPosition);
        } else {
            articleDetailCommentViewHolder.bindNewComments(comments.get(position), ArticleDetailCommentViewHolder.Position.CENTER, viewHolderPosition);
        }
    }

    // 头部与尾部共用，不参与复用
    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder wraps the header or footer view passed in instead of inflating a new one.
         */
        HeaderViewHolder(View itemView) {
            super(itemView);

            setIsRecyclable(false);
        }
    }

}
