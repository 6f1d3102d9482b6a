/*
 * Runs the screen for adding a school: the user picks a school type, chooses a province, city and
 * district from three cascading lists, types a name and submits. The device-location request and
 * the address download start together, and whichever callback finishes second calls
 * autoSelectLocation to preselect the matching region. The click handlers and the three adapters
 * share the selectedProvince, selectedCity and selectedArea fields; each adapter builds its rows
 * from the level above, with a leading 全部 row at position 0 that stands for null. On submit the
 * input is checked, a request is sent, and when the success dialog is dismissed the created school
 * is returned under "addedSchool" and the activity finishes.
 */
package com.belnevik.danjuan.ui.school;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.school.SchoolAddRequest;
import com.belnevik.danjuan.api.response.common.AddressDataResponse;
import com.belnevik.danjuan.api.response.school.SchoolDetailDataResponse;
import com.belnevik.danjuan.core.business.CommonBusiness;
import com.belnevik.danjuan.core.business.SchoolBusiness;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.location.LocationFacade;
import com.belnevik.danjuan.model.entity.City;
import com.belnevik.danjuan.model.entity.District;
import com.belnevik.danjuan.model.entity.LocationInfo;
import com.belnevik.danjuan.model.entity.Province;
import com.belnevik.danjuan.model.enumtype.SchoolType;
import com.belnevik.danjuan.ui.animation.ViewAnimations;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.dialog.BaseDialog;
import com.belnevik.danjuan.ui.dialog.DialogFactory;
import com.belnevik.danjuan.ui.dialog.InformationDialog;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.KeyboardUtil;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;

import java.util.List;

/**
 * 功能描述：    学校添加页
 */

public class SchoolAddActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener
{
    private RadioGroup schoolTypeGroup;                                  // 学校分类选择radio group

    /**
     * Only the radio group listener changes this, so submit sends PRIMARY unless another known
     * button gets checked.
     */
    private SchoolType schoolType = SchoolType.PRIMARY;                  // 学校类型

    private View areaLayout;                                             // 选择学校所在地区的layout
    private TextView areaText;                                           // 展示选择的学校所在地区
    /**
     * Switched between the up and down icons by toggleAreaSelector to match whether the selector
     * panel is open.
     */
    private ImageView areaArrow;
    /**
     * Panel holding the three lists; its current visibility decides whether toggleAreaSelector
     * slides it in or out.
     */
    private View areaSelectorLayout;
    private ListView provinceList;                                       // 省份列表
    private ListView cityList;                                           // 地级市列表
    private ListView areaList;                                           // 区县列表

    private EditText nameInput;                                          // 学校名称输入框

    /**
     * Set only by a successful address load; while it is null the province list shows just the 全部
     * row and isAreaValid returns false.
     */
    private List<Province> provinces;                                    // 省列表

    /**
     * Current cascade selection, where null at a level means the 全部 row; the click handlers clear
     * every level below the one that changed.
     */
    private Province selectedProvince;
    private City selectedCity;
    private District selectedArea;

    /**
     * Either the fresh location or, after an error, the provider's last known one, which may be
     * null.
     */
    private LocationInfo location;
    /**
     * Both flags turn true when their request ends, on success or error, so the callback that
     * finishes second sees the other flag and runs autoSelectLocation.
     */
    private boolean locationReady;
    private boolean addressReady;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_add);
        // Views and adapters must exist before the loads start, because their callbacks refresh
        // the adapters and the area text.
        initViews();
        loadLocation();
        loadAddresses();
    }


    private void initViews()
    {
        setTitle(R.string.school_add_title);
        showBackButton();

        schoolTypeGroup = (RadioGroup)findViewById(R.id.rg_school);
        schoolTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // An unmatched checked id leaves the previous type in place.
                if (checkedId == R.id.rb_xiaoxue) {
                    schoolType = SchoolType.PRIMARY;
                } else if (checkedId == R.id.rb_cuzhong) {
                    schoolType = SchoolType.JUNIOR;
                } else if (checkedId == R.id.rb_gaozhong) {
                    schoolType = SchoolType.SENIOR;
                }
            }
        });

        areaLayout = findViewById(R.id.area_layout);
        areaLayout.setOnClickListener(this);
        areaArrow = (ImageView)findViewById(R.id.img_area_arrow);
        areaText = (TextView)findViewById(R.id.tv_area);
        areaSelectorLayout = findViewById(R.id.area_selector_layout);

        provinceList = (ListView)findViewById(R.id.lv_province);
        provinceAdapter = new ProvinceAdapter();
        provinceList.setAdapter(provinceAdapter);

        cityList = (ListView)findViewById(R.id.lv_city);
        cityList.setBackgroundResource(R.color.option_item_press_bg_color);
        cityAdapter = new CityAdapter();
        cityList.setAdapter(cityAdapter);

        areaList = (ListView)findViewById(R.id.lv_area);
        areaList.setBackgroundResource(R.color.option_item_press_bg_color);
        areaAdapter = new AreaAdapter();
        areaList.setAdapter(areaAdapter);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 gives null, the 全部 row. The branch runs only when the choice really
                // changes, so clicking the highlighted row again does nothing; city and district
                // are cleared because they belonged to the old province.
                Province province = provinceAdapter.getProvince(position);
                if ((province == null && selectedProvince != null) || (province != null && !province.equals(selectedProvince))) {
                    selectedProvince = province;
                    selectedCity = null;
                    selectedArea = null;
                    provinceAdapter.notifyDataSetChanged();
                    cityAdapter.notifyDataSetChanged();
                    areaAdapter.notifyDataSetChanged();
                    updateListSelection();
                    updateAreaText();
                    // A province with no cities completes the selection, so the panel closes;
                    // choosing 全部 leaves it open.
                    if (selectedProvince != null && (selectedProvince.cityList == null || selectedProvince.cityList.size() == 0))
                        toggleAreaSelector();
                }
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Same rule one level down; getCity reads from the currently selected province's
                // city list.
                City city = cityAdapter.getCity(position);
                if ((city == null && selectedCity != null) || (city != null && !city.equals(selectedCity))) {
                    selectedCity = city;
                    selectedArea = null;
                    cityAdapter.notifyDataSetChanged();
                    areaAdapter.notifyDataSetChanged();
                    updateListSelection();
                    updateAreaText();
                    // A city with no districts is a complete selection, so the panel closes.
                    if (selectedCity != null && (selectedCity.areaList == null || selectedCity.areaList.size() == 0))
                        toggleAreaSelector();
                }
            }
        });

        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // District is the last level, so any change, including back to 全部, closes the
                // panel.
                District area = areaAdapter.getDistrict(position);
                if ((area == null && selectedArea != null) || (area != null && !area.equals(selectedArea))) {
                    selectedArea = area;
                    areaAdapter.notifyDataSetChanged();
                    updateListSelection();
                    updateAreaText();
                    toggleAreaSelector();
                }
            }
        });

        nameInput = (EditText)findViewById(R.id.edt_input);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * Scrolls each list to the row of its current selection. Indexes are shifted by one for the 全部
     * row and stay 0 when nothing is selected or no match is found; for example, the third
     * province in the list (index 2) gives row 3.
     */
    private void updateListSelection()
    {
        int provinceIndex = 0, cityIndex = 0, areaIndex = 0;
        if (selectedProvince != null && provinces != null) {
            for (int i = 0; i < provinces.size(); i++) {
                if (selectedProvince.equals(provinces.get(i))) {
                    provinceIndex = i+1;
                    break;
                }
            }
        }
        // A city is searched only inside the selected province, and a district only inside the
        // selected city.
        if (selectedCity != null && selectedProvince != null && selectedProvince.cityList != null) {
            for (int i = 0; i < selectedProvince.cityList.size(); i++) {
                if (selectedCity.equals(selectedProvince.cityList.get(i))) {
                    cityIndex = i+1;
                    break;
                }
            }
        }
        if (selectedArea != null && selectedCity != null && selectedCity.areaList != null) {
            for (int i = 0; i < selectedCity.areaList.size(); i++) {
                if (selectedArea.equals(selectedCity.areaList.get(i))) {
                    areaIndex = i+1;
                    break;
                }
            }
        }

        provinceList.setSelection(provinceIndex);
        cityList.setSelection(cityIndex);
        areaList.setSelection(areaIndex);
    }

    private void loadLocation()
    {
        locationReady = false;
        LocationFacade.getProvider().requestLocation(new Callback<LocationInfo>()
        {
            @Override
            public void onSuccess(LocationInfo locationInfo)
            {
                locationReady = true;
                location = locationInfo;
                if (addressReady)
                    autoSelectLocation();
            }

            @Override
            public void onError(int code, String message)
            {
                locationReady = true;
                // Falls back to the last known location so a failed request can still preselect a
                // region.
                location = LocationFacade.getProvider().getLastLocation();
                if (addressReady)
                    autoSelectLocation();
            }
        });
    }

    private void loadAddresses()
    {
        addressReady = false;
        CommonBusiness.loadCities(new Callback<AddressDataResponse>()
        {
            @Override
            public void onSuccess(AddressDataResponse addressDataResponse)
            {
                addressReady = true;
                // On error this assignment is skipped, so provinces keeps its earlier value, which
                // is null on first load.
                provinces = addressDataResponse.allCity;
                provinceAdapter.notifyDataSetChanged();
                if (locationReady)
                    autoSelectLocation();
            }

            @Override
            public void onError(int code, String message)
            {
                addressReady = true;
                if (locationReady)
                    autoSelectLocation();
            }
        });
    }

    /**
     * Matches names by prefix after removing one trailing suffix. For example, a province reported
     * as "X省" becomes "X" and matches the first province whose name starts with "X". Deeper levels
     * are searched only after the level above has matched, so a province can be chosen while city
     * and district are left as they were.
     */
    private void autoSelectLocation()
    {
        // Returns before refreshing anything when there is no usable location or no address data.
        if (location == null || StringUtil.isBlank(location.province) || provinces == null || provinces.size() == 0)
            return;

        String provinceName = location.province;
        if (provinceName.endsWith("省"))
            provinceName = provinceName.substring(0, provinceName.length()-1);
        // The label lets a match at any depth leave all three loops at once, so only the first
        // match in list order is used.
        find_province:
        for (Province province : provinces) {
            if (province.name != null && province.name.startsWith(provinceName)) {
                selectedProvince = province;
                if (!StringUtil.isBlank(location.city) && province.cityList != null && province.cityList.size() > 0) {
                    String cityName = location.city;
                    if (cityName.endsWith("市"))
                        cityName = cityName.substring(0, cityName.length()-1);
                    for (City city : province.cityList) {
                        if (city.name != null && city.name.startsWith(cityName)) {
                            selectedCity = city;
                            if (!StringUtil.isBlank(location.district) && city.areaList != null && city.areaList.size() > 0) {
                                String districtName = location.district;
                                if (districtName.endsWith("区"))
                                    districtName = districtName.substring(0, districtName.length()-1);
                                for (District district : city.areaList) {
                                    if (district.name != null && district.name.startsWith(districtName)) {
                                        selectedArea = district;
                                        break find_province;
                                    }
                                }
                            }
                            // Stops after the first matching city, whether or not a district
                            // matched.
                            break find_province;
                        }
                    }
                }
                // Stops after the first matching province, even when no city matched.
                break find_province;
            }
        }

        // The adapters read the selection fields directly, so they must be refreshed before the
        // lists scroll and the text updates.
        provinceAdapter.notifyDataSetChanged();
        cityAdapter.notifyDataSetChanged();
        areaAdapter.notifyDataSetChanged();
        updateListSelection();
        updateAreaText();
    }

    /**
     * Joins the non-blank selected names with the full-width comma "，". For example, province A
     * and city B with no district give "A，B"; an empty selection gives an empty string.
     */
    private void updateAreaText()
    {
        StringBuilder builder = new StringBuilder();
        if (selectedProvince != null && !StringUtil.isBlank(selectedProvince.name))
            builder.append(selectedProvince.name);
        if (selectedCity != null && !StringUtil.isBlank(selectedCity.name)) {
            if (builder.length() > 0)
                builder.append("，");
            builder.append(selectedCity.name);
        }
        if (selectedArea != null && !StringUtil.isBlank(selectedArea.name)) {
            if (builder.length() > 0)
                builder.append("，");
            builder.append(selectedArea.name);
        }
        areaText.setText(builder.toString());
    }

    private void toggleAreaSelector()
    {
        // The arrow points up while the panel is open and down while it is closed.
        if (areaSelectorLayout.getVisibility() == View.VISIBLE) {
            ViewAnimations.slideOut(areaSelectorLayout, 1);
            areaArrow.setImageResource(R.drawable.icon_arrow_down);
        }
        else {
            ViewAnimations.slideIn(areaSelectorLayout, 0);
            areaArrow.setImageResource(R.drawable.icon_arrow_up);
        }
    }

    private void submit()
    {
        // Checks run in order (name, region, network), and only the first failing hint is shown.
        KeyboardUtil.hideKeyboardDelayed(nameInput);

        String name = nameInput.getText().toString();
        if (StringUtil.isBlank(name)) {
            ToastUtils.showResourceText(this, R.string.add_school_name_hint);
            return;
        }
        if (!isAreaValid()) {
            ToastUtils.showResourceText(this, R.string.add_school_area_hint);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtils.showResourceText(this, R.string.hint_network_no_connection);
            return;
        }

        // isAreaValid has already ensured selectedProvince is not null. For a province without
        // cities the city and district ids are sent as 0 and the names as "".
        SchoolAddRequest request = new SchoolAddRequest();
        request.schoolType = schoolType.getCode();
        request.schoolName = name;
        request.provinceId = selectedProvince.id;
        request.provinceName = selectedProvince.name;
        request.cityId = (selectedCity == null || selectedCity.id == null) ? 0 : selectedCity.id;
        request.cityName = (selectedCity == null || selectedCity.name == null) ? "" : selectedCity.name;
        request.areaId = (selectedArea == null || selectedArea.id == null) ? 0 : selectedArea.id;
        request.areaName = (selectedArea == null) ? "" : selectedArea.name;
        SchoolBusiness.runSchoolRequest(request, new Callback<SchoolDetailDataResponse>()
        {
            @Override
            public void onSuccess(final SchoolDetailDataResponse response)
            {
                // With a null response or school no dialog is shown and the activity stays open.
                if (response != null && response.school != null) {
                    String msg;
                    // A totalNums above 1 selects the hint that formats in the count; otherwise
                    // the single-school hint is used.
                    if(response.school.totalNums!=null&&response.school.totalNums>1){
                        msg=String.format(getResources().getString(R.string.add_school_successful_hint2), response.school.totalNums);
                    }else{
                        msg=getResources().getString(R.string.add_school_successful_hint1);
                    }
                    InformationDialog infoDialog = DialogFactory.createInformationDialog(msg);
                    infoDialog.setOnDismissListener(new BaseDialog.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(BaseDialog dialog)
                        {
                            // The result is set only when the dialog is dismissed, so the caller
                            // gets the school after the user has seen the message.
                            Intent intent = new Intent();
                            intent.putExtra("addedSchool", response.school);
                            SchoolAddActivity.this.setResult(RESULT_OK, intent);
                            SchoolAddActivity.this.finish();
                        }
                    });
                    infoDialog.show(getSupportFragmentManager(), "dlg");
                }
            }

            @Override
            public void onError(int code, String message)
            {
                // Shows the server message as a toast; the form stays filled so the user can
                // submit again.
                ToastUtils.showText(SchoolAddActivity.this, message);
            }
        });
    }

    /**
     * True only when the selection reaches a leaf. If the province has cities, a city is required;
     * if that city has districts, a district is required; otherwise the lower levels must be null.
     * For example, a province with cities but selectedCity null gives false.
     */
    private boolean isAreaValid()
    {
        return provinces != null
                && selectedProvince != null
                && (hasCities(selectedProvince) ? selectedCity != null && (hasAreas(selectedCity) ? selectedArea != null : selectedArea == null) : selectedCity == null);
    }


    private boolean hasAreas(City city)
    {
        return city != null && city.areaList != null && city.areaList.size() > 0;
    }

    private boolean hasCities(Province province)
    {
        return province != null && province.cityList != null && province.cityList.size() > 0;
    }

    /**
     * Created in initViews and refreshed with notifyDataSetChanged after each selection change.
     */
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private AreaAdapter areaAdapter;

    @Override
    public void onClick(View v)
    {
        // Only the area row and the submit button register this listener.
        switch (v.getId()) {
            case R.id.area_layout:
                toggleAreaSelector();
                break;

            case R.id.btn_submit:
                submit();
                break;
        }
    }


    /**
     * Row 0 is 全部 and rows 1..n map to provinces.get(position-1); the count stays at least 1, so
     * 全部 always shows, even before the data arrives.
     */
    private class ProvinceAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return provinces == null ? 1 : provinces.size()+1;
        }

        @Override
        public Object getItem(int position)
        {
            return getProvince(position);
        }

        public Province getProvince(int position)
        {
            // Position 0 or any position past the end gives null, which callers treat as 全部.
            return provinces == null || position <= 0 || position > provinces.size() ? null : provinces.get(position-1);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row returns id 0; the click listeners use position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Only TextViews are recycled; any other view is replaced.
            if (convertView == null || !(convertView instanceof TextView))
                convertView = new TextView(parent.getContext());
            TextView textView = (TextView)convertView;
            textView.setMaxLines(2);
            textView.setGravity(Gravity.CENTER);
            textView.setMinHeight(DensityUtil.dpToPx(parent.getContext(), 40));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            Province province = getProvince(position);
            textView.setText(province == null ? "全部" : province.name);
            // The 全部 row is highlighted when nothing is selected. Province rows also get the
            // highlight background, while city and district rows change only their text color,
            // since those lists already use that color as their whole background.
            boolean isSelected = (selectedProvince == null && province == null)
                    || (selectedProvince != null && selectedProvince.equals(province));
            textView.setBackgroundResource(isSelected ? R.color.option_item_press_bg_color : R.color.transparent);
            textView.setTextColor(isSelected ? 0xFFFF635B : 0xFF696969);
            return convertView;
        }
    }


    private class CityAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Shows no rows at all, not even 全部, until a province with cities is selected;
            // otherwise it shows the cities plus one.
            return (selectedProvince == null || selectedProvince.cityList == null || selectedProvince.cityList.size() == 0) ? 0 : selectedProvince.cityList.size()+1;
        }

        @Override
        public Object getItem(int position)
        {
            return getCity(position);
        }

        public City getCity(int position)
        {
            // Reads selectedProvince.cityList, so it depends on the province selection that
            // getCount also used.
            return selectedProvince.cityList == null || position <= 0 || position > selectedProvince.cityList.size() ? null : selectedProvince.cityList.get(position-1);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null || !(convertView instanceof TextView))
                convertView = new TextView(parent.getContext());
            TextView textView = (TextView)convertView;
            textView.setMaxLines(2);
            textView.setGravity(Gravity.CENTER);
            textView.setMinHeight(DensityUtil.dpToPx(parent.getContext(), 40));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            City city = getCity(position);
            textView.setText(city == null ? "全部" : city.name);
            boolean isSelected = (selectedCity == null && city == null)
                    || (selectedCity != null && selectedCity.equals(city));
            textView.setTextColor(isSelected ? 0xFFFF635B : 0xFF696969);
            return convertView;
        }
    }


    private class AreaAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Shows no rows until a city with districts is selected; otherwise it shows the
            // districts plus one for 全部.
            return (selectedCity == null || selectedCity.areaList == null || selectedCity.areaList.size() == 0) ? 0 : selectedCity.areaList.size()+1;
        }

        @Override
        public Object getItem(int position)
        {
            return getDistrict(position);
        }

        public District getDistrict(int position)
        {
            // Mirrors getCity one level down, with position 0 and out-of-range positions giving
            // null.
            return selectedCity.areaList == null || position <= 0 || position > selectedCity.areaList.size() ? null : selectedCity.areaList.get(position-1);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null || !(convertView instanceof TextView))
                convertView = new TextView(parent.getContext());
            TextView textView = (TextView)convertView;
            textView.setMaxLines(2);
            textView.setGravity(Gravity.CENTER);
            textView.setMinHeight(DensityUtil.dpToPx(parent.getContext(), 40));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            District district = getDistrict(position);
            textView.setText(district == null ? "全部" : district.name);
            // Same highlight rule as the other lists: 全部 is highlighted when no district is
            // selected.
            boolean isSelected = (selectedArea == null && district == null)
                    || (selectedArea != null && selectedArea.equals(district));
            textView.setTextColor(isSelected ? 0xFFFF635B : 0xFF696969);
            return convertView;
        }
    }
}
