/*
 * Links each ArticleCommentMainViewHolder view field to its view in the row layout by id, and
 * clears the fields again on unbind. ButterKnife.bind in the holder's constructor creates this
 * class, so every field is set before bindComment runs.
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
 * ArticleCommentMainViewHolder  控件绑定
 */
public class ArticleCommentMainViewHolder_ViewBinding implements Unbinder {
  private ArticleCommentMainViewHolder target;

  @UiThread
  public ArticleCommentMainViewHolder_ViewBinding(ArticleCommentMainViewHolder target, View source) {
    this.target = target;

    // A missing view or a view of the wrong type fails here when the binding is created, and the
    // error names the quoted field.
    target.iv_avatar = Utils.findRequiredViewAsType(source, R.id.item_article_detail_comment_avatar_iv, "field 'iv_avatar'", ImageView.class);
    target.iv_auth = Utils.findRequiredViewAsType(source, R.id.item_article_detail_comment_auth_iv, "field 'iv_auth'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.item_article_detail_comment_name_tv, "field 'tv_name'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.item_article_detail_comment_date_tv, "field 'tv_date'", TextView.class);
    // ll_light is looked up as a plain View because the holder only attaches a click listener to
    // it.
    target.ll_light = Utils.findRequiredView(source, R.id.item_article_detail_comment_light_ll, "field 'll_light'");
    target.iv_light = Utils.findRequiredViewAsType(source, R.id.item_article_detail_comment_light_iv, "field 'iv_light'", ImageView.class);
    target.tv_lightCount = Utils.findRequiredViewAsType(source, R.id.item_article_detail_comment_light_count_tv, "field 'tv_lightCount'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.item_article_detail_comment_content_tv, "field 'tv_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleCommentMainViewHolder target = this.target;
    // Unbinding twice throws, because target is dropped before the fields are cleared and a second
    // call finds it null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the holder no longer keeps references to the row's views.
    target.iv_avatar = null;
    target.iv_auth = null;
    target.tv_name = null;
    target.tv_date = null;
    target.ll_light = null;
    target.iv_light = null;
    target.tv_lightCount = null;
    target.tv_content = null;
  }
}
