package com.belnevik.danjuan.ui.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.message.MessageRepository;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.MessageModel;
import com.belnevik.danjuan.model.enumtype.MessageType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterStatusActivity;
import com.belnevik.danjuan.ui.friend.SystemMessageActivity;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutListener;
import com.belnevik.danjuan.util.network.NetworkUtil;

public class MessageCollectActivity extends BaseAppbarTitleCenterStatusActivity implements View.OnClickListener {
    private Long currentUserId;
    private AsyncTask loadTask;

    private MessageItemHolder storyLikeItem;
    private MessageItemHolder storyCommentItem;
    private MessageItemHolder articleLikeItem;
    private MessageItemHolder articleCommentItem;
    private MessageItemHolder topicMessageItem;
    private MessageItemHolder systemMessageItem;

    public @interface BusinessType {
    }

    @Override
    protected void onStatusLayoutReady() {
        this.statusLayout = StatusLayoutBuilder.builder(this)
                .setNetworkErrorLayout(R.layout.activity_networkerror)
                .setContentLayout(R.layout.activity_message_collect)
                .setErrorLayout(R.layout.activity_error)
                .setLoadingLayout(R.layout.activity_loading)
                .setEmptyLayout(R.layout.activity_emptydata)
                .setRetryViewId(R.id.button_retry)
                .setRetryListener(new StatusLayoutListener() {
                    @Override
                    public void onRetry() {
                        MessageCollectActivity.this.showLoading();
                    }
                })
                .build();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("消息提醒");
        showBackButton();
        loadCurrentUserId();
        initItems();
        bindItems();
        loadCounts();
    }

    private void loadCurrentUserId() {
        currentUserId = AccountFacade.getUid();
    }

    private void initItems() {
        storyLikeItem = new MessageItemHolder(findViewById(R.id.message_collect_story_like_layout), 1);
        storyCommentItem = new MessageItemHolder(findViewById(R.id.message_collect_story_comment_layout), 2);
        articleLikeItem = new MessageItemHolder(findViewById(R.id.message_collect_article_like_layout), 3);
        articleCommentItem = new MessageItemHolder(findViewById(R.id.message_collect_article_comment_layout), 4);
        topicMessageItem = new MessageItemHolder(findViewById(R.id.message_collect_topic_message_layout), 5);
        systemMessageItem = new MessageItemHolder(findViewById(R.id.message_collect_system_message_layout), 6);
    }

    private void bindItems() {
        storyLikeItem.setTitleAndIcon("故事喜欢", R.mipmap.message_collect_story_like);
        storyCommentItem.setTitleAndIcon("故事评论", R.mipmap.message_collect_story_comment);
        articleLikeItem.setTitleAndIcon("文章喜欢", R.mipmap.message_collect_article_like);
        articleCommentItem.setTitleAndIcon("文章评论", R.mipmap.message_collect_article_comment);
        topicMessageItem.setTitleAndIcon("话题消息", R.mipmap.message_collect_topic_message);
        systemMessageItem.setTitleAndIcon("系统消息", R.mipmap.message_collect_system_message);

        storyLikeItem.bindClickListener(this);
        storyCommentItem.bindClickListener(this);
        articleLikeItem.bindClickListener(this);
        articleCommentItem.bindClickListener(this);
        topicMessageItem.bindClickListener(this);
        systemMessageItem.bindClickListener(this);
    }

    private void loadCounts() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            MessageRepository.fetchUnreadMessages(currentUserId, MessageType.ALL, new Callback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    refreshCounts();
                }

                @Override
                public void onError(int code, String message) {
                    refreshCounts();
                }
            });
        } else {
            refreshCounts();
        }
    }

    private void refreshCounts() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = MessageRepository.loadMessageCounts(currentUserId, new Callback<MessageModel.AllMessageCount>() {
            @Override
            public void onSuccess(MessageModel.AllMessageCount response) {
                storyLikeItem.setCount(response.storyLikeCount);
                storyCommentItem.setCount(response.storyCommentCount);
                articleLikeItem.setCount(response.articleLikeCount);
                articleCommentItem.setCount(response.articleCommentCount);
                topicMessageItem.setCount(response.topicMessageCount);
                systemMessageItem.setCount(response.systemMessageCount);
                showContent();
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                storyLikeItem.setCount(0);
                break;
            case 2:
                storyCommentItem.setCount(0);
                break;
            case 3:
                articleLikeItem.setCount(0);
                break;
            case 4:
                articleCommentItem.setCount(0);
                break;
            case 5:
                topicMessageItem.setCount(0);
                break;
            case 6:
                systemMessageItem.setCount(0);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        @BusinessType int businessType = (int) view.getTag();
        switch (businessType) {
            case 1:
                startActivityForResult(new StoryMessageListActivity.StoryMessageListIntentBuilder(this).setBusinessType(1).build(), 1);
                break;
            case 2:
                startActivityForResult(new StoryMessageListActivity.StoryMessageListIntentBuilder(this).setBusinessType(2).build(), 2);
                break;
            case 3:
                startActivityForResult(new StoryMessageListActivity.StoryMessageListIntentBuilder(this).setBusinessType(3).build(), 3);
                break;
            case 4:
                startActivityForResult(new StoryMessageListActivity.StoryMessageListIntentBuilder(this).setBusinessType(4).build(), 4);
                break;
            case 5:
                startActivityForResult(new StoryMessageListActivity.StoryMessageListIntentBuilder(this).setBusinessType(5).build(), 5);
                break;
            case 6:
                startActivityForResult(new Intent(view.getContext(), SystemMessageActivity.class), 6);
                break;
        }
    }

    public static final class MessageItemHolder {
        public View view;
        public ImageView iconView;
        public TextView titleView;
        public TextView countView;

        MessageItemHolder(View view, @BusinessType int businessType) {
            this.view = view;
            view.setTag(businessType);
            iconView = (ImageView) view.findViewById(R.id.item_message_collect_icon_iv);
            titleView = (TextView) view.findViewById(R.id.item_message_collect_title_tv);
            countView = (TextView) view.findViewById(R.id.item_message_collect_count_tv);
        }

        void setTitleAndIcon(String title, int icon) {
            if (titleView != null) {
                titleView.setText(title);
            }
            if (iconView != null) {
                iconView.setImageResource(icon);
            }
        }

        void setCount(int count) {
            if (countView != null) {
                if (count > 0) {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(String.valueOf(count));
                } else {
                    countView.setVisibility(View.INVISIBLE);
                }
            }
        }

        void bindClickListener(View.OnClickListener listener) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
