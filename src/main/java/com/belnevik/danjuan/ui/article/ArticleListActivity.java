/*
 * Shows a paged list of articles in a RecyclerView inside a pull-to-refresh layout, and opens an
 * article's detail page or its writer's profile on tap. The first page is fetched with 0L as the
 * cursor. Later pages come from pull-up load-more or from scrolling to the last row, and they pass
 * the publishAt of the last loaded article. Every fetch is stored in the single request field,
 * which is cancelled before each new fetch. The callbacks fill the adapter, switch the status
 * layout and end both refresh indicators, and the pull gestures are enabled only while content is
 * shown.
 */
package com.belnevik.danjuan.ui.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.base.Cancelable;
import com.belnevik.danjuan.api.response.article.ArticleListResponse;
import com.belnevik.danjuan.core.business.article.ArticleRequests;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.Article;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterStatusActivity;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutBuilder;
import com.belnevik.danjuan.ui.statuslayout.StatusLayoutListener;
import com.belnevik.danjuan.ui.widget.DividerItemDecoration;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.List;

/**
 * 校园头条页面
 */
public class ArticleListActivity extends BaseAppbarTitleCenterStatusActivity implements
    RefreshLayout.OnLoadMoreListener, RefreshLayout.OnRefreshListener {

  @BindView(R.id.refresh_layout)
  RefreshLayout rfl;
  @BindView(R.id.refresh_content_view)
  RecyclerView rv_content;

  private ArticleAdapter adapter;
  /**
   * The only fetch kept; each new fetch, finish and onDestroy cancel it, so just the latest one is
   * left running.
   */
  private Cancelable request;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    initViews();
    loadData();
  }

  @Override
  public void finish() {
    if (request != null) {
      request.cancel();
    }
    super.finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (request != null) {
      request.cancel();
    }
  }

  /**
   * 初始化 UI
   */
  private void initViews() {
    setTitle("校园头条");
    showBackButton();
    adapter = new ArticleAdapter();
    // All rows share one pair of listeners, and each row's position travels in the view tag set in
    // onBindViewHolder.
    adapter.setItemClickListener(onDetailClickListener);
    adapter.setUserClickListener(onUserClickListener);
    rv_content.setLayoutManager(new LinearLayoutManager(this));
    rv_content.addItemDecoration(new DividerItemDecoration(this, 0,
        DensityUtil.dpToPx(this, 12.0F), Color.parseColor("#f5f5f5")));
    rv_content.setAdapter(adapter);
    rfl.setOnRefreshListener(this);
    rfl.setOnLoadMoreListener(this);
    rv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = recyclerView.getAdapter().getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int visibleItemCount = recyclerView.getChildCount();
        // Auto-paging fires only when scrolling stops with the last row visible. On an empty list
        // the last visible position is -1, which equals 0 - 1, so the child-count check is what
        // stops paging with no last article. false suppresses the end-of-list toast.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount - 1
            && visibleItemCount > 0) {
          loadNextPage(false);
        }
      }
    });
  }

  /**
   * 加载数据
   */
  private void loadData() {
    // Shows the refresh indicator and the loading state; the loading state also turns off both
    // pull gestures until content arrives.
    rfl.autoRefresh();
    showLoading();
  }

  @Override
  protected void onStatusLayoutReady() {
    statusLayout = StatusLayoutBuilder.builder(this)
        .setContentLayout(R.layout.refreshlayout_recyclerview_nomargin)
        .setEmptyLayout(R.layout.activity_emptydata)
        .setErrorLayout(R.layout.activity_error)
        .setLoadingLayout(R.layout.activity_loading)
        .setNetworkErrorLayout(R.layout.activity_networkerror)
        .setRetryViewId(R.id.button_retry)
        .setRetryListener(new StatusLayoutListener() {
          @Override
          public void onRetry() {
            // A retry shows loading again and refetches from the first page.
            showLoading();
            onRefresh();
          }
        })
        .build();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_article_submission, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_article_submission:
        new ArticleDetailActivity.Builder(this).setArticleId(1L).setSubmitMode().start(this);
        break;
    }
    // Returns true for every item, including ids the switch does not match.
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void showLoading() {
    super.showLoading();
    // Refresh and load-more are off in every state but content, so pull gestures cannot start
    // fetches over the loading, error or empty pages.
    rfl.setRefreshEnabled(false);
    rfl.setLoadMoreEnabled(false);
  }

  @Override
  protected void showError() {
    super.showError();
    rfl.setRefreshEnabled(false);
    rfl.setLoadMoreEnabled(false);
  }

  @Override
  protected void showEmpty() {
    super.showEmpty();
    rfl.setRefreshEnabled(false);
    rfl.setLoadMoreEnabled(false);
  }

  @Override
  protected void showContent() {
    super.showContent();
    rfl.setRefreshEnabled(true);
    rfl.setLoadMoreEnabled(true);
  }

  @Override
  public void onRefresh() {
    if (request != null) {
      request.cancel();
    }
    // The first page passes 0L where later pages pass the last article's publishAt; every fetch
    // asks for 20 items.
    request = ArticleRequests.fetchArticleList(0L, 20, new Callback<ArticleListResponse>() {
      @Override
      public void onSuccess(ArticleListResponse response) {
        // Replaces the whole list, then shows content, which re-enables the gestures, or the empty
        // page when no article came back; both indicators are ended whichever one was running.
        adapter.setArticles(response.articles);
        if (adapter.hasArticles()) {
          showContent();
        } else {
          showEmpty();
        }
        rfl.finishRefresh();
        rfl.finishLoadMore();
      }

      @Override
      public void onError(int code, String message) {
        // The error page appears only when nothing is loaded yet; with articles already on screen
        // the list stays and only a toast shows the message.
        if (!adapter.hasArticles()) {
          showError();
        }
        ToastUtils.showText(ArticleListActivity.this, message);
        rfl.finishRefresh();
        rfl.finishLoadMore();
      }
    });
  }

  @Override
  public void onLoadMore() {
    loadNextPage(true);
  }

  private void loadNextPage(final boolean isShowError) {
    // At least one article must be loaded, because getLastArticle reads the final element of the
    // list.
    final Article lastArticle = adapter.getLastArticle();
    if (request != null) {
      request.cancel();
    }
    // Pages are keyed by the last article's publishAt, not a page number: if the last loaded
    // article has publishAt T, this call passes T and 20.
    request = ArticleRequests.fetchArticleList(lastArticle.publishAt, 20, new Callback<ArticleListResponse>() {
      @Override
      public void onSuccess(ArticleListResponse response) {
        // A null or empty page means there is nothing more. The "no more content" toast appears
        // only for pull-up load-more, never for scroll-triggered paging.
        if (response.articles == null || response.articles.size() == 0) {
          if (isShowError) {
            ToastUtils.showText(ArticleListActivity.this, "已无更多内容");
          }
        } else {
          adapter.appendArticles(response.articles);
        }
        rfl.finishRefresh();
        rfl.finishLoadMore();
      }

      @Override
      public void onError(int code, String message) {
        // A failed page only shows a toast; the loaded list and the current state stay as they
        // were.
        ToastUtils.showText(ArticleListActivity.this, message);
        rfl.finishRefresh();
        rfl.finishLoadMore();
      }
    });
  }

  private static class ArticleAdapter extends RecyclerView.Adapter<ArticleViewHolder> {

    /**
     * Null until the first successful fetch; getItemCount counts that as zero rows.
     */
    private List<Article> articles;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener userClickListener;

    public ArticleAdapter() {

    }

    public void setArticles(List<Article> articles) {
      // Keeps the caller's list itself, and appendArticles later adds to it, so that list must
      // accept addAll.
      this.articles = articles;
      this.notifyDataSetChanged();
    }

    public Article getArticle(int i) {
      return articles.get(i);
    }

    public Article getLastArticle() {
      // get throws unless at least one article is loaded.
      return articles.get(articles.size() - 1);
    }

    public boolean hasArticles() {
      return articles != null && articles.size() != 0;
    }

    public void appendArticles(List<Article> appendArticles) {
      if (appendArticles != null && appendArticles.size() > 0) {
        // New items go after the current last index; with 20 loaded and 20 appended, positions 20
        // to 39 are inserted.
        int start = articles.size();
        articles.addAll(start, appendArticles);
        notifyItemRangeInserted(start, appendArticles.size());
      }
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ArticleViewHolder viewHolder = new ArticleViewHolder(
          View.inflate(parent.getContext(), R.layout.item_article_list, null));
      return viewHolder;
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
      Article article = articles.get(position);
      Glide.with(AppContextHolder.getContext()).load(article.coverImage).dontAnimate()
          .placeholder(R.mipmap.image_placeholder_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).centerCrop()
          .into(holder.coverImage);
      holder.dateText.setText(DateUtils.formatPostTime(article.publishAt.longValue(), new boolean[]{false}));
      holder.titleText.setText(article.title);
      holder.writerText.setText(UserRelationCache.getUserDisplayName(article.user));
      holder.writerText.setOnClickListener(userClickListener);
      holder.itemView.setOnClickListener(itemClickListener);
      // The position tag lets the shared listeners find this row's article through getArticle.
      holder.itemView.setTag(holder.getLayoutPosition());
      holder.writerText.setTag(holder.getLayoutPosition());
      // The play overlay is shown only when the article's videos value is non-empty.
      if (TextUtils.isEmpty(article.videos)) {
        holder.playMask.setVisibility(View.GONE);
      } else {
        holder.playMask.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public int getItemCount() {
      return (articles == null) ? 0 : articles.size();
    }

    public void setItemClickListener(View.OnClickListener listener) {
      this.itemClickListener = listener;
    }

    public void setUserClickListener(View.OnClickListener listener) {
      this.userClickListener = listener;
    }
  }

  private static final class ArticleViewHolder extends RecyclerView.ViewHolder {

    public ImageView coverImage;
    public TextView dateText;
    public TextView writerText;
    public TextView titleText;
    public View playMask;

    public ArticleViewHolder(View itemView) {
      super(itemView);
      this.coverImage = (ImageView) itemView.findViewById(R.id.item_article_list_cover_iv);
      this.dateText = (TextView) itemView.findViewById(R.id.item_article_list_date_tv);
      this.writerText = (TextView) itemView.findViewById(R.id.item_article_list_writer_tv);
      this.titleText = (TextView) itemView.findViewById(R.id.item_article_list_title_tv);
      this.playMask = itemView.findViewById(R.id.item_article_list_playmask);
    }
  }

  private View.OnClickListener onDetailClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Reads the Integer position stored as the tag during binding and unboxes it to int.
      int position = (int) v.getTag();
      new ArticleDetailActivity.Builder(ArticleListActivity.this)
          .setArticleId(adapter.getArticle(position).id.longValue())
          .start(ArticleListActivity.this);
    }
  };

  private View.OnClickListener onUserClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int position = (int) v.getTag();
      Article article = adapter.getArticle(position);
      // Opens the profile only for a writer that is present and has a non-zero id; other taps on
      // the name do nothing.
      if (article.user != null && article.user.id.longValue() != 0L) {
        new PersonDetailActivity.IntentBuilder(ArticleListActivity.this)
            .setUser(article.user)
            .start(ArticleListActivity.this);
      }
    }
  };

  /**
   * Builds the intent once; start launches this activity for a result with request code 999.
   */
  public static class ArticleListLauncher {

    private Intent intent;

    public ArticleListLauncher(Context context) {
      intent = new Intent(context, ArticleListActivity.class);
    }

    public void start(Activity activity) {
      activity.startActivityForResult(intent, 999);
    }
  }
}
