/*
 * Connects ArticleDetailCommentViewHolder to its item view. The constructor looks up each id in
 * the source view and stores the result in the holder's public fields. unbind clears them all, and
 * it may run only once; a second call throws IllegalStateException. Each lookup fails with an
 * exception when the id is absent from the layout.
 */
package com.belnevik.danjuan.ui.article.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;

public class ArticleDetailCommentViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being filled. It is set to null by unbind, which is how a repeated unbind is
     * detected.
     */
    private ArticleDetailCommentViewHolder target;

    @UiThread
    public ArticleDetailCommentViewHolder_ViewBinding(ArticleDetailCommentViewHolder target, View source) {
        this.target = target;

        // Views kept as plain View use findRequiredView. The typed fields use
        // findRequiredViewAsType, which also casts to the class passed in.
        target.v_topDivider = Utils.findRequiredView(source, R.id.item_article_comment_topbar_divider, "field 'v_topDivider'");
        target.tv_topBar = Utils.findRequiredViewAsType(source, R.id.item_article_comment_topbar_tv, "field 'tv_topBar'", TextView.class);
        target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.item_article_comment_avatar_iv, "field 'iv_avatar'", ImageView.class);
        target.iv_auth = Utils.findRequiredViewAsType(source, R.id.item_article_comment_auth_iv, "field 'iv_auth'", ImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.item_article_comment_name_tv, "field 'tv_name'", TextView.class);
        target.tv_school = Utils.findRequiredViewAsType(source, R.id.item_article_comment_school_tv, "field 'tv_school'", TextView.class);
        target.iv_comment = Utils.findRequiredViewAsType(source, R.id.item_article_comment_comment_iv, "field 'iv_comment'", ImageView.class);
        target.ll_light = Utils.findRequiredView(source, R.id.item_article_comment_light_ll, "field 'll_light'");
        target.iv_light = Utils.findRequiredViewAsType(source, R.id.item_article_comment_light_iv, "field 'iv_light'", ImageView.class);
        target.tv_light_count = Utils.findRequiredViewAsType(source, R.id.item_article_comment_light_count_tv, "field 'tv_light_count'", TextView.class);
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.item_article_comment_content_tv, "field 'tv_content'", TextView.class);
        target.ll_beComment = Utils.findRequiredView(source, R.id.item_article_comment_becomment_ll, "field 'll_beComment'");
        target.tv_beComment_1 = Utils.findRequiredViewAsType(source, R.id.item_article_comment_becomment_tv_1, "field 'tv_beComment_1'", TextView.class);
        target.tv_beComment_2 = Utils.findRequiredViewAsType(source, R.id.item_article_comment_becomment_tv_2, "field 'tv_beComment_2'", TextView.class);
        target.tv_beComment_3 = Utils.findRequiredViewAsType(source, R.id.item_article_comment_becomment_tv_3, "field 'tv_beComment_3'", TextView.class);
        target.tv_beComment_open = Utils.findRequiredViewAsType(source, R.id.item_article_comment_becomment_open_tv, "field 'tv_beComment_open'", TextView.class);
        target.v_divider = Utils.findRequiredView(source, R.id.item_article_comment_divider_line, "field 'v_divider'");
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local and the field cleared before the holder's fields are
        // nulled, so the guard above rejects any later call.
        ArticleDetailCommentViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound view reference on the holder is dropped here, including the three reply rows
        // and the "see all" link.
        target.v_topDivider = null;
        target.tv_topBar = null;
        target.iv_avatar = null;
        target.iv_auth = null;
        target.tv_name = null;
        target.tv_school = null;
        target.iv_comment = null;
        target.ll_light = null;
        target.iv_light = null;
        target.tv_light_count = null;
        target.tv_content = null;
        target.ll_beComment = null;
        target.tv_beComment_1 = null;
        target.tv_beComment_2 = null;
        target.tv_beComment_3 = null;
        target.tv_beComment_open = null;
        target.v_divider = null;
    }
}
