/*
 * Shows one shop on a Baidu map with an info card and the user's live position. initData reads the
 * ShopModel from the BUNDLE_SHOPMODEL extra, and initView builds the map and starts a location
 * client that asks for a bd09ll fix every second. onCreate then calls showShop, which uses the
 * title bar and map that initView set. Each fix updates the map's own-location marker and the
 * shared LocationInfo, which a click on the info window uses as the origin of a driving route in
 * the Baidu Map app.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.baidumap.LocationInfo;
import com.zaldetix.xy.base.baidumap.PDLocationListener;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.shop.model.ShopModel;
import com.zaldetix.xy.shop.widget.MapCardView;
import com.zaldetix.xy.utils.ClickUtils;

import java.lang.ref.WeakReference;

public class ShopLbsDetailActivity extends BaseActivity {
    private MapView mapView;
    private LatLng center;// 地图中心点
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private BaseTitleBar titleBar;
	/**
	 * Read once from the intent extras. When it is null, showShop draws no card and leaves the
	 * title and map center unchanged.
	 */
	private ShopModel shop;

	@Override
	protected boolean isSwipeBackEnabled() {
		return false;
	}

	@Override
	protected void initData() {
		super.initData();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shop = (ShopModel) bundle.getParcelable("BUNDLE_SHOPMODEL");
		}
	}

	private void showShop(ShopModel shop) {
		if (shop != null) {
			titleBar.setTitle(this.shop.name);
			titleBar.bindActivity(this);
			// The card anchors at the shop's stored coordinates, and the same point later becomes
			// the map center.
			LatLng ll = new LatLng(shop.lat, shop.lon);
			
			OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
				public void onInfoWindowClick() {
					boolean fast = ClickUtils.isFastClick();
					if(!fast){
						try {
							// Builds a Baidu Map intent URI for a driving route from the last fix
							// in LocationInfo, labelled with the "my location" text, to the shop.
							// If parsing or launching throws, for example because no app handles
							// it, a toast asks the user to install Baidu Map.
							Intent intent = Intent
									.getIntent(String.format(
											"intent://map/direction?origin=latlng:%s,%s|name:%s&"
													+ "destination=latlng:%s,%s|name:%s&"
													+ "mode=driving&src=yourCompanyName|yourAppName"
													+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
											LocationInfo.getInstance().latitude,
											LocationInfo.getInstance().longitude,
											"我的位置", ShopLbsDetailActivity.this.shop.lat,
											ShopLbsDetailActivity.this.shop.lon,
											ShopLbsDetailActivity.this.shop.name));
							startActivity(intent); // 启动调用
						} catch (Throwable e) {
							ToastHelper.getInstance().setText("请下载百度地图App，进行导航！").show();
						}
					}
				}
			};

			MapCardView mapCardView = new MapCardView(this);
			mapCardView.setInfo(shop);
			// fromView renders the card into a static bitmap, so a click reaches only this
			// listener and never the views inside the card.
			infoWindow = new InfoWindow(
					BitmapDescriptorFactory.fromView(mapCardView.getInnerView()), ll, -47, listener);
			baiduMap.showInfoWindow(infoWindow);
			
			center = new LatLng(ll.latitude, ll.longitude);
			// The zoom is set instantly to level 14, and then the center is animated to the shop.
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(14.0f);
			baiduMap.setMapStatus(mapStatusUpdate);
			MapStatusUpdate mapStatusUpdate2 = MapStatusUpdateFactory
					.newLatLng(center);
			baiduMap.animateMapStatus(mapStatusUpdate2);
		}
	}

    private InfoWindow infoWindow;
    /**
     * The activity is reached through the WeakReference given to onLocation. Each fix writes the
     * accuracy radius and position to the map's own-location layer, and the position to
     * LocationInfo, for the navigation intent.
     */
    PDLocationListener<ShopLbsDetailActivity> locationListener = new PDLocationListener<ShopLbsDetailActivity>(this) {
        @Override
        public void onLocation(WeakReference<ShopLbsDetailActivity> object, BDLocation location) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            LocationInfo.getInstance().latitude = locData.latitude;
            LocationInfo.getInstance().longitude = locData.longitude;
            object.get().baiduMap.setMyLocationData(locData);
        }
    };
    
    /**
     * Stops the client before unregistering the listener, then nulls it, so later calls do
     * nothing.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
            locationClient = null;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_lbs_detail);

        titleBar = findViewById(R.id.title_bar);
        titleBar.showBackButton();
        titleBar.setTitle("选择位置");

        mapView = findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        
        // Built with the application instance, not this activity, as its context.
        locationClient = new LocationClient(PDApplication.getInstance());
        locationClient.registerLocationListener(locationListener); // 注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll matches the map's coordinate system, and a 1000 ms span requests a fix every
        // second until stopLocation runs.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();

        hideZoomControls();
    }

    /**
     * Searches the map's children twice for a ZoomControls view and hides each match. It then
     * enables the compass and removes the child at index 1.
     */
    public void hideZoomControls() {
        View zoom = null;
        int childCount = mapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        zoom = null;
        childCount = mapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        baiduMap.getUiSettings().setCompassEnabled(true);
        mapView.removeViewAt(1);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and reads shop, titleBar and baiduMap, which initData and
        // initView set.
        showShop(shop);
    }

    @Override
    public void onPause() {
        // The map view follows the activity lifecycle: it is paused and resumed before the
        // matching super call.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            // Errors from the map's teardown are swallowed, so stopLocation and super.onDestroy
            // still run.
            try {
                mapView.onDestroy();
            } catch (Throwable e) {
            }
        }
        stopLocation();
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Redraws the card and center for the shop already stored. The new intent's extras are not
    	// read here.
    	showShop(shop);
    }
}
