/*
 * Popup with three linked wheels for province, city and district. It parses the R.string.city JSON
 * itself instead of using AddressManager, so provinces keep the resource order. onInflated wires
 * the title bar and the wheels, then a BackgroundTask parses the data and finds the starting
 * indices from the initial names. Its onResult installs the adapters and selects those indices.
 * After that, turning a wheel calls onChanged, which rebuilds the wheels below it and keeps
 * selectedProvince, selectedCity and selectedDistrict matching the wheel positions.
 */
package com.zaldetix.xy.base.widget.select;

import android.text.TextUtils;
import android.view.View;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.select.adapter.ArrayWheelAdapter;
import com.zaldetix.xy.base.widget.select.model.City;
import com.zaldetix.xy.base.widget.select.model.District;
import com.zaldetix.xy.base.widget.select.model.Province;
import com.zaldetix.xy.base.widget.wheel.OnWheelChangedListener;
import com.zaldetix.xy.base.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SelectCityPopwindow extends AnimatedPopup implements OnWheelChangedListener {
    /**
     * Filled by loadData. Its indices line up with provinceNames and with the province wheel
     * positions.
     */
    private ArrayList<Province> provinces = new ArrayList<Province>();
    private String initProvince = "";
    private String initCity = "";
    private String initDistrict = "";
    /**
     * Only visibility depends on these flags. Hidden wheels are still wired and still set the
     * selection.
     */
    private boolean showProvince = true;
    private boolean showCity = true;
    private boolean showDistrict = true;
    /**
     * Stays false until onResult has installed all three wheels, and the submit button reports
     * nothing before then.
     */
    private boolean dataLoaded = false;

    protected String[] provinceNames;
    protected Province selectedProvince;
    protected City selectedCity;
    protected District selectedDistrict;

    private View loadingView;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;

    private ISelectCityListener listener;

    /**
     * Shows all three wheels.
     */
    public SelectCityPopwindow(BaseActivity baseActivity, ISelectCityListener listener,
            String province, String city, String district) {
        this(baseActivity, listener, province, city, district, true, true, true);
    }

    public SelectCityPopwindow(BaseActivity baseActivity, ISelectCityListener listener,
            String province, String city, String district, boolean showProvince, boolean showCity, boolean showDistrict) {
        super(baseActivity);
        this.listener = listener;
        this.initProvince = province;
        this.initCity = city;
        this.initDistrict = district;
        this.showCity = showCity;
        this.showDistrict = showDistrict;
        this.showProvince = showProvince;
    }

    /**
     * 更新区变化的情况
     */
    private void updateDistricts() {
        // Reads the city at the city wheel's current index. With no cities, both city and district
        // become null and the district wheel gets an empty adapter. Otherwise the district wheel
        // resets to index 0, and the selected district is set to the first district to match.
        List<City> cities = selectedProvince.cityList;
        selectedCity = cities == null || cities.isEmpty() ? null : cities.get(cityWheel.getCurrentItem());
        districtWheel.setViewAdapter(new ArrayWheelAdapter<>(getActivity(),
                selectedCity == null ? new Object[0] : selectedCity.getDistrictNameList().toArray()));
        districtWheel.setCurrentItem(0);
        selectedDistrict = selectedCity == null || selectedCity.getDistrictList().isEmpty()
                ? null : selectedCity.getDistrictList().get(0);
    }

    /**
     * 更新市变化的情况
     */
    private void updateCities() {
        // Must run after the province wheel has an adapter. It resets the city wheel to 0 before
        // updateDistricts reads that wheel's index.
        selectedProvince = provinces.get(provinceWheel.getCurrentItem());
        cityWheel.setViewAdapter(new ArrayWheelAdapter<>(getActivity(),
                selectedProvince.cityNameList.toArray()));
        cityWheel.setCurrentItem(0);
        updateDistricts();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue){
        // A province change rebuilds both lower wheels, and a city change rebuilds only the
        // districts. A district change just picks the district at the new wheel index from the
        // current city.
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {
            selectedDistrict = selectedCity.getDistrictList().get(newValue);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popupwindow_selectcity;
    }

    @Override
    protected boolean onInflated() {
        BaseTitleBar titleBar = contentView.findViewById(R.id.select_city_titleBar);
        titleBar.setTitle("");
        titleBar.setBackButtonText("取消");
        titleBar.showButtons();
        titleBar.setSubmitButtonText("确定");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before loading finishes, submit only dismisses. Afterwards onCitySelected runs
                // on every submit and may receive a null city or district.
                if (listener != null && dataLoaded) {
                    listener.onCitySelected(selectedProvince, selectedCity, selectedDistrict);
                    if (selectedProvince != null && selectedCity != null && selectedDistrict != null) {
                        // Reports the three names joined by spaces, for example "山东省 济南市 历下区",
                        // with the district's coordinates. It is reported only when a province,
                        // city and district are all selected.
                        listener.onLocationSelected(
                                String.format("%s %s %s", selectedProvince.name, selectedCity.name, selectedDistrict.name),
                                selectedDistrict.lat, selectedDistrict.lng
                        );
                    }
                }
                dismiss();
            }
        });
        titleBar.setBackOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        loadingView = contentView.findViewById(R.id.select_city_loading);
        provinceWheel = contentView.findViewById(R.id.id_province);
        // GONE hides a wheel without removing it, so its current item still feeds the selection.
        provinceWheel.setVisibility(showProvince ? View.VISIBLE: View.GONE);
        cityWheel = contentView.findViewById(R.id.id_city);
        cityWheel.setVisibility(showCity ? View.VISIBLE: View.GONE);
        districtWheel = contentView.findViewById(R.id.id_district);
        districtWheel.setVisibility(showDistrict ? View.VISIBLE: View.GONE);

        // Listeners are attached before any adapter exists. The selection fields are then driven
        // by the wheels from the first change on.
        provinceWheel.addChangedListener(this);
        cityWheel.addChangedListener(this);
        districtWheel.addChangedListener(this);

        // The three indices are fields of the task, written in doInBackground and read in
        // onResult. Each stays 0 when its name is not found, which selects the first entry.
        new BackgroundTask<Integer>(getActivity().apiClient.getHandler()) {
            int provinceIndex = 0;
            int cityIndex = 0;
            int districtIndex = 0;

            @Override
            protected void onResult(Integer result) {
                loadingView.setVisibility(View.GONE);
                // Order matters. updateCities resets the city wheel to 0, so cityIndex is applied
                // after it, and updateDistricts resets districts, so districtIndex comes last.
                // Example: with indices 5, 2, 1, the province wheel goes to 5, its cities load,
                // the city wheel goes to 2, its districts load, and the district wheel goes to 1.
                provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), provinceNames));
                provinceWheel.setVisibleItems(5);
                cityWheel.setVisibleItems(5);
                districtWheel.setVisibleItems(5);
                provinceWheel.setCurrentItem(provinceIndex);
                updateCities();
                cityWheel.setCurrentItem(cityIndex);
                updateDistricts();
                districtWheel.setCurrentItem(districtIndex);
                dataLoaded = true;
            }

            @Override
            protected Integer doInBackground() {
                return loadData();
            }

            protected Integer loadData() {
                try {
                    // Also cleared at the start of the load, so submit stays inert while parsing.
                    dataLoaded = false;
                    JSONTokener jsonTokener = new JSONTokener(PDApplication
                            .getInstance().getResources().getString(R.string.city));
                    JSONArray jsonArr = (JSONArray) jsonTokener.nextValue();
                    int length = jsonArr.length();
                    provinceNames = new String[length];
                    for (int i = 0; i < length; i++) {
                        JSONObject province = jsonArr.optJSONObject(i);
                        Province provinceData = new Province(province);
                        // The search stays open only while provinceIndex is 0, so the first match
                        // at a later index is kept. Example: if initProvince is at index 3,
                        // provinceIndex becomes 3 and no later province is compared.
                        if (provinceIndex == 0 && provinceData.name.equals(initProvince)) {
                            provinceIndex = i;
                        }
                        provinceNames[i] = provinceData.name;
                        provinces.add(provinceData);
                    }
                    // Sets the initial selection so that a submit right after loading reports the
                    // starting address.
                    selectedProvince = provinces.get(provinceIndex);
                    List<City> cities = provinces.get(provinceIndex).cityList;
                    if(cities != null && !cities.isEmpty()){
                        if (!TextUtils.isEmpty(initCity)) {
                            // The cityIndex == 0 condition ends the loop at the first match beyond
                            // index 0. When nothing matches, the first city is used.
                            for (int i = 0; i < cities.size() && cityIndex == 0; i++) {
                                if (cities.get(i).name.equals(initCity)) {
                                    cityIndex = i;
                                }
                            }
                        }
                        selectedCity = cities.get(cityIndex);
                        List<District> districts = cities.get(cityIndex).getDistrictList();
                        if (!TextUtils.isEmpty(initDistrict)) {
                            for (int i = 0; i < districts.size() && districtIndex == 0; i++) {
                                if (districts.get(i).name.equals(initDistrict)) {
                                    districtIndex = i;
                                }
                            }
                        }
                        selectedDistrict = districts.get(districtIndex);
                    }
                } catch (JSONException e) {
                }
                // The returned value is constant, and onResult does not read it.
                return 0;
            }
        }.execute();
        return false;
    }

    @Override
    public void onRelease() {

    }

    @Override
    protected boolean isDismissOnTouch() {
        return false;
    }

    /**
     * Callback for the submit button. onCitySelected fires on each submit after loading.
     * onLocationSelected fires only when a province, a city and a district are all set.
     */
    public interface ISelectCityListener {
        void onCitySelected(Province province, City city, District district);

        void onLocationSelected(String address, double latitude, double longitude);
    }

}
