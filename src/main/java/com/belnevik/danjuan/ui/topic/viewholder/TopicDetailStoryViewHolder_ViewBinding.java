/*
 * Connects TopicDetailStoryViewHolder to its layout using ButterKnife's helpers. The constructor
 * looks up each view by id, casts it to the field's type, assigns it into the holder and wires
 * each tappable view to a holder method through DebouncingOnClickListener. unbind clears those
 * holder fields and detaches the click listeners, and a second call throws.
 */
package com.belnevik.danjuan.ui.topic.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.widget.MediaGridLayout;

public class TopicDetailStoryViewHolder_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null is how a repeated unbind call is detected.
     */
    private TopicDetailStoryViewHolder target;

    /**
     * The views that got click listeners are kept here so unbind can detach them afterwards.
     */
    private View avatarView;

    private View nameView;

    private View iconCommentView;

    private View lightView;

    private View unfoldContentView;

    private View deleteView;

    /**
     * Must run on the UI thread with a view tree that has every id below. findRequiredView throws
     * when an id is missing, and the description string is used in that error message.
     */
    @UiThread
    public TopicDetailStoryViewHolder_ViewBinding(final TopicDetailStoryViewHolder target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar' and method 'clickUserInfo'");
        target.mIvAvatar = Utils.castView(view, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
        avatarView = view;
        // The debouncing listener drops a tap that comes too soon after another; both the avatar
        // and the name call clickUserInfo.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickUserInfo();
            }
        });
        target.mIvAuth = Utils.findRequiredViewAsType(source, R.id.iv_auth, "field 'mIvAuth'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_name, "field 'mTvName' and method 'clickUserInfo'");
        target.mTvName = Utils.castView(view, R.id.tv_name, "field 'mTvName'", TextView.class);
        nameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickUserInfo();
            }
        });
        target.mTvSchool = Utils.findRequiredViewAsType(source, R.id.tv_school, "field 'mTvSchool'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_icon_comment, "field 'mIvIconComment' and method 'clickIconComment'");
        target.mIvIconComment = Utils.castView(view, R.id.iv_icon_comment, "field 'mIvIconComment'", ImageView.class);
        this.iconCommentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickIconComment();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_light, "field 'mRlLight' and method 'clickLike'");
        // rl_light is stored as a plain View, so no cast is needed.
        target.mRlLight = view;
        this.lightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLike();
            }
        });
        target.mIvLight = Utils.findRequiredViewAsType(source, R.id.iv_light, "field 'mIvLight'", ImageView.class);
        target.mTvLightNumber = Utils.findRequiredViewAsType(source, R.id.tv_light_number, "field 'mTvLightNumber'", TextView.class);
        target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_unfold_content, "field 'mTvUnfoldContent' and method 'clickUnfold'");
        target.mTvUnfoldContent = Utils.castView(view, R.id.tv_unfold_content, "field 'mTvUnfoldContent'", TextView.class);
        this.unfoldContentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickUnfold();
            }
        });
        target.glMedia = Utils.findRequiredViewAsType(source, R.id.media_holder, "field 'glMedia'", MediaGridLayout.class);
        target.mIvHoldCover = Utils.findRequiredViewAsType(source, R.id.iv_hold_cover, "field 'mIvHoldCover'", ImageView.class);
        target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'mTvAddress'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_delete, "field 'mTvDelete' and method 'clickDelete'");
        target.mTvDelete = Utils.castView(view, R.id.tv_delete, "field 'mTvDelete'", TextView.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDelete();
            }
        });
    }

    /**
     * Subclasses overriding this must call super.
     */
    @Override
    @CallSuper
    public void unbind() {
        TopicDetailStoryViewHolder target = this.target;
        // A second unbind fails loudly here, not by hitting null view references further down.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing target first keeps any later call on this path from reaching the holder.
            this.target = null;
            target.mIvAvatar = null;
            target.mIvAuth = null;
            target.mTvName = null;
            target.mTvSchool = null;
            target.mIvIconComment = null;
            target.mRlLight = null;
            target.mIvLight = null;
            target.mTvLightNumber = null;
            target.mTvContent = null;
            target.mTvUnfoldContent = null;
            target.glMedia = null;
            target.mIvHoldCover = null;
            target.mTvAddress = null;
            target.mTvDelete = null;
            // The listeners are detached so the views no longer hold references back to the
            // holder.
            avatarView.setOnClickListener(null);
            avatarView = null;
            nameView.setOnClickListener(null);
            nameView = null;
            this.iconCommentView.setOnClickListener(null);
            this.iconCommentView = null;
            this.lightView.setOnClickListener(null);
            this.lightView = null;
            this.unfoldContentView.setOnClickListener(null);
            this.unfoldContentView = null;
            deleteView.setOnClickListener(null);
            deleteView = null;
        }
    }
}
