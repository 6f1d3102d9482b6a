/*
 * Shows a dialog listing schools near the device, where the user picks one or asks for another
 * school. On each start it requests a location, falling back to the provider's last known
 * location, then fetches nearby schools page by page into the shared schools list, which the list
 * adapter reads directly. The switcher shows child 1 while loading, child 0 once any schools are
 * listed and child 2 with an error hint otherwise. Every callback checks isAdded before touching
 * views. A row tap hands the school to the registered listener and dismisses, while the
 * other-school button reports through sendButtonResult.
 */
package com.belnevik.danjuan.ui.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.school.SchoolNearbyDataResponse;
import com.belnevik.danjuan.common.SchoolIconResolver;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.business.report.EventReporter;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.location.LocationFacade;
import com.belnevik.danjuan.model.entity.LocationInfo;
import com.belnevik.danjuan.model.entity.SchoolModel;
import com.belnevik.danjuan.ui.widget.state.ErrorView;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SchoolSwitchDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The loading code shows child 1 with the spinner, child 0 when the list has rows and child 2
     * with the error hint.
     */
    private MultiViewSwitcher switcher;
    private ErrorView errorView;
    private RefreshLayout refreshLayout;
    private LoadingStateView loadingView;
    private ListView listView;
    private SchoolAdapter adapter;
    /**
     * Set by the location callbacks before any page is fetched; while it is null, loadSchools
     * shows the location error and makes no request.
     */
    private LocationInfo location;
    /**
     * Last page number that returned items. It changes only when a response has items, so after a
     * failed page, load-more asks for the same page number again.
     */
    private int page;

    /**
     * Backing list for the adapter and the row click handler; page 1 replaces its contents and
     * later pages append to it.
     */
    private List<SchoolModel> schools = new ArrayList<>();
    /**
     * School marked as selected in the rows; null marks no row.
     */
    private Long schoolId;

    public static SchoolSwitchDialog newInstance(Long schoolId) {
        SchoolSwitchDialog dialog = new SchoolSwitchDialog();
        dialog.schoolId = schoolId;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_school_switch, container);
        view.findViewById(R.id.btn_other_school).setOnClickListener(this);
        switcher = (MultiViewSwitcher) view.findViewById(R.id.content_switcher);
        errorView = (ErrorView) view.findViewById(R.id.view_error);
        errorView.setErrorButtonVisible(false);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        // Asks for the page after the last one that returned items, e.g. after pages 1 and 2
        // loaded it requests page 3.
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadSchools(page + 1);
            }
        });
        loadingView = (LoadingStateView) view.findViewById(R.id.view_loading);
        listView = (ListView) view.findViewById(R.id.refresh_content_view);
        adapter = new SchoolAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check keeps a position outside the schools list from reaching get;
                // with no listener the tap is ignored and the dialog stays open.
                if (listener != null && schools != null
                        && position >= 0 && position < schools.size()) {
                    listener.onSchoolSelected(schools.get(position));
                    dismiss();

                    EventReporter.logEvent("EVENT_CLICK_STORY_SCHOOL_SWITCH_NEARBY");
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the dialog repeats the location request and
        // reloads page 1, which replaces the list.
        loadLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_other_school:
                EventReporter.logEvent("EVENT_CLICK_STORY_SCHOOL_SWITCH_OTHERS");

                // Goes to the host as result code -3 rather than through the school listener.
                sendButtonResult(-3);
                break;
        }
    }

    private OnSchoolSelectListener listener;

    public void setOnSchoolSelectListener(OnSchoolSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the loading child and starts the spinner, then asks the location provider for a fix;
     * on success it stores the fix and loads page 1.
     */
    private void loadLocation() {
        switcher.setDisplayedChild(1);
        loadingView.startAnimating();
        LocationFacade.getProvider().requestLocation(new Callback<LocationInfo>() {
            @Override
            public void onSuccess(LocationInfo result) {
                // A callback that arrives after the dialog is detached must not touch its views,
                // so it is dropped.
                if (isAdded()) {
                    location = result;
                    loadSchools(1);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (isAdded()) {
                    // fall back to the last known location
                    location = LocationFacade.getProvider().getLastLocation();
                    // Only when no last location exists either does the dialog stop loading and
                    // show the location error.
                    if (location != null) {
                        loadSchools(1);
                    } else {
                        switcher.setDisplayedChild(2);
                        errorView.setErrorHint(R.string.location_error);
                        loadingView.stopAnimating();
                    }
                }
            }
        });
    }

    /**
     * Fetches one page of nearby schools for the stored coordinates. The page parameter shadows
     * the field and is written back only when the response has items.
     */
    private void loadSchools(final int page) {
        if (location == null) {
            switcher.setDisplayedChild(2);
            errorView.setErrorHint(R.string.location_error);
        } else {
            CommonBusiness.fetchSchoolsNearby(page, location.longitude, location.latitude, new Callback<SchoolNearbyDataResponse>() {

                @Override
                public void onSuccess(SchoolNearbyDataResponse result) {
                    if (isAdded()) {
                        // Ends any load-more indicator whether this was the first page or a later
                        // one.
                        refreshLayout.finishLoading();
                        if (result != null
                                && result.items != null
                                && result.items.size() > 0) {
                            // Example: page 1 with 20 items clears the old list, turns load-more
                            // on and adds 20 rows; page 2 with 15 items appends them, giving 35
                            // rows.
                            SchoolSwitchDialog.this.page = page;
                            if (SchoolSwitchDialog.this.page == 1) {
                                schools.clear();
                                refreshLayout.setLoadMoreEnabled(true);
                            }
                            schools.addAll(result.items);
                        } else {
                            // An empty or null page is taken as the end of the data, and load-more
                            // stays off until page 1 returns items again.
                            refreshLayout.setLoadMoreEnabled(false);
                        }
                        adapter.notifyDataSetChanged();
                        // The choice depends on the whole list, not on this page, so an empty
                        // later page keeps the rows already loaded on screen.
                        if (schools.size() > 0) {
                            switcher.setDisplayedChild(0);
                        } else {
                            switcher.setDisplayedChild(2);
                            errorView.setErrorHint(R.string.school_nearby_error);
                        }
                        loadingView.stopAnimating();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (isAdded()) {
                        refreshLayout.finishLoading();
                        // A failed page keeps any rows already loaded; the nearby error shows only
                        // when the list is empty.
                        if (schools.size() > 0) {
                            switcher.setDisplayedChild(0);
                        } else {
                            switcher.setDisplayedChild(2);
                            errorView.setErrorHint(R.string.school_nearby_error);
                        }
                        loadingView.stopAnimating();
                    }
                }
            });
        }
    }


    /**
     * Reads the dialog's schools list directly, so notifyDataSetChanged has to follow each change
     * to that list.
     */
    private class SchoolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return schools == null ? 0 : schools.size();
        }

        @Override
        public Object getItem(int position) {
            return getSchool(position);
        }

        public SchoolModel getSchool(int position) {
            // Returns null for a position outside the list instead of throwing.
            return schools != null && position >= 0 && position < schools.size() ? schools.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SchoolViewHolder holder;
            // Reuses a recycled row only when it carries this holder as its tag; otherwise it
            // inflates and tags a new row.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof SchoolViewHolder) {
                holder = (SchoolViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_school_switch_dlg, null);
                holder = new SchoolViewHolder(convertView);
                convertView.setTag(holder);
            }
            holder.bind(getSchool(position));
            return convertView;
        }

    }

    /**
     * Caches the three row views so binding a recycled row does not search its layout again.
     */
    private class SchoolViewHolder {
        private TextView mineView;
        private TextView schoolView;
        private ImageView selectedView;

        private SchoolViewHolder(View itemView) {
            mineView = (TextView) itemView.findViewById(R.id.tv_mine);
            schoolView = (TextView) itemView.findViewById(R.id.tv_school);
            selectedView = (ImageView) itemView.findViewById(R.id.img_selected);
        }

        private void bind(SchoolModel school) {
            if (school != null) {
                // This label follows the account's current school and is separate from the
                // selected mark set from schoolId.
                mineView.setVisibility(AccountFacade.isCurrentSchool(school.id) ? View.VISIBLE : View.GONE);

                // Builds the name, two spaces, then the count in parentheses at 70% size; a count
                // of 3 gets the fixed highlight color, a count of 0 keeps the default color.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(school.schoolName + "  ");
                SpannableString countStr = new SpannableString(String.format("(%d条)", school.count));
                countStr.setSpan(new RelativeSizeSpan(0.7f), 0, countStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (school.count > 0) {
                    countStr.setSpan(new ForegroundColorSpan(0xFFFE5151), 0, countStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                builder.append(countStr);

                schoolView.setText(builder);
                // The type icon is placed to the left of the text.
                schoolView.setCompoundDrawablesWithIntrinsicBounds(SchoolIconResolver.getIconRes(school.schoolType), 0, 0, 0);
                // equals compares the boxed Long values, so two equal ids held in different
                // objects still match.
                selectedView.setVisibility(schoolId != null && schoolId.equals(school.id) ? View.VISIBLE : View.GONE);
            }
        }

    }

    public interface OnSchoolSelectListener {
        void onSchoolSelected(SchoolModel school);
    }

}
