/*
 * Collects the fields for a new shop: name, area text, detailed address, phone, contact, one
 * licence image and optional coordinates. Tapping the location row first geocodes the area and
 * address with GeocoderRequest, then opens LbsSelectActivity centred on any coordinates found.
 * That screen's pick comes back through onActivityResult with result code 7. Submitting sends
 * CreateShopRequest, and only a positive sid with errNo 0 opens ShopDetailEditActivity and closes
 * this form. Users whose name is empty are sent to phone binding and the screen finishes.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.baidumap.LbsSelectActivity;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PicModelSelectGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.select.SelectCityPopwindow;
import com.zaldetix.xy.base.widget.select.model.City;
import com.zaldetix.xy.base.widget.select.model.District;
import com.zaldetix.xy.base.widget.select.model.Province;
import com.zaldetix.xy.shop.request.CreateShopRequest;
import com.zaldetix.xy.shop.request.GeocoderRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoCreateActivity extends BaseSlideActivity implements
        View.OnClickListener, SelectCityPopwindow.ISelectCityListener {
    private BaseTitleBar titleBar;
    private SelectCityPopwindow cityPopup;
    private EditText nameEdit;
    private TextView areaText;
    private TextView lbsText;
    private EditText addressEdit;
    private EditText phoneEdit;
    private EditText contactEdit;
    private PicModelSelectGridView licenceGrid;
    /**
     * Zero means no location is known; both coordinates must be positive before they are sent to
     * the server or passed to the map.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shop_info_create);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("我的农资店");
        titleBar.showButtons();
        titleBar.setSubmitButtonText("提交");
        titleBar.setBackButtonText("取消");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                submitShop();
            }
        });
        nameEdit = findViewById(R.id.shop_create_info_name_text);
        areaText = findViewById(R.id.shop_create_info_ad_text);
        areaText.setOnClickListener(this);
        lbsText = findViewById(R.id.shop_create_info_lbs_text);
        lbsText.setOnClickListener(this);
        addressEdit = findViewById(R.id.shop_create_info_addr_text);
        phoneEdit = findViewById(R.id.shop_create_info_phone_text);
        contactEdit = findViewById(R.id.shop_create_info_contact_text);
        licenceGrid = findViewById(R.id.shop_create_image);
        // Limited to one picture, and submitShop sends only the id of the first item.
        licenceGrid.setMaxSize(1);
        // Created once here and shown again on each tap of the area row.
        cityPopup = new SelectCityPopwindow(ShopInfoCreateActivity.this, this,
                "", "", "");
    }

    @Override
    public void onClick(View v) {
        // Debounces taps on the area and location rows so popups or requests are not opened twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v == areaText) {
            cityPopup.show();
        } else if(v == lbsText) {
            locateAddress();
        }
    }

    @Override
    public void onCitySelected(Province province, City city, District district) {
        // ignored
    }

    @Override
    public void onLocationSelected(final String desc, double latitude,
                                   double longitude) {
        areaText.setText(desc);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shop creation needs a bound user, so the user is sent to phone binding and this screen
        // closes.
        if (UserManager.getInstance().isNameEmpty()) {
            UserManager.getInstance().startBindPhoneDefault();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Result code 7 carries the map pick. A missing extra defaults to -1, which fails the
            // positivity check in setLocation and keeps the previous coordinates.
            if (resultCode == 7) {
                double lat = data.getDoubleExtra("BUNDLE_LAT", -1);
                double lng = data.getDoubleExtra("BUNDLE_LNG", -1);
                setLocation(lat, lng, "");
            }
            // Every result is forwarded so the licence grid can pick up its own image picker
            // results. Any exception, such as a null Intent, is swallowed here.
            licenceGrid.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignored) {
        }
    }

    private void setLocation(double lat, double lng, String address) {
        // Both values must be positive; for example, lat 30.5 with lng -1 leaves latitude and
        // longitude unchanged.
        if (lat > 0 && lng > 0) {
            latitude = lat;
            longitude = lng;
        }
        // onActivityResult passes an empty address, so the area text stays as it was on that path.
        if (!TextUtils.isEmpty(address)) {
            areaText.setText(address);
        }
    }

    private void submitShop() {
        showLoading("创建中...");
        CreateShopRequest request = new CreateShopRequest();
        // Field texts are sent exactly as typed, including empty strings.
        request.addParam("name", nameEdit.getText().toString());
        request.addParam("address", addressEdit.getText().toString());
        request.addParam("area", areaText.getText().toString());
        request.addParam("phone", phoneEdit.getText().toString());
        request.addParam("contact", contactEdit.getText().toString());
        if (licenceGrid.getData().size() > 0) {
            request.addParam("licence", ((PicModel) licenceGrid.getData().get(0)).id);
        }
        // Coordinates are sent only when both are positive, so a shop with no location has no lat
        // or lon parameters.
        if (latitude > 0 && longitude > 0) {
            request.addParam("lat", "" + latitude);
            request.addParam("lon", "" + longitude);
        }
        apiClient.send(request, new ApiCallback() {
            // Set by parseData from "sid"; optInt returns 0 when the key is absent, which fails
            // the success check below.
            int shopId;

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);
                // Creation counts as successful only with both a positive id and errNo 0; any
                // other outcome shows an error toast and keeps the form open.
                if (shopId > 0 && errNo == 0) {
                    Intent intent = new Intent();
                    intent.setClass(ShopInfoCreateActivity.this, ShopDetailEditActivity.class);
                    intent.putExtra("sid", shopId);
                    startActivity(intent);
                    ToastHelper.getInstance().setText("创建成功，请添加商品").show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "信息有误！", Toast.LENGTH_SHORT).show();
                }
                hideLoading();
            }

            @Override
            public void parseData(JSONObject jObject, boolean fromCache)
                    throws JSONException {
                super.parseData(jObject, fromCache);
                shopId = jObject.optInt("sid");
            }

        });
    }

    private void locateAddress() {
        // Geocoding needs both the area and the detailed address, and each missing one gets its
        // own prompt.
        if (TextUtils.isEmpty(areaText.getText().toString())) {
            ToastHelper.getInstance().setText("请选择省市县信息").show();
            return;
        }
        if (TextUtils.isEmpty(addressEdit.getText().toString())) {
            ToastHelper.getInstance().setText("请填写详细地址").show();
            return;
        }
        GeocoderRequest request = new GeocoderRequest();
        request.addParam("city", areaText.getText().toString());
        request.addParam("address", addressEdit.getText().toString());
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);
                hideLoading();
                Intent intent = new Intent();
                // Whatever coordinates are held at this point become the map's starting position.
                // The picker opens even when geocoding found nothing.
                if (latitude > 0 && longitude > 0) {
                    intent.putExtra("BUNDLE_LATLNG",
                            new LatLng(latitude, longitude));
                }
                intent.putExtra("BUNDLE_LBS_SHOW_CANCEL", false);
                intent.setClass(ShopInfoCreateActivity.this, LbsSelectActivity.class);
                // Request code 0 is not checked on return; onActivityResult relies on result code
                // 7 instead.
                startActivityForResult(intent, 0);
            }

            @Override
            public void parseData(JSONObject jObject, boolean fromCache) throws JSONException {
                super.parseData(jObject, fromCache);
                // optDouble returns NaN for a missing key, and NaN > 0 is false, so an incomplete
                // response keeps the earlier coordinates.
                if (jObject.optDouble("lat") > 0 && jObject.optDouble("lng") > 0) {
                    latitude = jObject.optDouble("lat");
                    longitude = jObject.optDouble("lng");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading indicator shown here is hidden in onSuccess or onError.
                showLoading("获取定位中");
            }
        });
    }

}
