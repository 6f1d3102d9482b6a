/*
 * Wires ArticleDetailActivity's view fields to views found by id under a source view, and routes
 * clicks on two of those views to the activity's clickSendComment and clickCommentIcon methods.
 * The lookups use the required-view helpers, so a missing id or a view of the wrong type fails
 * while this binding is being built. unbind undoes all of it once: it nulls every field and
 * detaches both click listeners.
 */
package com.belnevik.danjuan.ui.article;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

public class ArticleDetailActivity_ViewBinding implements Unbinder {

  private ArticleDetailActivity target;

  /**
   * Held only so unbind can remove the click listeners; the activity's own fields are nulled
   * separately.
   */
  private View sendCommentView;
  private View commentIconView;

  @UiThread
  public ArticleDetailActivity_ViewBinding(final ArticleDetailActivity target, View source) {
    this.target = target;

    target.rfl = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'rfl'", RefreshLayout.class);
    target.rv_content = Utils.findRequiredViewAsType(source, R.id.refresh_content_view, "field 'rv_content'", RecyclerView.class);
    target.rl_commentArea = Utils.findRequiredView(source, R.id.activity_article_detail_comment_area_layout, "field 'rl_commentArea'");
    View view;
    // One view serves as both the field and the click target, so it is found once and then cast to
    // TextView for the field.
    view = Utils.findRequiredView(source, R.id.activity_article_detail_comment_send_tv, "field 'tv_sendComment' and method 'clickSendComment'");
    target.tv_sendComment = Utils.castView(view, R.id.activity_article_detail_comment_send_tv, "field 'tv_sendComment'", TextView.class);
    sendCommentView = view;
    // The debouncing listener drops rapid repeat clicks before they reach clickSendComment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSendComment();
      }
    });
    target.tv_allCommentCount = Utils.findRequiredViewAsType(source, R.id.activity_article_detail_comment_count_tv, "field 'tv_allCommentCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_article_detail_comment_ll, "field 'll_commentIcon' and method 'clickCommentIcon'");
    target.ll_commentIcon = view;
    commentIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCommentIcon();
      }
    });

  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleDetailActivity target = this.target;
    // target is cleared first, so a second unbind throws here instead of reaching the
    // already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rfl = null;
    target.rv_content = null;
    target.rl_commentArea = null;
    target.tv_sendComment = null;
    target.tv_allCommentCount = null;
    target.ll_commentIcon = null;

    sendCommentView.setOnClickListener(null);
    sendCommentView = null;
    commentIconView.setOnClickListener(null);
    commentIconView = null;

  }
}
