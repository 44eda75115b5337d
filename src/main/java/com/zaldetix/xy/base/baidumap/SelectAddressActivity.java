/*
 * Lets the user pick a province, city and district on three linked wheels over a non-interactive
 * map, then saves that choice to the server. initData reads an optional starting LatLng. initView
 * builds the title bar, map and wheels, then runs a task that loads the address tree and finds the
 * user's saved place. onChanged keeps the wheels, the selected fields and the map centre in step.
 * The submit button sends the district's names and coordinates.
 */
package com.zaldetix.xy.base.baidumap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.select.AddressManager;
import com.zaldetix.xy.base.widget.select.adapter.ArrayWheelAdapter;
import com.zaldetix.xy.base.widget.select.model.City;
import com.zaldetix.xy.base.widget.select.model.District;
import com.zaldetix.xy.base.widget.select.model.Province;
import com.zaldetix.xy.base.widget.wheel.OnWheelChangedListener;
import com.zaldetix.xy.base.widget.wheel.WheelView;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.UpdateLocationRequest;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    private View loadingView;

    private MapView mapView;
    private BaiduMap baiduMap;

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;

    /**
     * Address tree from AddressManager, replaced as a whole by the loading task; each province
     * holds its cities and each city its districts.
     */
    private ArrayList<Province> provinces = new ArrayList<>();

    /**
     * Map centre: first the LatLng from the extras, then the coordinates of each newly selected
     * district.
     */
    public LatLng location;

    /**
     * Current selection, kept in step with the wheels by updateCities, updateDistricts and
     * onChanged, and read by submitAddress.
     */
    protected Province selectedProvince;
    protected City selectedCity;
    protected District selectedDistrict;

    /**
     * Labels for the province wheel, index for index with provinces.
     */
    protected String[] provinceNames;

    /**
     * Sends nothing while no province is selected. The coordinates are the district's own, turned
     * into strings by concatenation with an empty string.
     */
    private void submitAddress() {
        if (selectedProvince != null) {
            UpdateLocationRequest request = new UpdateLocationRequest();
            request.addParam("province", selectedProvince.name);
            request.addParam("city", selectedCity.name);
            request.addParam("district", selectedDistrict.name);
            request.addParam("latitude", selectedDistrict.lat + "");
            request.addParam("longitude", selectedDistrict.lng + "");

            apiClient.send(request, new ApiCallback() {
                @Override
                public void onSuccess(String data, boolean fromCache) {
                    super.onSuccess(data, fromCache);
                    // On errNo 0 it posts a SimpleEvent to EventBus subscribers and closes; any
                    // other value leaves the screen open.
                    if (errNo == 0) {
                        EventBus.getDefault().post(new SimpleEvent());
                        finish();
                    }
                }

                @Override
                public void parseData(JSONObject json, boolean fromCache) throws
                        JSONException {
                    super.parseData(json, fromCache);
                    // The whole response JSON is stored as the user info when errNo is 0, so the
                    // saved province, city and district come back on the next visit.
                    if (errNo == 0) {
                        UserManager.getInstance().writeUserInfo(json.toString());
                    }
                }
            });
        }
    }

    /**
     * Reloads the district wheel for the city under the city wheel and resets it to the first
     * district, so selectedDistrict belongs to selectedCity.
     */
    private void updateDistricts() {
        selectedCity = selectedProvince.cityList.get(cityWheel.getCurrentItem());
        districtWheel.setViewAdapter(new ArrayWheelAdapter<>(this, selectedCity.getDistrictNameList().toArray()));
        districtWheel.setCurrentItem(0);
        selectedDistrict = selectedCity.getDistrictList().get(0);
    }

    /**
     * Cascades a province change. Example: turning the province wheel to index 2 selects
     * provinces.get(2), resets the city wheel to that province's city 0, and updateDistricts then
     * picks that city's district 0.
     */
    private void updateCities() {
        selectedProvince = provinces.get(provinceWheel.getCurrentItem());
        cityWheel.setViewAdapter(new ArrayWheelAdapter<>(this, selectedProvince.cityNameList.toArray()));
        cityWheel.setCurrentItem(0);
        updateDistricts();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays null with no extras or no such key, and moveToLocation then leaves the map as
            // it is.
            location = extras.getParcelable("BUNDLE_LATLNG");
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_address_select);

        titleBar = findViewById(R.id.title_bar);
        titleBar.showBackButton();
        titleBar.showSubmitButton();
        titleBar.bindActivity(this);
        titleBar.setTitle("您在哪");
        titleBar.setSubmitButtonText("确定");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAddress();
            }
        });

        mapView = findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setBuildingsEnabled(false);
        UiSettings mUiSettings;
        mUiSettings = baiduMap.getUiSettings();
        // With all gestures off, the map can only be moved through the wheels.
        mUiSettings.setAllGesturesEnabled(false);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        MapViewUtils.hideZoomControls(mapView, baiduMap, true);

        // Centres on the passed-in place before the address data arrive.
        moveToLocation(location);

        loadingView = findViewById(R.id.select_city_loading);
        provinceWheel = findViewById(R.id.id_province);
        cityWheel = findViewById(R.id.id_city);
        districtWheel = findViewById(R.id.id_district);
        provinceWheel.addChangedListener(this);
        cityWheel.addChangedListener(this);
        districtWheel.addChangedListener(this);

        // doInBackground loads the address tree and resolves the saved indices; onResult then
        // fills the wheels. The returned 0 carries no data.
        new BackgroundTask<Integer>(apiClient.getHandler()) {

            // The saved names are read when the task is built. Each index stays 0, the first
            // entry, when its name is empty or not found.
            UserModel userModel = UserManager.getInstance().getUserModel();
            int savedProvinceIndex = 0;
            int savedCityIndex = 0;
            int savedDistrictIndex = 0;

            private String savedProvince = userModel.province;
            private String savedCity = userModel.city;
            private String savedDistrict = userModel.district;


            @Override
            protected void onResult(Integer result) {
                loadingView.setVisibility(View.GONE);
                provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(SelectAddressActivity.this, provinceNames));
                provinceWheel.setVisibleItems(5);
                cityWheel.setVisibleItems(5);
                districtWheel.setVisibleItems(5);
                // Order matters: updateCities resets the city and district wheels, and
                // updateDistricts resets the district wheel. Each saved index is therefore applied
                // after the call that would overwrite it. Example: saved indices 3, 1, 4 give
                // province 3, its city 1, then district 4.
                provinceWheel.setCurrentItem(savedProvinceIndex);
                updateCities();
                cityWheel.setCurrentItem(savedCityIndex);
                updateDistricts();
                districtWheel.setCurrentItem(savedDistrictIndex);
            }

            @Override
            protected Integer doInBackground() {
                // Replaces the activity's list; provinceNames is rebuilt to match it.
                provinces = AddressManager.getInstance().getCities();
                provinceNames = new String[provinces.size()];
                for (int i = 0, n = provinces.size(); i < n; i++) {
                    Province province = provinces.get(i);
                    // 0 doubles as "not found", so once a match past index 0 is found, later names
                    // are no longer compared. Example: a saved name at index 3 sets the index to
                    // 3, and later provinces are only labelled.
                    if (savedProvinceIndex == 0 && province.name.equals(savedProvince)) {
                        savedProvinceIndex = i;
                    }
                    provinceNames[i] = province.name;
                }

                selectedProvince = provinces.get(savedProvinceIndex);
                List<City> citiesInSelectedProvince = provinces.get(savedProvinceIndex).cityList;

                // Cities and districts are resolved only when the province has cities; otherwise
                // selectedCity and selectedDistrict keep their earlier values.
                if (null != citiesInSelectedProvince && !citiesInSelectedProvince.isEmpty()) {
                    if (!TextUtils.isEmpty(savedCity)) {
                        // Stops at the first match past index 0; an empty saved city skips the
                        // search and keeps city 0.
                        for (int j = 0, m = citiesInSelectedProvince.size(); j < m && savedCityIndex == 0; j++) {
                            City city = citiesInSelectedProvince.get(j);
                            if (city.name.equals(savedCity)) {
                                savedCityIndex = j;
                            }
                        }
                    }
                    selectedCity = citiesInSelectedProvince.get(savedCityIndex);

                    List<District> districtsInSelectedCity = citiesInSelectedProvince.get(savedCityIndex).getDistrictList();
                    if (!TextUtils.isEmpty(savedDistrict)) {
                        for (int k = 0, l = districtsInSelectedCity.size(); k < l && savedDistrictIndex == 0; k++) {
                            District district = districtsInSelectedCity.get(k);
                            if (district.name.equals(savedDistrict)) {
                                savedDistrictIndex = k;
                            }
                        }
                    }
                    selectedDistrict = districtsInSelectedCity.get(savedDistrictIndex);
                }

                return 0;
            }
        }.execute();
    }


    /**
     * Null is ignored. The zoom is set to level 14 at once, then the centre is animated to the
     * point.
     */
    public void moveToLocation(LatLng latlng) {
        if (latlng != null) {
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo((float) 14);
            baiduMap.setMapStatus(msu);
            MapStatusUpdate msuAni = MapStatusUpdateFactory.newLatLng(latlng);
            baiduMap.animateMapStatus(msuAni);
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {
            selectedDistrict = selectedCity.getDistrictList().get(newValue);
        }
        location = new LatLng(selectedDistrict.lat, selectedDistrict.lng);
        moveToLocation(location);

    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
        }
    }

    @Override
    protected void onDestroy() {
        // mapView is null if initView never ran. Any error from destroying the map is swallowed so
        // that super.onDestroy still runs.
        if (mapView != null) {
            try {
                mapView.onDestroy();
            } catch (Throwable e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The Baidu MapView must be told of pause and resume, and it is told before the base class
        // handles the event.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }
}
