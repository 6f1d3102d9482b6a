/*
 * Binds TopicMineReviewViewHolder's views: the constructor looks up tv_title in the item view and
 * assigns it to mTvTitle, and the lookup fails if that view is missing or is not a TextView.
 * unbind clears the field and the target.
 */
package com.belnevik.danjuan.ui.topic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;

public class TopicAdapter$TopicMineReviewViewHolder_ViewBinding implements Unbinder {
  private TopicAdapter.TopicMineReviewViewHolder target;

  @UiThread
  public TopicAdapter$TopicMineReviewViewHolder_ViewBinding(TopicAdapter.TopicMineReviewViewHolder target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicAdapter.TopicMineReviewViewHolder target = this.target;
    // A second unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
  }
}
