/*
 * Lets the user pick a point by panning a map, shows the address under the map center, and returns
 * the result to the caller. initView starts a location client whose fixes update the my-location
 * marker and, while no point is selected, center the map. Each finished map move stores the center
 * in selectedLatLng and starts a reverse geocode, whose answer reaches showAddress through a
 * weakly held listener. The search button opens LbsSearchActivity, and a place tapped there comes
 * back as result 5 and moves the map. Confirming or cancelling finishes with result 7, carrying
 * the point, the address text and a flag telling whether the user cancelled.
 */
package com.zaldetix.xy.base.baidumap;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.utils.ClickUtils;

import java.lang.ref.WeakReference;

public class LbsSelectActivity extends BaseActivity implements View.OnClickListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    private TextView addressText;
    private View cancelButton;
    private BaseTitleBar titleBar;
    private View locationButton;
    private View searchButton;

    private GeoCoder geoCoder;
    private ReverseGeoCodeOption reverseGeoOption;
    private MyOnGetGeoCoderResultListener geoCoderListener;

    private LocationClient locationClient;
    /**
     * Map center last chosen. It may arrive through BUNDLE_LATLNG, is filled by the first location
     * fix while still null, and is overwritten after every finished map move.
     */
    public LatLng selectedLatLng;
    /**
     * Set from BUNDLE_LBS_SHOW_CANCEL and read on every reverseGeocode to show or hide the cancel
     * button.
     */
    private boolean showCancel = true;
    /**
     * Passed to LbsSearchActivity. It starts as Beijing and is replaced by the first geocoded
     * place's city when that city is non-empty.
     */
    private String city = "北京";
    /**
     * Null until the first geocode answer. Whatever it holds is returned as BUNDLE_DISTRICT,
     * including the fallback text.
     */
    private String address;

    private static class MyOnGetGeoCoderResultListener implements
            OnGetGeoCoderResultListener {

        WeakReference<LbsSelectActivity> activityRef;

        public MyOnGetGeoCoderResultListener(LbsSelectActivity activity) {
            this.activityRef = new WeakReference<LbsSelectActivity>(activity);
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            try {
                activityRef.get().showAddress(result);
            } catch (Throwable tr) {
                // the activity may already be gone
            }
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // unused
        }
    }

    /**
     * On a non-empty address, stores it and takes the city from the first nearby place if that
     * place names one; otherwise city is kept. On a null result or an empty address, the fallback
     * message becomes address, so the caller later receives it as the district.
     */
    private void showAddress(ReverseGeoCodeResult result) {
        if (result != null && !TextUtils.isEmpty(result.getAddress())) {
            address = result.getAddress();

            if (result.getPoiList() != null && result.getPoiList().size() > 0 && !TextUtils.isEmpty(((PoiInfo) result.getPoiList().get(0)).city)) {
                city = ((PoiInfo) result.getPoiList().get(0)).city;
            }
        } else {
            address = "暂时无法显示位置";
        }
        addressText.setText(address);
    }

    @Override
    protected void initView() {
        this.setContentView(R.layout.activity_lbs_select);
        geoCoder = GeoCoder.newInstance();
        reverseGeoOption = new ReverseGeoCodeOption();
        geoCoderListener = new MyOnGetGeoCoderResultListener(this);

        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setSubmitOnClick(this);
        titleBar.showButtons();
        titleBar.setSubmitButtonText("确定");
        titleBar.setTitle("滑动地图改变位置");

        mapView = findViewById(R.id.bmapView);
        locationButton = findViewById(R.id.bmapView_loc);
        locationButton.setOnClickListener(this);
        searchButton = findViewById(R.id.title_bar_search);
        searchButton.setOnClickListener(this);

        baiduMap = mapView.getMap();

        // Enables the my-location layer that setMyLocationData in the location listener draws
        // into.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setBuildingsEnabled(false);
        // Built on the application context. onDestroy stops it and unregisters the listener.
        locationClient = new LocationClient(PDApplication.getInstance());
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Asks for a fix every 1000 ms, in bd09ll coordinates, with GPS allowed.
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {
            }

            // Only a finished move counts: the center is stored and looked up, so a drag causes
            // one geocode rather than one per frame.
            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {
                selectedLatLng = arg0.target;
                reverseGeocode(arg0.target);
            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {
            }
        });

        addressText = findViewById(R.id.address_text);
        addressText.setOnClickListener(this);
        cancelButton = findViewById(R.id.address_text_no);
        cancelButton.setOnClickListener(this);

        MapViewUtils.hideZoomControls(mapView, baiduMap, false);

        // If selectedLatLng is still null here, both calls do nothing, and the first location fix
        // centers the map instead.
        moveToLocation(selectedLatLng);
        reverseGeocode(selectedLatLng);
    }

    /**
     * Runs on every fix, about once a second. It always refreshes the my-location marker, using
     * the fix's radius as accuracy and a fixed direction of 100. It only moves the map while
     * selectedLatLng is null, so later fixes never pull the map away from a point already chosen.
     * A null activityRef.get() throws inside PDLocationListener's try and is dropped there.
     */
    PDLocationListener<LbsSelectActivity> locationListener = new PDLocationListener<LbsSelectActivity>(this) {
        @Override
        public void onLocation(WeakReference<LbsSelectActivity> activityRef, BDLocation location) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            activityRef.get().baiduMap.setMyLocationData(locData);

            if (activityRef.get().selectedLatLng == null) {
                activityRef.get().selectedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                activityRef.get().moveToLocation(activityRef.get().selectedLatLng);
            }
        }
    };

    /**
     * Zoom is set to 14 at once, then the center animates to latLng. When the animation ends, the
     * status listener stores and geocodes the new center. A null latLng does nothing.
     */
    public void moveToLocation(LatLng latLng) {
        if (latLng != null) {
            // 设置缩放级别
            MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(14);
            baiduMap.setMapStatus(update);

            // 移动到指定点
            MapStatusUpdate msUpdate = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.animateMapStatus(msUpdate);
        }
    }


    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            selectedLatLng = (LatLng) b.getParcelable("BUNDLE_LATLNG");
            showCancel = b.getBoolean("BUNDLE_LBS_SHOW_CANCEL", true);
        }
    }

    public void reverseGeocode(LatLng latlng) {
        if (latlng != null) {
            // The cancel button's visibility is re-applied on each lookup. The address text shows
            // a loading message until showAddress replaces it.
            cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
            addressText.setText("获取信息中");
            // Copies the point into the shared option object, which is reused for every lookup.
            reverseGeoOption.location(new LatLng(latlng.latitude, latlng.longitude));
            geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
            geoCoder.reverseGeoCode(reverseGeoOption);
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isFastClick()) {
            // Tapping the address or the title bar's submit button confirms. The launching intent
            // is reused as the result, so its own extras go back too. Latitude and longitude are
            // added only when a point exists, and BUNDLE_LBS_NO false marks a confirm.
            if (v == addressText || (titleBar != null && titleBar.getSubmitButton() == v)) {
                Intent i = this.getIntent();

                if (selectedLatLng != null) {
                    i.putExtra("BUNDLE_LAT", selectedLatLng.latitude);
                    i.putExtra("BUNDLE_LNG", selectedLatLng.longitude);
                }
                i.putExtra("BUNDLE_DISTRICT", address);
                i.putExtra("BUNDLE_LBS_NO", false);

                setResult(7, i);
                finish();
            } else if (v == cancelButton) {
                Intent i = this.getIntent();
                i.putExtra("BUNDLE_DISTRICT", address);
                i.putExtra("BUNDLE_LBS_NO", true);
                setResult(7, i);
                finish();
            } else if (v == locationButton) {
                // Uses the last fix stored by PDLocationListener rather than the selected point.
                // Until any fix has arrived, a wait message is shown instead.
                if (LocationInfo.getInstance().latLng == null) {
                    ToastHelper.getInstance().setText("定位中，请稍后！").show();
                } else {
                    moveToLocation(LocationInfo.getInstance().latLng);
                }
            } else if (v == searchButton) {
                Intent intent = new Intent();
                intent.putExtra("BUNDLE_CITY", city);
                intent.setClass(this, LbsSearchActivity.class);
                // Request code 5. The card view answers with result code 5, which onActivityResult
                // checks.
                startActivityForResult(intent, 5);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 5 is the place tapped in LbsSearchActivity; the move's finish looks it up, as
        // after a drag.
        if (resultCode == 5 && data != null) {
            moveToLocation((LatLng) data.getParcelableExtra("BUNDLE_LATLNG"));
        }
    }

    @Override
    protected void onDestroy() {

        // Releases the geocoder, map and location client before the base teardown. Errors from
        // mapView.onDestroy are swallowed, so the location client is still stopped.
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (mapView != null) {
            try {
                mapView.onDestroy();
            } catch (Throwable tr) {
                // ignore
            }
        }
        if (locationClient != null && locationListener != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The map view's lifecycle call is forwarded before the base class runs.
        mapView.onPause();

        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();

        super.onResume();
    }
}
