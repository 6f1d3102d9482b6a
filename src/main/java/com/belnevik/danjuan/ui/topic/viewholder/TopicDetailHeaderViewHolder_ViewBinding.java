/*
 * Connects a TopicDetailHeaderViewHolder to its layout. Each bound field is looked up by id in the
 * source view and cast to its declared type, and six clickable views get debounced listeners that
 * call the holder's click methods; the avatar and the name both lead to clickUserInfo. unbind
 * nulls every field, removes those six listeners and may run only once.
 */
package com.belnevik.danjuan.ui.topic.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;

public class TopicDetailHeaderViewHolder_ViewBinding implements Unbinder {
  private TopicDetailHeaderViewHolder target;

  /**
   * These six fields keep the clickable views so that unbind can still remove their listeners
   * after the holder's fields are cleared.
   */
  private View viewAvatar;

  private View viewName;

  private View viewUnfoldContent;

  private View viewSubmit;

  private View viewItemHot;

  private View viewItemNew;

  @UiThread
  public TopicDetailHeaderViewHolder_ViewBinding(final TopicDetailHeaderViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvRecommend = Utils.findRequiredViewAsType(source, R.id.iv_recommend, "field 'mIvRecommend'", ImageView.class);
    // A view that has both a field and a click method is found once with findRequiredView and then
    // cast, so an error message can name both the field and the method.
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar' and method 'clickUserInfo'");
    target.mIvAvatar = Utils.castView(view, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    viewAvatar = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has finished handling
    // the first one, so a quick double tap does not call clickUserInfo twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUserInfo();
      }
    });
    target.mIvAuth = Utils.findRequiredViewAsType(source, R.id.iv_auth, "field 'mIvAuth'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_name, "field 'mTvName' and method 'clickUserInfo'");
    target.mTvName = Utils.castView(view, R.id.tv_name, "field 'mTvName'", TextView.class);
    viewName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUserInfo();
      }
    });
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvRemainTime = Utils.findRequiredViewAsType(source, R.id.tv_icon_remain_time, "field 'mTvRemainTime'", TextView.class);
    target.mTvLike = Utils.findRequiredViewAsType(source, R.id.tv_like, "field 'mTvLike'", TextView.class);
    target.mTvJoin = Utils.findRequiredViewAsType(source, R.id.tv_join, "field 'mTvJoin'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_unfold_content, "field 'mTvUnfoldContent' and method 'clickUnfold'");
    target.mTvUnfoldContent = Utils.castView(view, R.id.tv_unfold_content, "field 'mTvUnfoldContent'", TextView.class);
    viewUnfoldContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUnfold();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'mBtnSubmit' and method 'clickSubmit'");
    target.mBtnSubmit = Utils.castView(view, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
    viewSubmit = view;
    // Debouncing matters most here, because each clickSubmit can start another write-story screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSubmit();
      }
    });
    // Kept as a plain View, so no cast is needed.
    target.mLlJoinListHeader = Utils.findRequiredView(source, R.id.ll_join_list_header, "field 'mLlJoinListHeader'");
    view = Utils.findRequiredView(source, R.id.tv_item_hot, "field 'mTvItemHot' and method 'clickHot'");
    target.mTvItemHot = Utils.castView(view, R.id.tv_item_hot, "field 'mTvItemHot'", TextView.class);
    viewItemHot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHot();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_item_new, "field 'mTvItemNew' and method 'clickNew'");
    target.mTvItemNew = Utils.castView(view, R.id.tv_item_new, "field 'mTvItemNew'", TextView.class);
    viewItemNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNew();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicDetailHeaderViewHolder target = this.target;
    // Throws on a second call; the target is nulled first so that a repeated unbind can be
    // detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mIvRecommend = null;
    target.mIvAvatar = null;
    target.mIvAuth = null;
    target.mTvName = null;
    target.mTvTime = null;
    target.mTvRemainTime = null;
    target.mTvLike = null;
    target.mTvJoin = null;
    target.mTvContent = null;
    target.mTvUnfoldContent = null;
    target.mBtnSubmit = null;
    target.mLlJoinListHeader = null;
    target.mTvItemHot = null;
    target.mTvItemNew = null;

    // Listeners are removed through the saved views because the holder's own fields were already
    // set to null above.
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewName.setOnClickListener(null);
    viewName = null;
    viewUnfoldContent.setOnClickListener(null);
    viewUnfoldContent = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewItemHot.setOnClickListener(null);
    viewItemHot = null;
    viewItemNew.setOnClickListener(null);
    viewItemNew = null;
  }
}
