/*
 * Links each ArticleCommentOtherViewHolder view field to its view in the reply layout, and clears
 * the fields on unbind. ButterKnife.bind creates it in the holder's constructor, before
 * bindComment or any listener setter uses the fields.
 */
package com.belnevik.danjuan.ui.article.comment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;

/**
 * 除主评论外viewholder 控件绑定
 */
public class ArticleCommentOtherViewHolder_ViewBinding implements Unbinder {
  private ArticleCommentOtherViewHolder target;

  @UiThread
  public ArticleCommentOtherViewHolder_ViewBinding(ArticleCommentOtherViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at creation if the id is missing or the view has the wrong type, and the
    // error names the quoted field.
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.item_article_detail_becomment_avatar_iv, "field 'iv_avatar'", ImageView.class);
    target.iv_auth = Utils.findRequiredViewAsType(source, R.id.item_article_detail_becomment_auth_iv, "field 'iv_auth'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.item_article_detail_becomment_name_tv, "field 'tv_name'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.item_article_detail_becomment_date_tv, "field 'tv_date'", TextView.class);
    target.iv_comment = Utils.findRequiredViewAsType(source, R.id.item_article_becomment_comment_iv, "field 'iv_comment'", ImageView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.item_article_detail_becomment_content_tv, "field 'tv_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleCommentOtherViewHolder target = this.target;
    // A second unbind throws, because target is cleared before the fields are and the next call
    // finds it null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.iv_auth = null;
    target.tv_name = null;
    target.tv_date = null;
    target.iv_comment = null;
    target.tv_content = null;
  }
}
