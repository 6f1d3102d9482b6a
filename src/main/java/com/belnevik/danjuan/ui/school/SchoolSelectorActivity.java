/*
 * Lets the user pick a school from a paged server search, filtered by keyword, school type and a
 * province/city/district area, and returns the pick to the caller as an activity result. onCreate
 * builds the views, sets up a shared request with 20 rows per page, shows the loading state and
 * then loads the address tree. The first search runs only when that address call returns, whether
 * it succeeds or fails. Every filter change resets the shared request to page 1 and calls
 * loadSchools, which copies the current filters into the request and uses a sequence counter so
 * only the newest response changes the list. The three area lists are adapters that read the
 * selected province and city fields, and each starts with an all row. When the caller allows it,
 * an empty result offers a link to an add-school screen, and the school it returns is passed
 * straight back.
 */
package com.belnevik.danjuan.ui.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.common.SchoolIconResolver;
import com.belnevik.danjuan.api.request.school.SchoolSearchRequest;
import com.belnevik.danjuan.api.response.common.AddressDataResponse;
import com.belnevik.danjuan.api.response.school.SchoolSearchDataResponse;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.business.SchoolBusiness;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.model.entity.City;
import com.belnevik.danjuan.model.entity.District;
import com.belnevik.danjuan.model.entity.Province;
import com.belnevik.danjuan.model.entity.SchoolModel;
import com.belnevik.danjuan.model.enumtype.SchoolType;
import com.belnevik.danjuan.ui.animation.ViewAnimations;
import com.belnevik.danjuan.ui.base.BaseAppbarActivity;
import com.belnevik.danjuan.ui.widget.state.ErrorView;
import com.belnevik.danjuan.ui.widget.state.LoadingStateView;
import com.belnevik.danjuan.ui.widget.state.NoDataView;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.KeyboardUtil;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.MultiViewSwitcher;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SchoolSelectorActivity extends BaseAppbarActivity implements OnClickListener {

	private RadioGroup schoolTypeGroup;
	private View areaLayout;
	private TextView areaTextView;
	private ImageView areaArrowView;
	private View areaSelectorLayout;
	private ListView provinceListView;
	private ListView cityListView;
	private ListView districtListView;
	private MultiViewSwitcher contentSwitcher;
	private LoadingStateView loadingView;
	private NoDataView noDataView;
	private ErrorView errorView;
	private EditText searchInput;
	private RefreshLayout refreshLayout;
	private ListView schoolListView;
	private TextView addSchoolView;
	private ProvinceAdapter provinceAdapter;
	private CityAdapter cityAdapter;
	private DistrictAdapter districtAdapter;
	private SchoolAdapter schoolAdapter;
	private List<Province> provinces;
	private Province selectedProvince;
	private City selectedCity;

	private District selectedDistrict;
	/**
	 * Id of the school to mark with a check icon in the results; onCreate sets it from the intent.
	 */
	private Long selectedSchoolId;
	/**
	 * Results accumulated across pages: a page-1 response clears it and later pages append.
	 * Whether it is empty decides between full-screen states and toasts in loadSchools.
	 */
	private List<SchoolModel> schools = new ArrayList<SchoolModel>();
	/**
	 * When true, the no-data state also shows the add-school link; onCreate reads it from the
	 * intent.
	 */
	private boolean canAddSchool;
	private SchoolType schoolType = SchoolType.NONE;
	/**
	 * One request object reused by every search. pageIndex is reset to 1 by each filter change,
	 * incremented by load-more and overwritten by each successful response.
	 */
	private SchoolSearchRequest searchRequest;
	/**
	 * Set in onCreate before the address load starts, so the address callbacks may refresh the
	 * lists and run the first search.
	 */
	private boolean ready;
	private boolean addressLoaded;
	/**
	 * Incremented on every loadSchools call; each callback compares its captured value with this
	 * one to drop responses from searches that a newer one has replaced.
	 */
	private int searchSeq;

	/**
	 * The id extra is added only when non-null; without it onCreate falls back to 0.
	 */
	public static Intent newSelectedSchoolIntent(Context context, Long selectedSchoolId) {
		Intent intent = new Intent(context, SchoolSelectorActivity.class);
		if (selectedSchoolId != null) {
			intent.putExtra("selectedSchoolId", selectedSchoolId);
		}
		return intent;
	}

	/**
	 * The flag decides whether an empty result offers the add-school link.
	 */
	public static Intent newAddableIntent(Context context, boolean addable) {
		Intent intent = new Intent(context, SchoolSelectorActivity.class);
		intent.putExtra("canAddSchool", addable);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// getLongExtra returns 0 when the extra is missing, so the field is never null here, and 0
		// then matches only a school whose id is 0.
		this.selectedSchoolId = intent.getLongExtra("selectedSchoolId", 0);
		this.canAddSchool = intent.getBooleanExtra("canAddSchool", false);

		setContentView(R.layout.activity_school_selector);
		initViews();
		// The request must exist before any listener or callback can reach loadSchools; it starts
		// at page 1 with 20 rows per page.
		this.searchRequest = new SchoolSearchRequest();
		this.searchRequest.pageIndex = 1;
		this.searchRequest.pageSize = 20;
		// State 1 is loading. No search starts here; the address callbacks trigger the first one.
		showState(1);
		markReady();
		loadAddresses();
	}

	@Override
	protected int getAppBarResId() {
		return R.layout.appbar_search;
	}

	private void initViews() {
		setTitle(R.string.school_selector_title);
		showBackButton();

		this.schoolTypeGroup = (RadioGroup) findViewById(R.id.rg_school);
		// Maps the checked radio id to a school type, and an unmatched id keeps the previous type.
		// Any change restarts the search at page 1.
		this.schoolTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_none) {
					schoolType = SchoolType.NONE;
				} else if (checkedId == R.id.rb_xiaoxue) {
					schoolType = SchoolType.PRIMARY;
				} else if (checkedId == R.id.rb_cuzhong) {
					schoolType = SchoolType.JUNIOR;
				} else if (checkedId == R.id.rb_gaozhong) {
					schoolType = SchoolType.SENIOR;
				}

				searchRequest.pageIndex = 1;
				loadSchools();
			}
		});

		this.areaLayout = findViewById(R.id.area_layout);
		this.areaLayout.setOnClickListener(this);
		this.areaArrowView = (ImageView) findViewById(R.id.img_area_arrow);
		this.areaTextView = (TextView) findViewById(R.id.tv_area);

		this.areaSelectorLayout = findViewById(R.id.area_selector_layout);
		this.provinceListView = (ListView) findViewById(R.id.lv_province);
		this.provinceAdapter = new ProvinceAdapter();
		this.provinceListView.setAdapter(this.provinceAdapter);

		this.cityListView = (ListView) findViewById(R.id.lv_city);
		this.cityListView.setBackgroundResource(R.color.option_item_press_bg_color);
		this.cityAdapter = new CityAdapter();
		this.cityListView.setAdapter(this.cityAdapter);

		this.districtListView = (ListView) findViewById(R.id.lv_area);
		this.districtListView.setBackgroundResource(R.color.option_item_press_bg_color);
		this.districtAdapter = new DistrictAdapter();
		this.districtListView.setAdapter(this.districtAdapter);

		this.provinceListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Province province = provinceAdapter.getProvince(position);
				// Row 0 is the all row, for which getProvince returns null. Clicking the province
				// that is already selected does nothing, but the all row always passes this check
				// and reloads. A new province clears the city and district because they belong to
				// the old one.
				if (province == null || !province.equals(selectedProvince)) {
					selectedProvince = province;
					selectedCity = null;
					selectedDistrict = null;

					provinceAdapter.notifyDataSetChanged();
					cityAdapter.notifyDataSetChanged();
					districtAdapter.notifyDataSetChanged();
					scrollToSelection();
					updateAreaLabel();

					searchRequest.pageIndex = 1;
					loadSchools();

					// With no cities there is nothing further to pick, so the panel closes;
					// otherwise it stays open for the city list.
					if (selectedProvince == null || selectedProvince.cityList == null
							|| selectedProvince.cityList.size() == 0) {
						toggleAreaPanel();
					}
				}
			}
		});

		this.cityListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				City city = cityAdapter.getCity(position);
				// Same pattern one level down: a new city clears the district, and the panel
				// closes when the city has no districts.
				if (city == null || !city.equals(selectedCity)) {
					selectedCity = city;
					selectedDistrict = null;

					cityAdapter.notifyDataSetChanged();
					districtAdapter.notifyDataSetChanged();
					scrollToSelection();
					updateAreaLabel();

					searchRequest.pageIndex = 1;
					loadSchools();

					if (selectedCity == null || selectedCity.areaList == null || selectedCity.areaList.size() == 0) {
						toggleAreaPanel();
					}
				}
			}
		});

		this.districtListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The district is the last level, so every click, a repeat of the current district
				// included, reloads and then closes the open panel through toggleAreaPanel.
				District district = districtAdapter.getDistrict(position);
				selectedDistrict = district;

				districtAdapter.notifyDataSetChanged();
				scrollToSelection();
				updateAreaLabel();

				searchRequest.pageIndex = 1;
				loadSchools();

				toggleAreaPanel();
			}
		});

		this.contentSwitcher = (MultiViewSwitcher) findViewById(R.id.content_switcher);

		this.loadingView = (LoadingStateView) findViewById(R.id.view_loading);
		this.loadingView.setLoadingHint(R.string.search_user_loading);

		this.noDataView = (NoDataView) findViewById(R.id.view_no_data);
		this.noDataView.setNoDataHint(R.string.search_school_no_data);

		this.errorView = (ErrorView) findViewById(R.id.view_error);
		this.errorView.setOnClickListener(this);

		findViewById(R.id.btn_clear_text).setOnClickListener(this);
		this.searchInput = (EditText) findViewById(R.id.edt_search_input);
		this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// Only the keyboard search action is consumed. The area panel is hidden directly
				// rather than toggled, so a closed panel stays closed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					KeyboardUtil.hideKeyboardDelayed(searchInput);
					if (areaSelectorLayout.getVisibility() == View.VISIBLE) {
						ViewAnimations.slideOut(areaSelectorLayout, 1);
						areaArrowView.setImageResource(R.drawable.icon_arrow_down);
					}

					searchRequest.pageIndex = 1;
					loadSchools();
					consumed = true;
				}
				return consumed;
			}
		});

		this.refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
		// Pull-to-refresh stays off. Load-more starts off, and loadSchools turns it on only when a
		// response reports more pages.
		this.refreshLayout.setRefreshEnabled(false);
		this.refreshLayout.setLoadMoreEnabled(false);
		this.refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The page is advanced before the call. loadSchools steps it back when offline,
				// and a successful response overwrites it with the server's page index.
				searchRequest.pageIndex = searchRequest.pageIndex + 1;
				loadSchools();

			}
		});
		this.schoolListView = (ListView) findViewById(R.id.refresh_content_view);
		this.schoolAdapter = new SchoolAdapter();
		this.schoolListView.setAdapter(this.schoolAdapter);
		this.schoolListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside the current list are ignored. The chosen school goes back
				// under the same key that onActivityResult uses for a newly added school.
				if (position >= 0 && position < schools.size()) {
					Intent intent = new Intent();
					intent.putExtra("selectedSchool", schools.get(position));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		this.addSchoolView = (TextView) findViewById(R.id.tv_add_school);
		String addSchoolHint1 = getResources().getString(R.string.school_not_found);
		String addSchoolHint2 = getResources().getString(R.string.school_add_click);
		// The clickable span covers only the second string, from the end of the first to the end
		// of the joined text; lengths 6 and 4, for example, give a span over characters 6 to 10.
		SpannableString sb = new SpannableString(addSchoolHint1 + addSchoolHint2);
		sb.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.add_school_click_span_color));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(SchoolSelectorActivity.this, SchoolAddActivity.class);
				// Request code 100 is the value onActivityResult checks to pick up the added
				// school.
				startActivityForResult(intent, 100);
			}
		}, addSchoolHint1.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.addSchoolView.setText(sb);
		// LinkMovementMethod lets the ClickableSpan receive taps.
		this.addSchoolView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// state: 0 list, 1 loading, 2 no data, 3 error
	private void showState(int state) {
		// The index goes straight to the switcher, so it must match the switcher's child order.
		// The loading animation runs only in state 1, and the add-school link appears only in
		// state 2 when canAddSchool is set.
		this.contentSwitcher.setDisplayedChild(state);
		if (state == 1) {
			loadingView.startAnimating();
		} else {
			loadingView.stopAnimating();
		}

		if (this.canAddSchool && state == 2) {
			this.addSchoolView.setVisibility(View.VISIBLE);
		} else {
			this.addSchoolView.setVisibility(View.GONE);
		}
	}

	/**
	 * Positions are one higher than list indexes because row 0 of each list is the all row, and a
	 * missing or unmatched selection scrolls to 0. For example, the third province selected gives
	 * position 3.
	 */
	private void scrollToSelection() {
		int provinceIndex = 0;
		if (this.selectedProvince != null && this.provinces != null) {
			for (int i = 0; i < this.provinces.size(); i++) {
				if (this.selectedProvince.equals(this.provinces.get(i))) {
					provinceIndex = i + 1;
					break;
				}
			}
		}
		int cityIndex = 0;
		if (this.selectedCity != null && this.selectedProvince != null && this.selectedProvince.cityList != null) {
			for (int i = 0; i < this.selectedProvince.cityList.size(); i++) {
				if (this.selectedCity.equals(this.selectedProvince.cityList.get(i))) {
					cityIndex = i + 1;
					break;
				}
			}
		}
		int districtIndex = 0;
		if (this.selectedDistrict != null && this.selectedCity != null && this.selectedCity.areaList != null) {
			for (int i = 0; i < this.selectedCity.areaList.size(); i++) {
				if (this.selectedDistrict.equals(this.selectedCity.areaList.get(i))) {
					districtIndex = i + 1;
					break;
				}
			}
		}

		this.provinceListView.smoothScrollToPosition(provinceIndex);
		this.cityListView.smoothScrollToPosition(cityIndex);
		this.districtListView.smoothScrollToPosition(districtIndex);
	}

	private void markReady() {
		this.ready = true;
	}

	/**
	 * Both outcomes mark the addresses as done and, once ready, refresh the area lists and start
	 * the first page-1 search. On error provinces keeps its old value, so the province list may
	 * hold only the all row.
	 */
	private void loadAddresses() {
		this.addressLoaded = false;
		CommonBusiness.loadCities(new Callback<AddressDataResponse>() {
			@Override
			public void onSuccess(AddressDataResponse response) {
				addressLoaded = true;
				provinces = response.allCity;
				if (ready) {
					refreshLists();

					searchRequest.pageIndex = 1;
					loadSchools();
				}
			}

			@Override
			public void onError(int resultCode, String message) {
				addressLoaded = true;
				if (ready) {
					refreshLists();

					searchRequest.pageIndex = 1;
					loadSchools();
				}
			}
		});
	}

	/**
	 * Called after provinces changes, so all three lists, their scroll positions and the label
	 * match the current data.
	 */
	private void refreshLists() {
		this.provinceAdapter.notifyDataSetChanged();
		this.cityAdapter.notifyDataSetChanged();
		this.districtAdapter.notifyDataSetChanged();
		scrollToSelection();
		updateAreaLabel();
	}

	/**
	 * Joins the non-blank names of province, city and district with a full-width comma; province A
	 * and city B with no district give A，B. With no name at all it shows the same text as each
	 * list's first row.
	 */
	private void updateAreaLabel() {
		StringBuilder sb = new StringBuilder();
		if (this.selectedProvince != null && !StringUtil.isBlank(this.selectedProvince.name)) {
			sb.append(this.selectedProvince.name);
		}
		if (this.selectedCity != null && !StringUtil.isBlank(this.selectedCity.name)) {
			if (sb.length() > 0) {
				sb.append("，");
			}
			sb.append(this.selectedCity.name);
		}
		if (this.selectedDistrict != null && !StringUtil.isBlank(this.selectedDistrict.name)) {
			if (sb.length() > 0) {
				sb.append("，");
			}
			sb.append(this.selectedDistrict.name);
		}
		if (sb.length() == 0) {
			sb.append("全部");
		}
		this.areaTextView.setText(sb.toString());
	}

	private void toggleAreaPanel() {
		// Current visibility picks the direction, so this works as a toggle, and the arrow icon
		// follows the panel.
		if (this.areaSelectorLayout.getVisibility() == View.VISIBLE) {
			ViewAnimations.slideOut(this.areaSelectorLayout, 1);
			this.areaArrowView.setImageResource(R.drawable.icon_arrow_down);
		} else {
			ViewAnimations.slideIn(this.areaSelectorLayout, 0);
			this.areaArrowView.setImageResource(R.drawable.icon_arrow_up);
		}
	}

	/**
	 * Copies the current UI filters into the shared request just before each search. A blank
	 * keyword is sent as an empty string, a NONE or null type as null, and each unselected area
	 * level as a null id.
	 */
	private void fillSearchParams() {
		String keyword = this.searchInput.getText().toString();
		if (!StringUtil.isBlank(keyword)) {
			this.searchRequest.keyword = keyword;
		} else {
			this.searchRequest.keyword = "";
		}
		if (this.schoolType != null && SchoolType.NONE != this.schoolType) {
			this.searchRequest.schoolType = this.schoolType;
		} else {
			this.searchRequest.schoolType = null;
		}

		this.searchRequest.provinceId = this.selectedProvince == null ? null : this.selectedProvince.id;
		this.searchRequest.cityId = this.selectedCity == null ? null : this.selectedCity.id;
		this.searchRequest.areaId = this.selectedDistrict == null ? null : this.selectedDistrict.id;
	}

	private void loadSchools() {
		// The sequence number is taken before anything else, so even an offline attempt makes any
		// request still in flight stale.
		final int seq = ++this.searchSeq;
		// Offline, load-more is stopped and a page that onLoadMore advanced is stepped back, for
		// example 3 to 2, so the next try asks for the same page. The full error state shows only
		// when nothing is listed; otherwise the list stays and a toast appears.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			this.refreshLayout.finishLoadMore();
			if (this.searchRequest.pageIndex > 1) {
				this.searchRequest.pageIndex = this.searchRequest.pageIndex - 1;
			}
			if (this.schools.size() == 0) {
				showState(3);
			} else {
				ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
			}
		} else {
			// The loading state covers the screen only when the list is empty. With results shown,
			// a page-1 reload keeps the old rows until the response clears them.
			if (this.schools.size() == 0) {
				showState(1);
			}
			fillSearchParams();
			SchoolBusiness.searchSchools(this.searchRequest, new Callback<SchoolSearchDataResponse>() {
				@Override
				public void onSuccess(SchoolSearchDataResponse response) {
					// A newer search started after this one, so this response is dropped. Example:
					// a type change sends seq 4 while seq 3 is pending; when 3 returns, 3 != 4 and
					// nothing changes.
					if (seq != searchSeq) {
						return;
					}
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();

					if (response != null && response.schoolPage != null) {

						// The request takes the server's page index, so the next load-more asks
						// for the page after it. Without a page index the list is neither cleared
						// nor is the load-more flag changed, and rows are only appended.
						if (response.schoolPage.pageIndex != null) {
							searchRequest.pageIndex = response.schoolPage.pageIndex;
							// Page 1 replaces the list. Any other page is appended.
							if (response.schoolPage.pageIndex.equals(1)) {
								schools.clear();
							}

							// Load-more is on only while the page is below totalPage: page 2 of 5
							// turns it on, page 5 of 5 turns it off, and a null totalPage turns it
							// off.
							if (response.schoolPage.totalPage != null
									&& response.schoolPage.pageIndex < response.schoolPage.totalPage) {
								refreshLayout.setLoadMoreEnabled(true);
							} else {
								refreshLayout.setLoadMoreEnabled(false);
							}
						}
						if (response.schoolPage.list != null && response.schoolPage.list.size() > 0) {
							schools.addAll(response.schoolPage.list);
						}
						schoolAdapter.notifyDataSetChanged();
					}

					// The state depends on the whole accumulated list, so an empty later page
					// still shows the earlier rows.
					if (schools.size() > 0) {
						showState(0);
					} else {
						showState(2);
					}
				}

				@Override
				public void onError(int resultCode, String message) {
					// Errors keep the rows already listed. With nothing listed state 2 is shown,
					// which also brings up the add-school link when allowed.
					if (seq != searchSeq) {
						return;
					}
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();

					if (schools.size() > 0) {
						showState(0);
					} else {
						showState(2);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the error view retries from page 1, the area bar toggles the panel, and the
		// clear button empties the keyword and restarts the search.
		switch (v.getId()) {
		case R.id.view_error:
			searchRequest.pageIndex = 1;
			loadSchools();
			break;

		case R.id.area_layout:
			toggleAreaPanel();
			break;

		case R.id.btn_clear_text:
			this.searchInput.setText(null);
			this.searchRequest.pageIndex = 1;
			loadSchools();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepts only a school returned by the add screen under request code 100. It goes back as
		// the selection under the same key as a list pick, and this screen closes.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
			SchoolModel addedSchool = (SchoolModel) data.getSerializableExtra("addedSchool");
			if (addedSchool != null) {
				Intent intent = new Intent();
				intent.putExtra("selectedSchool", addedSchool);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Row 0 is the all-provinces row and each real province sits one position later, so with no
	 * address data the list still has that one row.
	 */
	private class ProvinceAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getProvince(position);
		}

		@Override
		public int getCount() {
			return provinces == null ? 1 : (provinces.size() + 1);
		}

		/**
		 * Returns null for row 0, for positions out of range and while provinces is null; callers
		 * treat null as the all choice.
		 */
		public Province getProvince(int position) {
			if (provinces != null && position > 0 && position <= provinces.size()) {
				return provinces.get(position - 1);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View mview;
			if (convertView != null && convertView instanceof TextView) {
				mview = convertView;
			} else {
				mview = new TextView(parent.getContext());
			}

			TextView textView = (TextView) mview;
			textView.setMaxLines(2);
			textView.setGravity(Gravity.CENTER);
			textView.setMinHeight(DensityUtil.dpToPx(parent.getContext(), 40));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			Province province = getProvince(position);
			textView.setText(province == null ? "全部" : province.name);

			// The all row is highlighted when no province is selected, otherwise the row equal to
			// the selected province. Only this list changes the row background; the city and
			// district lists already use that color as their whole background.
			boolean selected = (selectedProvince == null && province == null)
					|| (selectedProvince != null && selectedProvince.equals(province));

			textView.setBackgroundResource(selected ? R.color.option_item_press_bg_color : R.color.transparent);
			// The first color marks the selected row and the second the others; the city and
			// district lists use the same pair.
			textView.setTextColor(selected ? 0xFFFF635B : 0xFF696969);
			return mview;
		}
	}

	/**
	 * Lists the selected province's cities after an all row. The list is empty when no province is
	 * selected or the province has no cities.
	 */
	private class CityAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getCity(position);
		}

		@Override
		public int getCount() {
			return selectedProvince == null || selectedProvince.cityList == null
					|| selectedProvince.cityList.size() == 0 ? 0 : (selectedProvince.cityList.size() + 1);
		}

		public City getCity(int position) {
			// Expects selectedProvince to be non-null, which holds whenever getCount gives any
			// rows.
			if (selectedProvince.cityList != null && position > 0 && position <= selectedProvince.cityList.size()) {
				return selectedProvince.cityList.get(position - 1);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View mview;
			if (convertView != null && convertView instanceof TextView) {
				mview = convertView;
			} else {
				mview = new TextView(parent.getContext());
			}

			TextView textView = (TextView) mview;
			textView.setMaxLines(2);
			textView.setGravity(Gravity.CENTER);
			textView.setMinHeight(DensityUtil.dpToPx(parent.getContext(), 40));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			City city = getCity(position);
			textView.setText(city == null ? "全部" : city.name);

			boolean selected = (selectedCity == null && city == null) || (selectedCity != null && selectedCity.equals(city));
			textView.setTextColor(selected ? 0xFFFF635B : 0xFF696969);
			return mview;
		}
	}

	/**
	 * Lists the selected city's districts after an all row. The list is empty when no city is
	 * selected or the city has no districts.
	 */
	private class DistrictAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getDistrict(position);
		}

		@Override
		public int getCount() {
			return selectedCity == null || selectedCity.areaList == null || selectedCity.areaList.size() == 0 ? 0
					: (selectedCity.areaList.size() + 1);
		}

		public District getDistrict(int position) {
			// Expects selectedCity to be non-null, which holds whenever getCount gives any rows.
			if (selectedCity.areaList != null && position > 0 && position <= selectedCity.areaList.size()) {
				return selectedCity.areaList.get(position - 1);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View mview;
			if (convertView != null && convertView instanceof TextView) {
				mview = convertView;
			} else {
				mview = new TextView(parent.getContext());
			}

			TextView textView = (TextView) mview;
			textView.setMaxLines(2);
			textView.setGravity(Gravity.CENTER);
			textView.setMinHeight(DensityUtil.dpToPx(parent.getContext(), 40));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			District area = getDistrict(position);
			textView.setText(area == null ? "全部" : area.name);

			boolean selected = (selectedDistrict == null && area == null)
					|| (selectedDistrict != null && selectedDistrict.equals(area));
			textView.setTextColor(selected ? 0xFFFF635B : 0xFF696969);
			return mview;
		}
	}

	/**
	 * One row per school in the accumulated results, with no all row, so positions match list
	 * indexes directly.
	 */
	private class SchoolAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getSchool(position);
		}

		@Override
		public int getCount() {
			return schools == null ? 0 : schools.size();
		}

		public SchoolModel getSchool(int position) {
			if (schools != null && position >= 0 && position < schools.size()) {
				return schools.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row that carries no ViewHolder tag is inflated from the result layout and gets a
			// new holder before binding.
			if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof ViewHolder)) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_school_search_result, null);
				holder = new ViewHolder(convertView);
			}

			holder.bind(getSchool(position));
			return convertView;
		}
	}

	private class ViewHolder {
		private TextView schoolNameView;
		private TextView cityNameView;
		private ImageView selectedIconView;

		private ViewHolder(View rootView) {
			this.schoolNameView = (TextView) rootView.findViewById(R.id.tv_school);
			this.cityNameView = (TextView) rootView.findViewById(R.id.tv_city);
			this.selectedIconView = (ImageView) rootView.findViewById(R.id.img_selected);
		}

		private void bind(SchoolModel schoolModel) {
			// A province-level city shows the province name, and every other school shows the city
			// name; a null flag counts as false. The check icon shows only for the school whose id
			// equals selectedSchoolId. A null model clears every field so the row keeps nothing
			// from its last school.
			if (schoolModel != null) {
				this.schoolNameView.setText(schoolModel.schoolName);

				this.schoolNameView.setCompoundDrawablesWithIntrinsicBounds(
						SchoolIconResolver.getIconRes(schoolModel.schoolType), 0, 0, 0);

				this.cityNameView.setText(Boolean.TRUE.equals(schoolModel.isProvinceCity) ? schoolModel.provinceName
						: schoolModel.cityName);

				this.selectedIconView.setVisibility(schoolModel.id != null && schoolModel.id.equals(selectedSchoolId) ? View.VISIBLE
						: View.GONE);
			} else {
				this.schoolNameView.setText(null);
				this.schoolNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				this.cityNameView.setText(null);
				this.selectedIconView.setVisibility(View.GONE);
			}
		}
	}

}
