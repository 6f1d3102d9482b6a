/*
 * Shows one article comment with its replies, and lets the user like it, reply to it or reply to a
 * single reply. The main comment and options come from intent extras set by Builder. loadReplies
 * fetches the first page of 20 replies; further pages are fetched with the last reply's createAt
 * as a cursor, either on a load-more gesture or when scrolling stops at the end. Posting goes
 * through a reused StoryCommentDialog and prepends the new reply. finish returns the adapter's
 * main comment, the caller's position and how much the comment count changed, which the static
 * getters read back.
 */
package com.belnevik.danjuan.ui.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.base.Cancelable;
import com.belnevik.danjuan.api.response.article.ArticleCommentAddResponse;
import com.belnevik.danjuan.api.response.article.ArticleLightAddResponse;
import com.belnevik.danjuan.api.response.article.ArticleLightCancelResponse;
import com.belnevik.danjuan.api.response.article.ArticleReplyListResponse;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.core.business.article.ArticleRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.ArticleComment;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.ui.article.comment.ArticleCommentAdapter;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterStatusActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.LoadingDialog;
import com.belnevik.danjuan.ui.dialog.StoryCommentDialog;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutListener;
import com.belnevik.danjuan.ui.widget.OnItemClickListener;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class ArticleCommentActivity extends BaseAppbarTitleCenterStatusActivity implements RefreshLayout.OnLoadMoreListener {
    /**
     * The comment read from the extras; after setupViews, the adapter's main comment is the one
     * read and changed.
     */
    private ArticleComment mainComment;
    private boolean openKeyboard;
    private StoryCommentDialog commentDialog;
    /**
     * Defaults to -1, the same default getPosition uses, and is returned to the caller unchanged.
     */
    private int position = -1;
    /**
     * The comment count at open time, with null counted as 0; finish subtracts it to get addCount.
     */
    private int initialCommentCount;
    /**
     * The user being replied to, or null for a plain reply to the main comment. A reply row tap or
     * a beComment extra sets it; a tap on the comment area and a successful post clear it.
     */
    private Long replyToUserId;
    private LoadingDialog loadingDialog;
    /**
     * Fills the extras read by readIntentExtras and loadReplies; beComment opens the reply dialog
     * addressed to that comment's user once the first page loads.
     */
    public static final class Builder {
        private Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, ArticleCommentActivity.class);
        }

        public Builder mainComment(ArticleComment comment) {
            intent.putExtra("mainComment", comment);
            return this;
        }

        public Builder beComment(ArticleComment comment) {
            intent.putExtra("beComment", comment);
            return this;
        }

        public Builder openKeyboard() {
            intent.putExtra("openKeyboard", true);
            return this;
        }

        public Builder closeKeyboard() {
            intent.putExtra("openKeyboard", false);
            return this;
        }

        public Builder position(int position) {
            intent.putExtra("position", position);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }

    /**
     * Reads the result that finish puts on the returned intent.
     */
    public static ArticleComment getChangeComment(Intent intent) {
        return (ArticleComment) intent.getSerializableExtra("changeComment");
    }

    public static int getPosition(Intent intent) {
        return intent.getIntExtra("position", -1);
    }

    /**
     * The default of 0 means no change when the extra is absent.
     */
    public static int getAddCount(Intent intent) {
        return intent.getIntExtra("addCount", 0);
    }

    @BindView(R.id.refresh_layout) RefreshLayout rfl;
    @BindView(R.id.refresh_content_view) RecyclerView rv_content;
    @BindView(R.id.activity_article_detail_comment_area_layout)
    public View rl_commentArea;

    private LinearLayoutManager layoutManager;
    private ArticleCommentAdapter commentAdapter;

    @Override
    protected void onStatusLayoutReady() {
        statusLayout = StatusLayoutBuilder.builder(this)
                .setContentLayout(R.layout.activity_article_detail_comment)
                .setEmptyLayout(R.layout.activity_emptydata)
                .setErrorLayout(R.layout.activity_error)
                .setLoadingLayout(R.layout.activity_loading)
                .setNetworkErrorLayout(R.layout.activity_networkerror)
                .setRetryViewId(R.id.button_retry)
                .setRetryListener(new StatusLayoutListener() {
                    @Override
                    public void onRetry() {
                        // A retry reloads only the first page, replacing the reply list.
                        showLoading();
                        loadReplies();
                    }
                })
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        readIntentExtras();
        // readIntentExtras has already closed the screen in this case, so setup is skipped.
        if (mainComment == null) {
            return;
        }
        setupToolbar();
        setupViews();
        loadReplies();
    }

    private Cancelable addCommentRequest;
    private Cancelable likeRequest;
    private Cancelable unlikeRequest;

    private Cancelable replyRequest;

    @Override
    public void finish() {
        // Pending post and reply requests are cancelled so their callbacks do not act on a closing
        // screen.
        if (addCommentRequest != null) {
            addCommentRequest.cancel();
        }
        if (replyRequest != null) {
            replyRequest.cancel();
        }
        Intent intent = new Intent();
        intent.putExtra("changeComment", commentAdapter.getMainComment());
        intent.putExtra("position", position);
        // The count delta, with null read as 0; for example, a count that was 3 at open and reads
        // 5 now gives an addCount of 2.
        intent.putExtra("addCount", (commentAdapter.getMainComment().commentCount == null ? 0 : commentAdapter.getMainComment().commentCount) - initialCommentCount);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addCommentRequest != null) {
            addCommentRequest.cancel();
        }
        if (replyRequest != null) {
            replyRequest.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
    }

    private void readIntentExtras() {
        mainComment = (ArticleComment) getIntent().getSerializableExtra("mainComment");
        if (mainComment == null) {
            // Calls super.finish rather than the override, because the override reads
            // commentAdapter, which does not exist yet.
            super.finish();
            return;
        }
        openKeyboard = getIntent().getBooleanExtra("openKeyboard", false);
        position = getIntent().getIntExtra("position", -1);
        if (mainComment.commentCount == null) {
            initialCommentCount = 0;
        } else {
            initialCommentCount = mainComment.commentCount;
        }
    }

    private void setupToolbar() {
        setTitle("评论详情");
        showBackButton(R.drawable.menu_close_icon);
    }

    private void setupViews() {
        rfl.setRefreshEnabled(false);
        rfl.setOnLoadMoreListener(this);

        layoutManager = new LinearLayoutManager(this);
        rv_content.setLayoutManager(layoutManager);
        rv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int childCount = recyclerView.getChildCount();
                // Reaching the end by scrolling loads more without the "no more" toast; for
                // example, with 21 rows, an idle stop with row 20 visible triggers it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItemPosition == (totalItemCount - 1)
                        && childCount > 0) {
                    loadMoreReplies(false);
                }
            }
        });
        commentAdapter = new ArticleCommentAdapter(this);
        commentAdapter.setMainClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ArticleComment comment = commentAdapter.getMainComment();
                if (!comment.lighted) {
                    // The liked state flips in the adapter before the request is sent, and both
                    // callbacks are empty, so the shown state does not depend on the response.
                    commentAdapter.setLighted(true);
                    likeRequest = ArticleRequests.likeArticle(comment.id, new Callback<ArticleLightAddResponse>() {
                        @Override
                        public void onSuccess(ArticleLightAddResponse response) {

                        }

                        @Override
                        public void onError(int errno, String message) {

                        }
                    });
                } else {
                    commentAdapter.setLighted(false);
                    unlikeRequest = ArticleRequests.unlikeArticle(comment.id, new Callback<ArticleLightCancelResponse>() {
                        @Override
                        public void onSuccess(ArticleLightCancelResponse response) {

                        }

                        @Override
                        public void onError(int errno, String message) {

                        }
                    });
                }
            }
        });
        commentAdapter.setOtherClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ArticleComment comment = commentAdapter.getComment(position);
                // Tapping a reply row makes its author the reply target, and the dialog hint names
                // that author.
                replyToUserId = comment.user.id;
                showCommentDialog("回复" + comment.user.nickname + ":");

            }
        });
        commentAdapter.setProfileClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ArticleComment comment = commentAdapter.getComment(position);
                User user = comment.user;
                // Opens the profile only when the comment has a user with an id.
                if (user != null && user.id != null) {
                    new PersonDetailActivity.IntentBuilder(ArticleCommentActivity.this)
                            .setUser(user)
                            .start(ArticleCommentActivity.this);
                }
            }
        });

        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (isVisible) { // 如果键盘是开的
                    // The comment bar hides while the keyboard is up. The dialog's dismiss
                    // listener shows it again.
                    rl_commentArea.setVisibility(View.INVISIBLE);
                } else if (commentDialog != null && !commentDialog.isEmoticonShown()) {
                    // Hiding the keyboard closes the dialog unless the emoticon panel is showing.
                    commentDialog.dismiss();
                }
            }
        });

        commentAdapter.setMainComment(mainComment);

    }

    private void loadReplies() {
        // The first page uses a cursor of 0 and a page size of 20.
        replyRequest = ArticleRequests.fetchArticleReplies(mainComment.id, 0L, 20, new Callback<ArticleReplyListResponse>() {
            @Override
            public void onSuccess(ArticleReplyListResponse response) {
                commentAdapter.setOtherComments(response.comments);
                // The adapter is attached to the list only here, after the first successful load.
                rv_content.setAdapter(commentAdapter);
                showContent();
                ArticleComment beComment = (ArticleComment) getIntent().getSerializableExtra("beComment");
                if (beComment != null) {
                    replyToUserId = beComment.user.id;
                    // A reply target passed in the extras is applied once, after the first page
                    // shows.
                    ArticleCommentActivity.this.showCommentDialog("回复" + beComment.user.nickname + ":");
                } else {
                    if (openKeyboard) {
                        ArticleCommentActivity.this.showCommentDialog((String) null);
                    }
                }
            }

            @Override
            public void onError(int errno, String message) {
                // The _305 code shows its own message in the status layout; any other error shows
                // the generic error view.
                if (errno == ApiResponse.Code._305.getCode()) {
                    statusLayout.showMessage(ApiResponse.Code._305.getMessage());
                } else {
                    showError();
                }
            }
        });
    }

    @OnClick(R.id.activity_article_detail_comment_area_layout)
    public void clickCommentArea() {
        // Clearing the target makes the next post a reply to the main comment alone.
        replyToUserId = null;
        showCommentDialog((String) null);
    }

    private void showCommentDialog(String hint) {
        if (commentDialog == null) {
            // The dialog is created once and reused; the hint and button listener are set again on
            // each call.
            commentDialog = StoryCommentDialog.newInstance(true);
            commentDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog baseDialog) {
                    if (rl_commentArea != null) {
                        rl_commentArea.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (TextUtils.isEmpty(hint)) {
            commentDialog.setHint("发表评论");
        } else {
            commentDialog.setHint(hint);
        }
        commentDialog.setOnButtonClickListener(new BaseDialog.OnDialogClickListener() {
            @Override
            public void onButtonClick(BaseDialog dialog, int which) {
                // -1: 确定按钮
                if (which == -1) {
                    String content = StringUtil.collapseBlankLines(commentDialog.getText().toString());
                    // Blank lines are collapsed first; blank text is ignored without a message.
                    // Text under 5 characters after trimming is rejected, so "  hi  " (2
                    // characters) only shows a toast.
                    if (!StringUtil.isBlank(content)) {
                        if (content.trim().length()<5){
                            ToastUtils.showText(AppContextHolder.getContext(),"最少叨叨5个字哦");
                            return;
                        }

                        showWaitDialog("发表评论中...");
                        // Posts under the article aid with the main comment as parent and
                        // replyToUserId as the target, which may be null.
                        addCommentRequest = ArticleRequests.addArticleComment(mainComment.aid, content, mainComment.id, replyToUserId,
                                new Callback<ArticleCommentAddResponse>() {
                                    @Override
                                    public void onSuccess(ArticleCommentAddResponse response) {
                                        // On success, the reply target and the dialog text are
                                        // reset so the next post starts fresh.
                                        replyToUserId = null;
                                        commentDialog.setText("");
                                        commentAdapter.prependComment(response.comment);

                                        if (loadingDialog!=null)
                                            loadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onError(int errno, String message) {
                                        com.belnevik.danjuan.util.ToastUtils.showText(ArticleCommentActivity.this, message);
                                        if (loadingDialog!=null)
                                            loadingDialog.dismiss();
                                    }
                                });
                    }
                }
            }
        });

        commentDialog.show(getSupportFragmentManager(), "ArticleDetailCommentDialog");
    }

    private void showWaitDialog(String message) {
        if (loadingDialog == null) {
            // The wait dialog is reused too; only its message changes.
            loadingDialog = LoadingDialog.newInstance(message);
        } else {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show(getSupportFragmentManager(), "WaitDialog");
        loadingDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss(BaseDialog baseDialog) {

            }
        });
    }



    @Override
    public void onLoadMore() {
        loadMoreReplies(true);
    }

    private void loadMoreReplies(final boolean showNoMoreHint) {
        Long parentCreateAt;
        // Paging continues from the last reply's createAt, or from 0 when the list is empty.
        ArticleComment lastComment = commentAdapter.getLastComment();
        if (lastComment != null) {
            parentCreateAt = lastComment.createAt;
        } else {
            parentCreateAt = 0L;
        }
        // Any earlier reply request is cancelled so only the newest page response is applied.
        if (replyRequest != null) {
            replyRequest.cancel();
        }
        replyRequest = ArticleRequests.fetchArticleReplies(mainComment.id, parentCreateAt, 20,
                new Callback<ArticleReplyListResponse>() {
                    @Override
                    public void onSuccess(ArticleReplyListResponse response) {
                        if (response.comments == null || response.comments.size() == 0) {
                            if (showNoMoreHint) {
                                ToastUtils.showText(ArticleCommentActivity.this, "已无更多内容");
                            }
                        } else {
                            commentAdapter.appendComments(response.comments);
                        }
                        // finishLoadMore runs on success and on error alike, so the load-more
                        // indicator always stops.
                        rfl.finishLoadMore();
                    }

                    @Override
                    public void onError(int errno, String message) {
                        ToastUtils.showText(ArticleCommentActivity.this, message);
                        rfl.finishLoadMore();
                    }
                });
    }


}
