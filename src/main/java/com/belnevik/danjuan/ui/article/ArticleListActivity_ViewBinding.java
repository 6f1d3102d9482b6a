/*
 * Sets ArticleListActivity's refresh layout and recycler view fields from views found by id under
 * a source view, and fails if either one is missing or of the wrong type. unbind nulls both fields
 * and may be called only once.
 */
package com.belnevik.danjuan.ui.article;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

public class ArticleListActivity_ViewBinding implements Unbinder {

  private ArticleListActivity target;

  @UiThread
  public ArticleListActivity_ViewBinding(ArticleListActivity target, View source) {
    this.target = target;

    target.rfl = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'rfl'", RefreshLayout.class);
    target.rv_content = Utils.findRequiredViewAsType(source, R.id.refresh_content_view, "field 'rv_content'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleListActivity target = this.target;
    // A null target means unbind has already run, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rfl = null;
    target.rv_content = null;

  }
}
