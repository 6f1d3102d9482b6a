/*
 * Binds the article comment screen's views to fields of the activity and routes taps on the
 * comment area to its clickCommentArea method. The constructor looks up each required view by id,
 * and the lookup fails if a view is missing or has the wrong type. The clickable view is also kept
 * here, so unbind can detach its listener after clearing the activity's fields.
 */
package com.belnevik.danjuan.ui.article;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

public class ArticleCommentActivity_ViewBinding implements Unbinder {
  private ArticleCommentActivity target;

  /**
   * Held apart from the activity's field so unbind can still reach the view after nulling that
   * field.
   */
  private View commentAreaView;

  @UiThread
  public ArticleCommentActivity_ViewBinding(ArticleCommentActivity target, View source) {
    this.target = target;

    View view;
    target.rfl = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'rfl'", RefreshLayout.class);
    target.rv_content = Utils.findRequiredViewAsType(source, R.id.refresh_content_view, "field 'rv_content'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.activity_article_detail_comment_area_layout, "field 'rl_commentArea' and method 'clickCommentArea'");
    target.rl_commentArea = view;
    commentAreaView = view;
    // A debouncing listener drops rapid repeated taps rather than calling clickCommentArea for
    // each one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCommentArea();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleCommentActivity target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rfl = null;
    target.rv_content = null;
    target.rl_commentArea = null;

    // Removing the listener drops the anonymous listener's captured reference to the activity.
    commentAreaView.setOnClickListener(null);
    commentAreaView = null;
  }
}
