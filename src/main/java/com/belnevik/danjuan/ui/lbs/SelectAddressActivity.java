/*
 * Lets the user pick a nearby place and returns it to the caller. It reads an optional current
 * location and previously selected place from the launching intent, then loads place-search
 * results page by page as the refresh layout asks for them. When no location is known, loadPois
 * asks the location provider first and then starts over at page 0. The adapter shows a fixed first
 * row for the null place, the hide-address choice, ahead of the results. Tapping any row returns
 * that entry as the "selected_poi" extra with RESULT_OK, and Builder fills the same extra keys
 * that onCreate reads.
 */
package com.belnevik.danjuan.ui.lbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.location.LocationFacade;
import com.belnevik.danjuan.model.entity.LocationInfo;
import com.belnevik.danjuan.model.entity.PoiInfo;
import com.belnevik.danjuan.model.entity.PoiSearchResponse;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址
 */
public class SelectAddressActivity extends BaseAppbarTitleCenterActivity {
    private RefreshLayout refreshLayout;
    private ListView listView;

    private PoiAdapter adapter;

    /**
     * Null until it comes from the intent or from the location provider; loadPois checks it to
     * choose between searching and locating first.
     */
    private LocationInfo currentLocation;
    /**
     * Index of the last page the search returned, taken from the response and not from the
     * request, so load-more asks for this value plus one.
     */
    private int pageIndex;
    /**
     * Results gathered across pages; null until the first non-empty page arrives, and cleared when
     * a page-0 response comes back.
     */
    private List<PoiInfo> pois;
    /**
     * Incremented by every page-0 search; responses carrying an older value are ignored.
     */
    private int searchGeneration;
    /**
     * Null means the hide-address row is the current choice; updateCheck marks that row when both
     * it and the row's place are null.
     */
    private PoiInfo selectedPoi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Either extra may be missing, which leaves its field null.
        currentLocation = (LocationInfo) intent.getSerializableExtra("current_location");
        selectedPoi = (PoiInfo) intent.getSerializableExtra("selected_poi");
        setContentView(R.layout.activity_select_address);
        showBackButton();
        initViews();
    }

    private void initViews() {
        setTitle(R.string.select_address_title);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts at page 0, so the response replaces the list
                // instead of adding to it.
                loadPois(0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPois(pageIndex + 1);
            }
        });
        listView = (ListView) findViewById(R.id.refresh_content_view);

        adapter = new PoiAdapter();
        listView.setAdapter(adapter);

        // Fires the first load; no search runs before this refresh.
        refreshLayout.autoRefresh();
    }

    /**
     * Only reached from loadPois when no location is known. On success it always reloads page 0,
     * whatever page was asked for. On failure it stops both indicators and turns off load-more.
     */
    private void requestLocation() {
        LocationFacade.getProvider().requestLocation(new Callback<LocationInfo>() {
            @Override
            public void onSuccess(LocationInfo locationInfo) {
                currentLocation = locationInfo;
                loadPois(0);
            }

            @Override
            public void onError(int i, String s) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                refreshLayout.setLoadMoreEnabled(false);
            }
        });
    }

    /**
     * The parameter hides the field of the same name; the field changes only from a response.
     * Example: with pageCount 3, a page-0 response enables load-more (0 < 2), page 1 keeps it on
     * (1 < 2), and page 2 turns it off.
     */
    private void loadPois(final int pageIndex) {
        if (currentLocation == null) {
            requestLocation();
        } else {
            final int generation = pageIndex == 0 ? ++searchGeneration : searchGeneration;
            LocationFacade.getProvider().searchPoi(currentLocation.longitude, currentLocation.latitude, 1000, pageIndex, 20, new Callback<PoiSearchResponse>() {
                @Override
                public void onSuccess(PoiSearchResponse poiSearchResponse) {
                    if (generation != searchGeneration) {
                        return;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (poiSearchResponse != null) {
                        SelectAddressActivity.this.pageIndex = poiSearchResponse.pageIndex;
                        refreshLayout.setLoadMoreEnabled(SelectAddressActivity.this.pageIndex < poiSearchResponse.pageCount - 1);
                        // A first-page response replaces the list rather than appending to it.
                        if (SelectAddressActivity.this.pageIndex == 0 && pois != null) {
                            pois.clear();
                        }
                        // An empty or null page leaves the list as it is but still refreshes the
                        // view.
                        if (poiSearchResponse.pois != null && poiSearchResponse.pois.size() > 0) {
                            if (pois == null) {
                                pois = new ArrayList<PoiInfo>();
                            }
                            pois.addAll(poiSearchResponse.pois);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    // A failed search keeps the list and the page index, so the next load-more
                    // asks for the same page again.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            });
        }
    }

    /**
     * Holds one row's views and the place bound to it. The click listener reads the bound poi when
     * clicked, so a reused row reports the entry it currently shows.
     */
    private class PoiViewHolder {
        private TextView nameView;
        private TextView addressView;
        private ImageView checkView;
        private View dividerView;

        private PoiInfo poi;

        public PoiViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            addressView = (TextView) view.findViewById(R.id.tv_address);
            checkView = (ImageView) view.findViewById(R.id.img_check);
            dividerView = view.findViewById(R.id.div_bottom);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the first row returns a null selected_poi, still with RESULT_OK.
                    selectedPoi = poi;
                    Intent intent = new Intent();
                    intent.putExtra("selected_poi", selectedPoi);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        private void updateCheck() {
            // Compares with PoiInfo.equals against the current selection; the null case marks the
            // first row when nothing is selected.
            if ((poi == null && selectedPoi == null) || (poi != null && poi.equals(selectedPoi))) {
                checkView.setImageResource(R.mipmap.icon_selected);
            } else {
                checkView.setImageDrawable(null);
            }
        }

        public void bind(PoiInfo poi) {
            this.poi = poi;
            // The hide-address row hides the address line and gives the divider no margin. Place
            // rows inset the divider on the right by 15dp, converted to pixels.
            if (poi == null) {
                nameView.setText(R.string.hide_address);
                addressView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                dividerView.invalidate();
            } else {
                nameView.setText(poi.name);
                addressView.setText(poi.address);
                addressView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
                lp.setMargins(0, 0, DensityUtil.dpToPx(SelectAddressActivity.this, 15.0F), 0);
                dividerView.invalidate();
            }
            // Runs on every bind because recycled views may still show a previous row's check
            // mark.
            updateCheck();
        }
    }

    private class PoiAdapter extends BaseAdapter {
        @Override
        public Object getItem(int i) {
            return getPoi(i);
        }

        @Override
        public int getCount() {
            // One extra row for the hide-address entry, so the count is at least 1 even before any
            // results.
            return pois == null ? 1 : (pois.size() + 1);
        }

        /**
         * Positions are shifted by one against the list: position 0 and any out-of-range position
         * give null, and position 3 gives pois.get(2).
         */
        public PoiInfo getPoi(int i) {
            if (i == 0) {
                return null;
            }
            if (pois == null || i < 1 || i > pois.size()) {
                return null;
            }
            return pois.get(i - 1);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids do not tell rows apart.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            PoiViewHolder holder;
            // Only a view tagged with a PoiViewHolder is reused; any other view is replaced by a
            // freshly inflated and tagged one.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PoiViewHolder)) {
                convertView = getLayoutInflater().inflate(R.layout.item_poi_search, null);
                holder = new PoiViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PoiViewHolder) convertView.getTag();
            }
            holder.bind(getPoi(i));
            return convertView;
        }
    }

    /**
     * Builds the launching intent; any extra it does not set is read back as null in onCreate.
     */
    public static class Builder {
        private Intent intent;

        public Builder(Context context) {
            this.intent = new Intent(context, SelectAddressActivity.class);
        }

        public Builder withCurrentLocation(LocationInfo location) {
            intent.putExtra("current_location", location);
            return this;
        }

        public Builder withSelectedPoi(PoiInfo selectedPoi) {
            intent.putExtra("selected_poi", selectedPoi);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
