/*
 * Shows one paged ranking of early sign-ins (week, month or all-time, chosen by a code passed in
 * the arguments) with a header row for the signed-in user's own rank. The fragment builds the
 * views and wires the refresh layout and list scroll listener to the inner RankAdapter, which owns
 * the loaded rows, the page cursor and a loading flag. The refresh and load-more requests share
 * the fragment's pendingRequest field, so each new one cancels the previous one, and onDestroyView
 * cancels whichever is still open. Load-more compares the server hour with the hour seen at the
 * last refresh and reloads from page one when it changes.
 */
package com.belnevik.danjuan.ui.early_sign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.base.Cancelable;
import com.belnevik.danjuan.api.response.early_sign.EarlySignRankDataResponse;
import com.belnevik.danjuan.api.response.early_sign.EarlySignRankOfOneUserDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.sign.EarlySignApi;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.SignUser;
import com.belnevik.danjuan.model.entity.SignUserForm;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.EarlySignRankType;
import com.belnevik.danjuan.model.enumtype.SchoolType;
import com.belnevik.danjuan.ui.base.PageFragment;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.widget.state.ErrorView;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.UiUtils;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.listener.EndlessScrollListener;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class EarlySignRankFragment extends PageFragment implements View.OnClickListener {
    /**
     * Code of an EarlySignRankType, read from the "ranktype" argument in onCreate; it stays 0 when
     * no arguments were set.
     */
    private int rankType;

    private MultiViewSwitcher contentSwitcher;
    private ErrorView errorView;
    private ListView listView;
    private RankAdapter adapter;
    private RefreshLayout refreshLayout;
    private View footerView;

    private ImageView userIcon;
    private TextView rankTitle;
    private TextView rankValue;

    /**
     * Last listing request started by refresh() or loadMore(); holding it lets a new request or
     * onDestroyView cancel the one in flight.
     */
    private Cancelable pendingRequest;

    /**
     * Stores only the enum's code in the arguments bundle, so the type survives fragment
     * recreation and is turned back into the enum with getTypeByCode where it is needed.
     */
    public static EarlySignRankFragment newInstance(EarlySignRankType rankType) {
        EarlySignRankFragment fragment = new EarlySignRankFragment();

        Bundle args = new Bundle();
        args.putInt("ranktype",rankType.getCode());
        fragment.setArguments(args);

        return fragment;
    }

    public EarlySignRankFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            rankType = getArguments().getInt("ranktype");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rank_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has returned the inflated layout, so
        // getView() is non-null at this point.
        initViews(getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels only the listing request; the per-user rank request in refresh() is not kept in
        // pendingRequest, and its callbacks rely on the isAdded() checks instead.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    private void initViews(View view) {
        contentSwitcher = (MultiViewSwitcher) view.findViewById(R.id.content_switcher);
        errorView = (ErrorView) view.findViewById(R.id.view_error);
        // Default hint; a failed refresh replaces it with the server's error message.
        errorView.setErrorHint("获取数据失败");
        errorView.setErrorButtonVisible(false);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        listView = (ListView) view.findViewById(R.id.refresh_content_view);
        // The header shows the current user's avatar, a title naming the rank period and the
        // user's own rank value, filled in below and by refresh().
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_early_sign_rank,null);
        headerView.setOnClickListener(this);

        // Inflated once and kept: loadMore() adds it when the 500-row cap is reached and a
        // successful refresh removes it again.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.footer_early_sign_rank, null);

        userIcon = (ImageView) headerView.findViewById(R.id.img_icon);
        rankTitle = (TextView) headerView.findViewById(R.id.tv_rank_title);
        rankValue = (TextView) headerView.findViewById(R.id.tv_rank);

        adapter = new RankAdapter();
        errorView.setOnClickListener(this);

        // The header is added before setAdapter, which older Android versions require; the
        // adapter's positions therefore start after the header row.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new EndlessScrollListener(listView) {
            @Override
            public void onScrollStateChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll-driven paging: the adapter decides from the visible window whether
                // another page is needed.
                adapter.onScrolled(firstVisibleItem,visibleItemCount,totalItemCount);
            }
        });

        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                adapter.loadMore();
            }
        });
        // First load of page one; the same call is used for retrying from the error view and for
        // reloading when load-more sees a new hour.
        refreshLayout.autoRefresh();

        User user = AccountFacade.getUser();
        if (user != null && user.avatar != null) {
            ImageLoader.load(userIcon.getContext(), user.avatar, userIcon, R.mipmap.user_icon_default);
        }
        // Title follows the rank period; the same three enum cases pick the rank field in
        // refresh() and the score field in each row.
        EarlySignRankType rankTypeEnum = EarlySignRankType.getTypeByCode(rankType);
        switch (rankTypeEnum) {
            case RANK_TYPE_WEEK:
                rankTitle.setText("本周签到排名");
                break;
            case RANK_TYPE_MONTH:
                rankTitle.setText("本月签到排名");
                break;
            case RANK_TYPE_SUM:
                rankTitle.setText("总签到排名");
                break;
        }
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
    }

    @Override
    public void onClick(View v) {
        // Only the error view's id acts here, restarting a refresh; any other view routed to this
        // listener falls through.
        switch (v.getId()) {
            case R.id.view_error:
                refreshLayout.autoRefresh();
                break;
        }
    }

    private void openUserDetail(SignUserForm signUserForm) {
        // Rows without a form or without a user open nothing, so tapping an empty row is a no-op.
        if (null == signUserForm || null == signUserForm.user) {
            return;
        }
        new PersonDetailActivity.IntentBuilder(getContext())
                .setUser(signUserForm.user)
                .start(getActivity());
    }

    private class RankAdapter extends BaseAdapter {
        /**
         * Server timestamp from the last successful refresh, in milliseconds; loadMore() divides
         * it into hours to detect that the ranking has rolled over.
         */
        private Long lastTimestamp;
        /**
         * Next page to request; refresh() resets it to 1 and every successful page moves it up by
         * one.
         */
        private Integer pageIndex = 0;
        private Integer pageSize = 20;
        /**
         * True while a listing request is open; loadMore() returns early on it so scroll events
         * cannot stack requests.
         */
        private boolean loading = false;

        private List<SignUserForm> items = new ArrayList<>();

        public RankAdapter() {
        }

        @Override
        public Object getItem(int position) {
            return getUserForm(position);
        }

        public void refresh() {
            // Refresh does not check the loading flag: it always starts over and cancels any
            // load-more still in flight.
            loading = true;
            pageIndex = 1;

            if (pendingRequest != null) {
                pendingRequest.cancel();
            }

            // Page 1 replaces the list. Example: request page 1, success sets pageIndex to 2, so
            // the next loadMore() asks for page 2 and then moves it to 3.
            pendingRequest = EarlySignApi.getEarlySignRank(rankType, pageIndex, pageSize, new Callback<EarlySignRankDataResponse>() {
                @Override
                public void onSuccess(EarlySignRankDataResponse response) {
                    // The flag is cleared before the isAdded() check so it cannot stay set after
                    // the fragment is detached.
                    loading = false;

                    if (!isAdded()) {
                        return;
                    }
                    lastTimestamp = response.timestamp;
                    pageIndex++;
                    // A null item list becomes an empty one, so getCount() and later addAll()
                    // always have a list to work with.
                    items = response.items != null ? response.items : new ArrayList<SignUserForm>();
                    // Undoes the cap state left by loadMore(): footer removed and load-more
                    // enabled again.
                    listView.removeFooterView(footerView);
                    refreshLayout.setLoadMoreEnabled(true);
                    refreshLayout.finishRefresh();
                    listView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    loading = false;
                    if (!isAdded()) {
                        return;
                    }
                    refreshLayout.finishRefresh();
                    // On failure the whole list is hidden behind the error view; clicking it calls
                    // autoRefresh() again.
                    listView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setErrorHint(errorMessage);
                }
            });

            // 当前用户的排名
            User user = AccountFacade.getUser();
            if (user != null) {
                // Fetched on every refresh alongside the listing, but not cancelled through
                // pendingRequest.
                EarlySignApi.getEarlySignRankOfOneUser(rankType, user.id, new Callback<EarlySignRankOfOneUserDataResponse>() {
                    @Override
                    public void onSuccess(EarlySignRankOfOneUserDataResponse response) {
                        if (!isAdded()) {
                            return;
                        }

                        if (null != response.signUser) {
                            SignUser signUser = response.signUser;
                            Integer rankValueInt = 0;
                            String rankValueTemp = "";

                            EarlySignRankType rankTypeEnum = EarlySignRankType.getTypeByCode(rankType);
                            // Picks the rank matching this page's period from the user's sign
                            // record.
                            switch (rankTypeEnum) {
                                case RANK_TYPE_WEEK:
                                    rankValueInt = signUser.weekRank;
                                    break;
                                case RANK_TYPE_MONTH:
                                    rankValueInt = signUser.monthRank;
                                    break;
                                case RANK_TYPE_SUM:
                                    rankValueInt = signUser.allRank;
                                    break;
                            }

                            rankValueTemp = StringUtil.formatCountWithPlus(new Long(rankValueInt));
                            // A rank of 0 is shown as "- -" like a missing record or an error;
                            // otherwise the count is formatted by formatCountWithPlus.
                            rankValue.setText(rankValueInt == 0 ? "- -" : rankValueTemp);
                        } else {
                            rankValue.setText("- -");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (!isAdded()) {
                            return;
                        }
                        rankValue.setText("- -");
                    }
                });
            }
        }

        public void loadMore() {
            // Skips while any listing request is open, whether a refresh or another load-more.
            if (loading) {
                return;
            }

            loading = true;

            if (pendingRequest != null) {
                pendingRequest.cancel();
            }
            // Requests the page pageIndex points at; the page counter only moves forward on a
            // non-empty page.
            pendingRequest = EarlySignApi.getEarlySignRank(rankType, pageIndex, pageSize, new Callback<EarlySignRankDataResponse>() {
                @Override
                public void onSuccess(EarlySignRankDataResponse response) {
                    loading = false;
                    if (!isAdded()) {
                        return;
                    }
                    refreshLayout.finishLoadMore();
                    // A response without a timestamp is dropped: no rows are added and no toast is
                    // shown, though the loading flag is already cleared.
                    if (response.timestamp != null) {
                        // Both times are cut down to whole hours (3,600,000 ms). Example: last
                        // refresh at 7,200,000 gives hour 2, a response at 10,800,000 gives hour
                        // 3, so the list reloads from page one instead of appending. With no
                        // earlier refresh timestamp both sides use the response time and always
                        // match.
                        Long curHours = (lastTimestamp != null ? lastTimestamp : response.timestamp) / (60 * 60 * 1000);
                        Long newHours = response.timestamp / (60 * 60 * 1000);
                        if (curHours.intValue() != newHours.intValue()) {
                            // lastTimestamp is only set by refresh(), so this comparison is always
                            // against the hour of the last full reload.
                            refreshLayout.autoRefresh();
                            return;
                        }

                        if (response.items != null && response.items.size() > 0) {
                            pageIndex++;
                            items.addAll(response.items);

                            // Cap on held rows: at 500 or more the footer is shown and the
                            // layout's load-more is turned off until the next refresh.
                            if (items.size() >= 500) {
                                listView.addFooterView(footerView);
                                refreshLayout.setLoadMoreEnabled(false);
                            }

                            notifyDataSetChanged();
                        } else {
                            // An empty page leaves pageIndex unchanged, so a later load-more asks
                            // for the same page again.
                            ToastUtils.showText(getContext(), "已经是最后一页了");
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    loading = false;
                    if (!isAdded()) {
                        return;
                    }
                    refreshLayout.finishLoadMore();
                    ToastUtils.showText(getContext(), errorMessage);
                }
            });
        }


        public void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads when fewer than 10 rows remain below the visible window and under 480 (20 *
            // 24) rows are held. Example: header plus 20 rows gives totalItemCount 21; with
            // firstVisibleItem 5 and 8 visible, 21 - 5 - 8 = 8, which is under 10, so the next
            // page is requested. totalItemCount 0 means the list is not laid out yet and is
            // skipped.
            if (items.size() < 20 * 24 && totalItemCount != 0 && totalItemCount - firstVisibleItem - visibleItemCount < 10) {
                loadMore();
            }
        }

        @Override
        public int getCount() {
            return (items == null ? 0 : items.size());
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public SignUserForm getUserForm(int position) {
            // Returns null only when items is null; a position past the end throws from List.get.
            return items != null ? items.get(position) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankItemHolder holder;
            // A recycled row is reused only when its tag holds a RankItemHolder; otherwise a fresh
            // cell is inflated and tagged.
            if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof RankItemHolder)) {
                holder = (RankItemHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cellview_early_sign_rank, null);
                holder = new RankItemHolder(convertView);
                convertView.setTag(holder);
            }

            SignUserForm signUserForm = getUserForm(position);
            // Every bind resets all of the row's views, since a recycled row still shows the
            // previous user.
            holder.bind(rankType, position, signUserForm);
            return convertView;
        }

        /**
         * Caches a row's child views and the form it shows, so a click on the row opens the form
         * bound last.
         */
        private class RankItemHolder implements View.OnClickListener {
            private View itemView;
            private ImageView indexIcon;
            private TextView indexText;
            private ImageView avatarView;
            private ImageView authIcon;
            private TextView titleView;
            private TextView subtitleView;
            private TextView summaryView;

            private SignUserForm signUserForm;

            public RankItemHolder(View convertView) {
                itemView = convertView;
                itemView.setOnClickListener(this);

                RelativeLayout rankLayout = (RelativeLayout) convertView.findViewById(R.id.rl_rank_index);
                indexIcon = (ImageView) rankLayout.findViewById(R.id.img_index);
                indexText = (TextView) rankLayout.findViewById(R.id.tv_index);
                avatarView = (ImageView) convertView.findViewById(R.id.img_icon);
                authIcon = (ImageView) convertView.findViewById(R.id.img_user_auth);
                titleView = (TextView) convertView.findViewById(R.id.tv_title);
                subtitleView = (TextView) convertView.findViewById(R.id.tv_custom_subtitle);
                summaryView = (TextView) convertView.findViewById(R.id.tv_summary);
            }

            public void bind(int rankType, int position, SignUserForm signUserForm) {
                this.signUserForm = signUserForm;

                // Positions are adapter positions with the header excluded: 0 to 2 get the medal
                // images, others show their 1-based place, e.g. position 3 shows "4".
                switch (position) {
                    case 0:
                        // INVISIBLE rather than GONE keeps the index slot's size, so names line up
                        // whether a medal or a number is shown.
                        indexText.setVisibility(View.INVISIBLE);
                        indexIcon.setImageResource(R.mipmap.early_sign_rank_1);
                        indexIcon.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        indexText.setVisibility(View.INVISIBLE);
                        indexIcon.setImageResource(R.mipmap.early_sign_rank_2);
                        indexIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        indexText.setVisibility(View.INVISIBLE);
                        indexIcon.setImageResource(R.mipmap.early_sign_rank_3);
                        indexIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        indexIcon.setVisibility(View.INVISIBLE);
                        indexText.setText("" + (position + 1));
                        indexText.setVisibility(View.VISIBLE);
                        break;
                }


                // A missing form still yields a full row: default avatar and empty texts, so no
                // stale data from reuse remains.
                if (signUserForm == null) {
                    ImageLoader.load(avatarView.getContext(),
                            R.mipmap.user_icon_default, avatarView);
                    titleView.setText("");
                    subtitleView.setText("");
                    summaryView.setText("");

                } else {
                    if (signUserForm.user != null) {
                        ImageLoader.load(avatarView.getContext(), signUserForm.user.avatar,
                                avatarView, R.mipmap.user_icon_default);
                    } else {
                        ImageLoader.load(avatarView.getContext(), R.mipmap.user_icon_default, avatarView);
                    }

                    // 认证标签
                    UiUtils.setUserCertificationIcon(signUserForm.user, authIcon);

                    if (signUserForm.user != null && signUserForm.user.nickname != null) {
                        titleView.setText(signUserForm.user.nickname);
                    } else {
                        titleView.setText("");
                    }

                    // 城市、学校
                    if (signUserForm.user != null && signUserForm.user.schoolType != null) {
                        User user = signUserForm.user;
                        StringBuilder builder = new StringBuilder();
                        SchoolType schoolTypeEnum = SchoolType.getSchoolTypeByCode(signUserForm.user.schoolType);
                        switch (schoolTypeEnum) {
                            case PRIMARY:
                                builder.append("[小] ");
                                break;
                            case JUNIOR:
                                builder.append("[初] ");
                                break;
                            case SENIOR:
                                builder.append("[高] ");
                                break;
                        }
                        if (StringUtil.isBlank(user.city) == false) {
                            builder.append(user.city);
                        }

                        if (StringUtil.isBlank(user.school) == false) {
                            builder.append("-");
                            builder.append(user.school);
                        }
                        subtitleView.setText(builder.toString());
                    } else {
                        subtitleView.setText("");
                    }

                    // 签到积分
                    if (signUserForm.signUser != null) {
                        Long value = 0L;
                        String temp = "";
                        EarlySignRankType rankTypeEnum = EarlySignRankType.getTypeByCode(rankType);
                        switch (rankTypeEnum) {
                            case RANK_TYPE_WEEK:
                                value = signUserForm.weekScore;
                                temp = "周积分 " + value;
                                summaryView.setText(temp);
                                break;
                            case RANK_TYPE_MONTH:
                                value = signUserForm.monthScore;
                                temp = "月积分 " + value;
                                summaryView.setText(temp);
                                break;
                            case RANK_TYPE_SUM:
                                value = signUserForm.signUser.score;
                                temp = "总积分 " + value;
                                summaryView.setText(temp);
                                break;
                        }

                    } else {
                        summaryView.setText("");
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Only clicks on the whole row open the profile.
                if (v == itemView) {
                    openUserDetail(signUserForm);
                }
            }
        }
    }
}
