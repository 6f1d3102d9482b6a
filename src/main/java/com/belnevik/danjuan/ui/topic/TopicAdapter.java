/*
 * Pages a list of topics for a single TopicListType from TopicApi.fetchTopicList into a
 * RecyclerView. refresh starts again at page 1 and replaces the list, and loadMore appends the
 * next page; both cancel the request still held in the request field before starting a new one.
 * After each non-empty page, pageIndex advances, and for NEW and MINE cursor becomes the last
 * topic's publishAt. For MINE, a header row sits at position 0, so getItemCount adds one and
 * toDataPosition shifts positions back into the topics list. Tapping an item opens
 * TopicDetailActivity.
 */
package com.belnevik.danjuan.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.callback.LoadCallback;
import com.belnevik.danjuan.callback.PageLoadCallback;
import com.belnevik.danjuan.api.request.base.Cancelable;
import com.belnevik.danjuan.api.response.topic.TopicListDataResponse;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.business.topic.TopicApi;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.TopicForm;
import com.belnevik.danjuan.model.enumtype.TopicListType;
import com.belnevik.danjuan.ui.topic.viewholder.TopicItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter {

    /**
     * The constructor casts the context, so it must be an Activity or a ClassCastException is
     * thrown; this field is used to start the detail screen.
     */
    private Activity activity;
    private Context context;

    private TopicListType listType;

    /**
     * The latest fetch; each refresh or loadMore cancels it and replaces it.
     */
    private Cancelable request;

    /**
     * The page number sent with the next fetch; refresh sets it to 1, and each non-empty response
     * increments it, so after the first page loadMore asks for page 2.
     */
    private Integer pageIndex = 0;
    private Integer pageSize = 20;
    private List<TopicForm> topics = new ArrayList<>();
    /**
     * Paging cursor for NEW and MINE, which starts at 0 and then holds the last received topic's
     * publishAt; other types set it to null after a page arrives.
     */
    private Long cursor = null;
    /**
     * The server time from the latest response, passed to every TopicItemViewHolder; until a
     * response arrives it holds the device clock.
     */
    private Long timestamp = System.currentTimeMillis();

    public TopicAdapter(Context context, TopicListType listType) {
        this.activity = (Activity) context;
        this.context = context;
        this.listType = listType;
        // Only NEW and MINE page by cursor, and they start it at 0.
        if (this.listType != null &&
                (this.listType == TopicListType.NEW
                        || this.listType == TopicListType.MINE)) {
            this.cursor = 0L;
        }
    }

    /**
     * Does nothing before the first fetch; the field is not cleared, so calling this again cancels
     * the same request again.
     */
    public void cancelRequest() {
        if (request != null) {
            request.cancel();
        }
    }

    // View types: Integer.MIN_VALUE + 1 = verified topic, Integer.MIN_VALUE + 2 = topic under review,
    // Integer.MIN_VALUE = header of the "mine" list
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret = null;
        // A parentless inflate drops the layout root's parameters, so the passed-topic view is
        // given full width and wrapped height explicitly.
        if (viewType == -2147483647) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_adapter_passedview, null);
            ret = new TopicItemViewHolder(view);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        } else if (viewType == -2147483646) {
            ret = new TopicMineReviewViewHolder(View.inflate(context, R.layout.topic_adapter_reviewview, null));
        } else if (viewType == Integer.MIN_VALUE) {
            ret = new HeaderViewHolder(View.inflate(context, R.layout.activity_mine_topic_header, null));
        }
        return ret;
    }

    @Override
    public int getItemCount() {
        // For example, MINE with 3 topics gives 4 rows (the header plus three), while other types
        // give 3.
        int ret = topics == null ? 0 : topics.size();
        switch (listType){
            case MINE:
                ret +=1;
                break;
        }
        return ret;
    }

    /**
     * For MINE, adapter position 1 becomes topics index 0 because of the header; other types pass
     * the position through unchanged.
     */
    private int toDataPosition(int position){
        switch (listType){
            case MINE:
                position --;
                break;
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Lists other than MINE always use the passed layout; in MINE, row 0 is the header and
        // each other row is chosen by TopicForm.isTopicVerified.
        int ret = -2147483647;
        switch (listType){
            case MINE:
                if(position == 0){
                    ret = Integer.MIN_VALUE;
                }else{
                    ret = TopicForm.isTopicVerified(topics.get(toDataPosition(position)).topic) ? -2147483647 : -2147483646;
                }
                break;
        }
        return ret;
    }

    public void refresh(PageLoadCallback callback) {
        // Resets paging so the first page is requested again.
        this.pageIndex = 1;
        if (listType != null &&
                (listType == TopicListType.NEW
                        || listType == TopicListType.MINE)) {
            this.cursor = 0L;
        }
        if (request != null) {
            request.cancel();
        }
        request = TopicApi.fetchTopicList(this.listType, this.cursor, this.pageIndex, this.pageSize, new Callback<TopicListDataResponse>() {
            @Override
            public void onSuccess(TopicListDataResponse data) {
                // The timestamp is updated even when the page comes back empty.
                TopicAdapter.this.timestamp = data.timestamp;
                // A null or empty page leaves topics, cursor and pageIndex untouched and reports
                // onEmpty, so the rows already shown stay.
                if (data.topics != null && data.topics.size() > 0) {
                    if (callback != null) {
                        // The callback runs before the list is replaced and notifyDataSetChanged
                        // is called.
                        callback.onSuccess();
                    }
                    if (listType != null &&
                            (listType == TopicListType.NEW
                                    || listType == TopicListType.MINE)) {
                        // For example, if the last topic's publishAt is 1000, the next loadMore
                        // sends cursor 1000 with pageIndex 2.
                        TopicForm lastTopic = data.topics.get(data.topics.size() - 1);
                        TopicAdapter.this.cursor = lastTopic.topic.publishAt;
                    } else {
                        TopicAdapter.this.cursor = null;
                    }
                    TopicAdapter.this.pageIndex += 1;
                    // The response's list becomes the adapter's list, so later loadMore calls
                    // append to that same list.
                    TopicAdapter.this.topics = data.topics;
                    notifyDataSetChanged();
                } else {
                    if (callback != null) {
                        callback.onEmpty();
                    }
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                if (callback != null) {
                    callback.onError(statusCode, message);
                }
            }
        });
    }

    /**
     * Uses the current cursor and pageIndex as they are; an empty page reports onLastPage without
     * changing either, so calling it again requests the same page.
     */
    public void loadMore(PageLoadCallback callback) {
        if (request != null) {
            request.cancel();
        }
        request = TopicApi.fetchTopicList(this.listType, this.cursor, this.pageIndex, this.pageSize, new Callback<TopicListDataResponse>() {
            @Override
            public void onSuccess(TopicListDataResponse data) {
                TopicAdapter.this.timestamp = data.timestamp;
                if (data.topics != null && data.topics.size() > 0) {
                    if (callback != null) {
                        callback.onLoadMoreSuccess();
                    }
                    if (listType != null &&
                            (listType == TopicListType.NEW
                                    || listType == TopicListType.MINE)) {
                        TopicForm lastTopic = data.topics.get(data.topics.size() - 1);
                        TopicAdapter.this.cursor = lastTopic.topic.publishAt;
                    } else {
                        TopicAdapter.this.cursor = null;
                    }
                    TopicAdapter.this.pageIndex += 1;
                    // Appends instead of replacing, keeping rows already loaded.
                    TopicAdapter.this.topics.addAll(data.topics);
                    notifyDataSetChanged();
                } else {
                    if (callback != null) {
                        callback.onLastPage();
                    }
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                if (callback != null) {
                    // An error leaves cursor and pageIndex unchanged, so a retry asks for the same
                    // page.
                    callback.onLoadMoreError(statusCode, message);
                }
            }
        });
    }

    /**
     * Same flow as the PageLoadCallback overload, reporting to LoadCallback instead.
     */
    public void refresh(LoadCallback callback) {
        this.pageIndex = 1;
        if (listType != null &&
                (listType == TopicListType.NEW
                        || listType == TopicListType.MINE)) {
            this.cursor = 0L;
        }
        if (request != null) {
            request.cancel();
        }
        request = TopicApi.fetchTopicList(this.listType, this.cursor, this.pageIndex, this.pageSize, new Callback<TopicListDataResponse>() {
            @Override
            public void onSuccess(TopicListDataResponse data) {
                TopicAdapter.this.timestamp = data.timestamp;
                if (data.topics != null && data.topics.size() > 0) {
                    if (callback != null) {
                        callback.onLoadSuccess();
                    }
                    if (listType != null &&
                            (listType == TopicListType.NEW
                                    || listType == TopicListType.MINE)) {
                        TopicForm lastTopic = data.topics.get(data.topics.size() - 1);
                        TopicAdapter.this.cursor = lastTopic.topic.publishAt;
                    } else {
                        TopicAdapter.this.cursor = null;
                    }
                    TopicAdapter.this.pageIndex += 1;
                    TopicAdapter.this.topics = data.topics;
                    notifyDataSetChanged();
                } else {
                    if (callback != null) {
                        callback.onLoadEmpty();
                    }
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                if (callback != null) {
                    callback.onLoadError(statusCode, message);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Listeners are set on every bind because holders are recycled; each listener captures the
        // item for this position.
        if (holder instanceof TopicItemViewHolder) {
            final TopicItemViewHolder.ItemData item = new TopicItemViewHolder.ItemData();
            item.form =  topics.get(toDataPosition(position));
            item.listType = listType;
            item.timestamp = this.timestamp;
            ((TopicItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // HOT and RECOMMEND clicks log one event, and every other list type logs the
                    // other.
                    if (listType == TopicListType.HOT
                            || listType == TopicListType.RECOMMEND) {
                        EventReporter.logEvent("EVENT_CLICK_TOPICLIST_RECONNMENDTOPIC");
                    } else {
                        EventReporter.logEvent("EVENT_CLICK_TOPICLIST_USUALTOPIC");
                    }
                    new TopicDetailActivity.TopicDetailIntentBuilder(context).setTopicId(item.form.topic.id).start(activity);
                }
            });
            ((TopicItemViewHolder) holder).bind(item);

        } else if (holder instanceof TopicMineReviewViewHolder) {
            // Clicking a topic under review opens its detail without logging an event.
            final TopicForm form = topics.get(toDataPosition(position));

            ((TopicMineReviewViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new TopicDetailActivity.TopicDetailIntentBuilder(context).setTopicId(form.topic.id).start(activity);
                }
            });
            ((TopicMineReviewViewHolder) holder).bind(form);

        } else if(holder instanceof HeaderViewHolder){

        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows only the title, and bind clears the text when the form or its topic is null.
     */
    public class TopicMineReviewViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView mTvTitle;

        public TopicMineReviewViewHolder(View itemView) {
            super(itemView);
            // Fills mTvTitle from tv_title in this item view.
            ButterKnife.bind(this, itemView);
        }

        public void bind(TopicForm item) {
            if (item != null && item.topic != null) {
                mTvTitle.setText(item.topic.title);
            } else {
                mTvTitle.setText(null);
            }

        }
    }

}
