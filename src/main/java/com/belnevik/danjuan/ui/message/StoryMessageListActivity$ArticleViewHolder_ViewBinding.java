/*
 * Connects an ArticleViewHolder to the views in its row layout. The constructor looks up each
 * required view by id, stores it in the holder's field and gives the clickable ones debounced
 * listeners that call clickUser, clickBeComment or clickLink. unbind clears the fields and
 * listeners and can run only once.
 */
package com.belnevik.danjuan.ui.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;

/**
 * Keeps references to the clickable views so unbind can remove their listeners.
 */
public class StoryMessageListActivity$ArticleViewHolder_ViewBinding implements Unbinder {
  private StoryMessageListActivity.ArticleViewHolder target;

  private View avatarView;

  private View nameView;

  private View beCommentView;

  private View linkView;

  private View rootView;

  @UiThread
  public StoryMessageListActivity$ArticleViewHolder_ViewBinding(
      final StoryMessageListActivity.ArticleViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id; castView
    // then checks the type.
    view = Utils.findRequiredView(source, R.id.item_message_avatar_iv, "field 'iv_avatar' and method 'clickUser'");
    target.iv_avatar = Utils.castView(view, R.id.item_message_avatar_iv, "field 'iv_avatar'", ImageView.class);
    avatarView = view;
    // DebouncingOnClickListener drops taps that come right after another, so a double tap opens
    // one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUser();
      }
    });
    // Views without click handlers are only looked up and cast into the holder.
    target.iv_auth = Utils.findRequiredViewAsType(source, R.id.item_message_auth_iv, "field 'iv_auth'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.item_message_name_tv, "field 'tv_name' and method 'clickUser'");
    target.tv_name = Utils.castView(view, R.id.item_message_name_tv, "field 'tv_name'", TextView.class);
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUser();
      }
    });
    target.iv_like = Utils.findRequiredViewAsType(source, R.id.item_message_like_iv, "field 'iv_like'", ImageView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.item_message_content_tv, "field 'tv_content'", TextView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.item_message_date_tv, "field 'tv_date'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_message_becomment_tv, "field 'tv_beComment' and method 'clickBeComment'");
    target.tv_beComment = Utils.castView(view, R.id.item_message_becomment_tv, "field 'tv_beComment'", TextView.class);
    beCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBeComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_message_article_link_tv, "field 'tv_link' and method 'clickLink'");
    target.tv_link = Utils.castView(view, R.id.item_message_article_link_tv, "field 'tv_link'", TextView.class);
    linkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLink();
      }
    });
    // The root view has no field on the holder; it is looked up only to route row taps to
    // clickBeComment.
    view = Utils.findRequiredView(source, R.id.item_message_root, "method 'clickBeComment'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBeComment();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryMessageListActivity.ArticleViewHolder target = this.target;
    // A second call throws, because target is set to null on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_avatar = null;
    target.iv_auth = null;
    target.tv_name = null;
    target.iv_like = null;
    target.tv_content = null;
    target.tv_date = null;
    target.tv_beComment = null;
    target.tv_link = null;

    // Removing the listeners drops their references to the holder through target.
    avatarView.setOnClickListener(null);
    avatarView = null;
    nameView.setOnClickListener(null);
    nameView = null;
    beCommentView.setOnClickListener(null);
    beCommentView = null;
    linkView.setOnClickListener(null);
    linkView = null;
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
