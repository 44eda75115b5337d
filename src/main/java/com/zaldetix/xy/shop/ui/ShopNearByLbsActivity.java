/*
 * Finds shops near the device and shows them as a list and on a map with a pager of cards.
 * initView wires the views and starts location updates; the first fix centres the map, loads shops
 * around it and stops locating. loadNearbyShops sends the request chosen by the type read in
 * initData, fills the list adapter and adds markers to overlays. overlays is also handed to the
 * pager adapter, and the code treats page i and entry i as the same shop. Marker taps and page
 * swipes both end in selectShop, and the map stays hidden until the list card is tapped.
 */
package com.zaldetix.xy.shop.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.baidumap.LocationInfo;
import com.zaldetix.xy.base.baidumap.MapViewUtils;
import com.zaldetix.xy.base.baidumap.PDLocationListener;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.shop.model.ShopMarker;
import com.zaldetix.xy.shop.model.ShopModel;
import com.zaldetix.xy.shop.request.Nearby4GoodsRequest;
import com.zaldetix.xy.shop.request.NearbyRequest;
import com.zaldetix.xy.shop.widget.MapCardView;
import com.zaldetix.xy.utils.ClickUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：附近农资
 */
public class ShopNearByLbsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These choose which request loadNearbyShops sends; the goods variant also carries gid and
     * gtype.
     */
    private final static String TYPE_NEARBY = "TYPE_NEARBY";
    private final static String TYPE_NEARBY4GOODS = "TYPE_NEARBY4GOODS";

    /**
     * Also handed to ShopPagerAdapter, and its index is used as the pager's page index. Entries
     * are appended in marker creation order and cleared in onDestroy.
     */
    private final ArrayList<ShopMarker> overlays = new ArrayList<>();
    private View listCardView;
    private View locationButton;
    private BaiduMap baiduMap;
    private MapView mapView;
    private MapCardView mapCard;
    private PDViewPager viewPager;
    private ShopPagerAdapter pagerAdapter;
    private PullRefreshLayout refreshLayout;
    private ShopListAdapter shopAdapter;
    private View mapRootView;

    private String nearbyType = TYPE_NEARBY;
    private int nearbyGid;
    private int nearbyGtype;

    private LocationClient locationClient;
    private ShopMarker selectedItem;
    /**
     * Starts at the loaded shop count and grows by one on every selection, so each highlight
     * passes setHighlighted a larger number than the one before. For example, with 3 shops the
     * first pick gets 3 and the next gets 4.
     */
    private int itemCount;

    /**
     * A linear scan that skips null entries and returns -1 when nothing matches; callers check for
     * -1 before indexing.
     */
    private int indexOfMarker(Marker marker) {
        for (int i = 0; i < overlays.size(); ++i) {
            ShopMarker model = overlays.get(i);
            if (model == null) {
                continue;
            }
            if (model.matches(marker)) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfModel(ShopModel m) {
        for (int i = 0; i < overlays.size(); ++i) {
            ShopMarker model = overlays.get(i);
            if (model == null) {
                continue;
            }
            if (model.matches(m)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The single mapCard view is rebound to this shop and turned into a bitmap at once, so one
     * view serves every marker. With total - index, shops 0, 1 and 2 of 3 get zIndex 3, 2 and 1.
     * Any failure drops the shop with no marker and no overlays entry, so overlays can be shorter
     * than the list.
     */
    private void addMarker(final ShopModel item, int total, int index) {
        try {
            LatLng point = new LatLng(item.lat, item.lon);
            mapCard.setInfo(item);
            BitmapDescriptor bitmapView = BitmapDescriptorFactory.fromView(mapCard.getInnerView());
            MarkerOptions smallOption = new MarkerOptions()
                    .position(point)
                    .icon(bitmapView)
                    .zIndex(total - index);
            Marker m = (Marker) baiduMap.addOverlay(smallOption);
            overlays.add(new ShopMarker(item, m));
            // The pager adapter was given overlays, so it is notified after each new entry.
            pagerAdapter.notifyDataSetChanged();
        } catch (Throwable e) {
        }
    }

    /**
     * Stores the coordinates in LocationInfo before sending, so distances formatted later, as in
     * ShopCardFragment, use this point. Values are sent as Double text, e.g. detal 5d becomes
     * "5.0".
     */
    private void loadNearbyShops(final Double detal, final Double lat, final Double lon) {
        LocationInfo.getInstance().latitude = lat;
        LocationInfo.getInstance().longitude = lon;
        BaseRequest request;
        if (TYPE_NEARBY4GOODS.equals(this.nearbyType)) {
            Nearby4GoodsRequest nRequest = new Nearby4GoodsRequest();
            nRequest.addParam("gid", "" + this.nearbyGid);
            nRequest.addParam("gtype", "" + this.nearbyGtype);
            request = nRequest;
        } else {
            request = new NearbyRequest();
        }
        request.addParam("detal", "" + detal);
        request.addParam("lat", "" + lat);
        request.addParam("lon", "" + lon);
        apiClient.send(request, new ApiCallback() {
            // Filled by parseData and read by onSuccess, so the success path depends on parsing
            // having run first for the same response.
            ArrayList<ShopModel> shops;
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result, boolean cache) {
                super.onSuccess(result, cache);

                if (shops.size() == 0) {
                    ToastHelper.getInstance().setText("很抱歉，附近没有农资店~").show();
                }
                shopAdapter.loadData(true, 0x7fffffff, refreshLayout, shops, cache);
                for (int i = 0; i < shops.size(); i++) {
                    addMarker(shops.get(i), shops.size(), i);
                }
                // Resets the highlight counter to the shop count once the markers are added.
                itemCount = shops.size();
            }

            @Override
            public void parseData(JSONObject rootObj, boolean cache) throws JSONException {
                super.parseData(rootObj, cache);

                // Each element of list becomes a ShopModel in response order, which is also the
                // marker and zIndex order.
                shops = new ArrayList<>();
                JSONArray jarr = rootObj.optJSONArray("list");
                int arrlen = jarr.length();
                for (int i = 0; i < arrlen; i++) {
                    ShopModel item = new ShopModel(jarr.optJSONObject(i));
                    shops.add(item);
                }
            }
        });
    }

    /**
     * Called after the first fix and again in onDestroy; it detaches the same listener that
     * initView registered.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_shop_lbs);

        // An off-screen card used only as the template that addMarker turns into marker bitmaps.
        mapCard = new MapCardView(this);

        //标题栏
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("附近农资店");
        titleBar.hideSubmitButton();
        this.viewPager = findViewById(R.id.bmapView_viewpager);
        this.pagerAdapter = new ShopPagerAdapter(this, getSupportFragmentManager(), viewPager, overlays);
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page i is read as overlays entry i, so swiping selects that shop's marker and
                // centres the map on it.
                selectShop(overlays.get(position));
            }
        });
        this.refreshLayout = findViewById(R.id.shoplist_view);
        this.refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh only ends the spinner; shops are loaded only from the location
                // listener.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onLoadComplete(boolean hasMore) {

            }
        });
        this.shopAdapter = new ShopListAdapter(this);
        this.refreshLayout.setAdapter(this.shopAdapter);
        listCardView = findViewById(R.id.shop_list_card_lbs);
        listCardView.setOnClickListener(this);
        mapRootView = findViewById(R.id.bmapView_root);
        mapView = findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        MapViewUtils.hideZoomControls(mapView, baiduMap, false);
        baiduMap.setMyLocationEnabled(true);
        // The client is tied to the application context. The 1000 ms scan span asks for repeated
        // fixes, but the listener stops the client after handling one.
        locationClient = new LocationClient(PDApplication.getInstance());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();

        locationButton = findViewById(R.id.bmapView_loc);
        locationButton.setOnClickListener(this);
        // The list is shown first; the map appears only through the list card.
        this.mapRootView.setVisibility(View.GONE);

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Setting the page fires onPageSelected only when the page changes, so selectShop
                // is also called directly for a tap on the marker whose page is already shown.
                // Returning true consumes the tap.
                int index = indexOfMarker(marker);
                if (index >= 0) {
                    // 显示店铺详情
                    viewPager.setCurrentItem(index);
                    selectShop(overlays.get(index));
                }
                return true;
            }
        });

        ToastHelper.getInstance().setText("加载中，请稍后").setLongDuration().show();
    }


    /**
     * Reaches the activity through a weak reference. A fix sets the my-location data, loads shops
     * within detal 5 of it, sets zoom 7 and animates there, then stops locating, so normally only
     * the first fix does this work.
     */
    private PDLocationListener<ShopNearByLbsActivity> locationListener = new PDLocationListener<ShopNearByLbsActivity>(this) {

        @Override
        public void onLocation(WeakReference<ShopNearByLbsActivity> reference, BDLocation location) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            reference.get().baiduMap.setMyLocationData(locData);
            reference.get().loadNearbyShops(5d, location.getLatitude(), location.getLongitude());
            // 设置缩放级别
            MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(7f);
            reference.get().baiduMap.setMapStatus(u2);
            // 以动画移动方式设置中心点
            MapStatusUpdate u3 = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            reference.get().baiduMap.animateMapStatus(u3);
            reference.get().stopLocation();
        }
    };

    /**
     * Ignores a null marker or one without a shop. Otherwise it returns the previous selection to
     * normal, highlights this one with the next itemCount value, zooms to 14 and animates to the
     * shop.
     */
    public void selectShop(ShopMarker markerInfo) {
        if (markerInfo == null) {
            return;
        }
        if (markerInfo.shop == null) {
            return;
        }
        if (selectedItem != null) {
            selectedItem.setNormal(mapCard);
        }
        selectedItem = markerInfo;
        selectedItem.setHighlighted(mapCard, itemCount ++);
        MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(14f);
        baiduMap.setMapStatus(u2);
        // 以动画移动方式设置中心点
        MapStatusUpdate u3 = MapStatusUpdateFactory.newLatLng(markerInfo.shop.getLatLng());
        baiduMap.animateMapStatus(u3);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initData() {

        // With no extras, the call on the null bundle throws and the catch swallows it, so the
        // defaults stay: TYPE_NEARBY, gid 0 and gtype 0.
        Bundle extras = getIntent().getExtras();
        try {
            this.nearbyType = extras.getString("BUNDLE_NEARBY_TYPE", TYPE_NEARBY);
            this.nearbyGid = extras.getInt("BUNDLE_NEARBY_GID", 0);
            this.nearbyGtype = extras.getInt("BUNDLE_NEARBY_GTYPE", 0);
        } catch (Exception e) {

        }
    }

    public void showListView() {
        this.listCardView.setVisibility(View.VISIBLE);
        this.refreshLayout.setVisibility(View.VISIBLE);
        this.mapRootView.setVisibility(View.GONE);

    }

    public void showMapView() {
        this.listCardView.setVisibility(View.GONE);
        this.refreshLayout.setVisibility(View.GONE);
        this.mapRootView.setVisibility(View.VISIBLE);
    }

    /**
     * Going back while the map is shown returns to the list instead of closing the screen.
     */
    @Override
    public void finish() {
        if (isMapVisible()) {
            showListView();

        } else {
            super.finish();
        }
    }

    public boolean isMapVisible() {
        return this.mapRootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {

        if (ClickUtils.isFastClick()) {
            return;
        }
        // Opens the map on the shop at list position 0, looking it up in overlays by model because
        // a failed marker can shift indexes. An empty list shows a toast instead.
        if (listCardView == v) {
            if (this.shopAdapter.getItemCount() > 0) {
                showMapView();
                ShopModel model = (ShopModel) this.shopAdapter.getItem(0);
                int index = this.indexOfModel(model);
                if (index >= 0) {
                    viewPager.setCurrentItem(index);
                    this.selectShop(overlays.get(index));
                }
            } else {
                // 定位失败
                ToastHelper.getInstance().setText("定位失败，请允许2131165217GPS权限！").show();
            }

        } else if (v == locationButton) { // 点击我的位置
            // With no stored position the map cannot be centred, so only a wait message is shown.
            if (LocationInfo.getInstance().latLng == null) {
                ToastHelper.getInstance().setText("定位中，请稍后！").show();
                return;
            }
            // 地图缩放
            MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(14f);
            baiduMap.setMapStatus(u2);
            // 以动画移动方式设置中心点
            MapStatusUpdate u3 = MapStatusUpdateFactory.newLatLng(LocationInfo.getInstance().latLng);
            baiduMap.animateMapStatus(u3);
        }
    }

    /**
     * Clears the marker list, stops locating, then releases the map, ignoring any error from
     * mapView.onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        overlays.clear();
        // 退出时销毁定位
        stopLocation();
        // 释放地图
        try {
            mapView.onDestroy();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

}
