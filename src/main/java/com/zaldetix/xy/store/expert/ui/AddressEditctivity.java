/*
 * Screen for creating or editing a delivery address. Region pickers fill province, city and
 * district, text fields take the detail address, recipient and phone, and a map picker supplies
 * coordinates. Extras read in initData decide between edit and create mode and attach an optional
 * qid context, and initView then fills the form from that state. Submitting validates the form;
 * while address coordinates are still zero it routes through a guide and a geocoding request that
 * opens LbsSelectActivity, whose result arrives in onActivityResult. A complete form is posted to
 * the add or edit endpoint, and success is announced over EventBus before the screen closes.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.baidumap.LbsSelectActivity;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.guide.GuideStep;
import com.zaldetix.xy.base.widget.guide.GuideTarget;
import com.zaldetix.xy.base.widget.select.AddressManager;
import com.zaldetix.xy.base.widget.select.event.AddressSelectedEvent;
import com.zaldetix.xy.push.ui.PushWindowController;
import com.zaldetix.xy.shop.request.GeocoderRequest;
import com.zaldetix.xy.store.expert.holder.AddressModelBox;
import com.zaldetix.xy.store.expert.holder.AddressModelContainer;
import com.zaldetix.xy.store.expert.holder.AddressRefreshHolder;
import com.zaldetix.xy.store.expert.holder.AddressUpdateHolder;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.request.UrlRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditctivity extends BaseActivity implements View.OnClickListener {

    private TextView locationView;
    private EditText addressEdit;
    private EditText recipientNameEdit;
    private TextView provinceView;
    private TextView cityView;
    private TextView districtView;
    private EditText recipientPhoneEdit;

    private String title;
    private AddressModel address;
    /**
     * A positive qid marks a context whose qid, msgId and ruid are sent with the submit request.
     * qid also selects which flow bar onPause and onResume toggle.
     */
    private int qid;
    private int msgId;
    private int ruid;
    /**
     * District coordinates from the region picker event, kept apart from address.lat and
     * address.lng. They serve only as the map's fallback centre when geocoding gives no positive
     * result, and stay 0 until a region event arrives.
     */
    private double lat;
    private double lng;

    /**
     * Passes the current region texts along with the level to open. This activity takes the chosen
     * region back in its AddressSelectedEvent handler.
     */
    private void openRegionPicker(AddressManager.JUMPPAGE jumpPage){
        AddressManager.startSelectPage(this,
                provinceView.getText().toString(),
                cityView.getText().toString(),
                districtView.getText().toString(),
                jumpPage);
    }

    /**
     * The flag only switches the location hint. It does not touch coordinates.
     */
    private void refreshRegionText(boolean locationSelected){

        provinceView.setText(address.province);
        cityView.setText(address.city);
        districtView.setText(address.district);

        locationView.setHint(locationSelected ? "已选择" : "未选择");

    }

    /**
     * Joins the three names with spaces, so province "P", city "C" and district "D" give "P C D".
     * Any blank part gives "", which callers treat as no region chosen.
     */
    private String buildRegionText(){
        boolean regionValid = (!TextUtils.isEmpty(address.province)
                && !TextUtils.isEmpty(address.city)
                && !TextUtils.isEmpty(address.district));
        return regionValid ? String.format("%s %s %s", address.province, address.city, address.district) : "";
    }

    /**
     * Reads title, address and qid, so initData must have set them before this runs.
     */
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_address_edit);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        titleBar.showBackButton();
        titleBar.setSubmitButtonText("提交");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero in either coordinate means no map position has been picked yet, so the
                // button starts the location guide instead of submitting.
                if (address.lat == 0 || address.lng == 0) {
                    requestLocation();
                } else {
                    submitAddress();
                }
            }
        });

        locationView = findViewById(R.id.lbs);
        locationView.setOnClickListener(this);

        addressEdit = findViewById(R.id.address_expre_edit);
        recipientNameEdit = findViewById(R.id.recipients_name_edit);
        recipientPhoneEdit = findViewById(R.id.recipients_phone_edit);

        provinceView = findViewById(R.id.province);
        provinceView.setOnClickListener(this);
        cityView = findViewById(R.id.city);
        cityView.setOnClickListener(this);
        districtView = findViewById(R.id.district);
        districtView.setOnClickListener(this);

        // A nonzero id means an existing address being edited. Otherwise, with a positive qid,
        // only the region is prefilled from the current user. In every other case the form starts
        // empty.
        if(address.id != 0){//编辑地址，已有接收人信息
            addressEdit.setText(address.addr);
            recipientNameEdit.setText(address.contact);
            recipientPhoneEdit.setText(address.tel);
            refreshRegionText(true);
        }else if(qid > 0){//预先填写当前用户所在地区
            UserModel user = UserManager.getInstance().getUserModel();
            address.province = user.province;
            address.city = user.city;
            address.district = user.district;
            refreshRegionText(false);
        }

        hideKeyBoard(addressEdit);

    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Falls back to the create-address title when no title extra is given.
            title = bundle.getString("title", "创建收件地址");
            qid = bundle.getInt("qid", 0);
            msgId = bundle.getInt("msgid", 0);
            ruid = bundle.getInt("ruid", 0);
            // address stays null when the intent has no extras, and initView then reads it.
            address = (AddressModel) bundle.getSerializable("address");
            if (address == null) {
                address = new AddressModel();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 7 is the only result taken as coordinates; requestCode is not checked. A null
        // data Intent throws inside the try and is swallowed, which leaves the coordinates
        // unchanged.
        if (resultCode == 7) {
            try {
                address.lat = data.getDoubleExtra("BUNDLE_LAT", -1);
                address.lng = data.getDoubleExtra("BUNDLE_LNG", -1);

                refreshRegionText(true);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Checks run in a fixed order: region, detail address, coordinates, recipient name, phone. The
     * first failure stops submission. Missing coordinates send the user to the location guide
     * rather than showing a toast.
     */
    private void submitAddress() {
        String recipientsName = recipientNameEdit.getText().toString().trim();
        String recipientsPhone = recipientPhoneEdit.getText().toString().trim();
        String detailAddress = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(buildRegionText())) {
            ToastHelper.getInstance().setText("请选择省市县").show();
            return;
        }
        if (TextUtils.isEmpty(detailAddress)) {
            ToastHelper.getInstance().setText("请输入详细地址").show();
            return;
        }
        if (address.lat == 0 || address.lng == 0){
            requestLocation();
            return;
        }
        if (TextUtils.isEmpty(recipientsName)) {
            ToastHelper.getInstance().setText("请输入收件人").show();
            return;
        }
        if (TextUtils.isEmpty(recipientsPhone)) {
            ToastHelper.getInstance().setText("请输入收件人联系电话").show();
            return;
        }

        String host = "http://api.example:8088";

        UrlRequest request = null;
        // Editing sends the existing id to the edit endpoint, while creating uses the add
        // endpoint. Both send the model's isdef unchanged.
        if (address.id != 0) {
            request = new UrlRequest(host + "/customer/address/submit/edit");
            request.addParam("id", "" + address.id);
            request.addParam("isdef", "" + address.isdef);//保持原有默认地址设置
        } else {
            request = new UrlRequest(host + "/customer/address/submit/add");
            request.addParam("isdef", "" + address.isdef);
        }
        request.addParam("province", address.province);
        request.addParam("city", address.city);
        request.addParam("district", address.district);
        request.addParam("uid", "" + UserManager.getInstance().getUserModel().userId);
        request.addParam("contact", recipientsName);
        request.addParam("tel", recipientsPhone);
        request.addParam("addr", detailAddress);
        request.addParam("lat", "" + address.lat);
        request.addParam("lng", "" + address.lng);
        if (qid > 0) {
            request.addParam("qid", "" + qid);
            request.addParam("msgid", "" + msgId);
            request.addParam("ruid", "" + ruid);
        }
        apiClient.send(request, new ApiCallback() {

            // Built in parseData and used by onSuccess when it posts events and updates the stored
            // address.
            AddressModel result;

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void onSuccess(String data, boolean fromCache) {
                super.onSuccess(data, fromCache);
                // errNo comes from ApiCallback. A nonzero value keeps the screen open and only
                // hides the loading indicator.
                if (errNo == 0) {
                    if (address.id != 0) {
                        ToastHelper.getInstance().setText("地址修改成功").show();
                        EventBus.getDefault().post(new AddressModelContainer(result));
                        AddressModel previousAddr = AddressManager2.getInstance().getAddress();
                        //判断当前编辑地址是否本地选择了的地址
                        if (address.equals(previousAddr)) {
                            // The edited address replaces the stored selection only when it equals
                            // that selection, and two events then tell listeners to refresh.
                            AddressManager2.getInstance().updateAddress(result);
                            EventBus.getDefault().post(new AddressUpdateHolder());
                            EventBus.getDefault().post(new AddressRefreshHolder());
                        }
                    } else {
                        ToastHelper.getInstance().setText("地址创建成功").show();
                        // A newly created address is posted as AddressModelBox only outside the
                        // qid context.
                        if(qid == 0){
                            EventBus.getDefault().post(new AddressModelBox(result));
                        }
                    }
                    finish();
                }
                hideLoading();
            }

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);
                result = new AddressModel(data.optJSONObject("address"));
                // isdef is copied from the model being edited, not taken from the response.
                result.isdef = address.isdef;
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }
        });
    }

    /**
     * Hides the keyboard, then after 500 ms attaches a guide that points at the location view.
     * When the guide reports its final step, geocodeAndLocate runs.
     */
    private void requestLocation(){
        hideContentKeyboard();
        apiClient.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideStep(){
                    @Override
                    public void complete(boolean finalStep) {
                        super.complete(finalStep);
                        if(finalStep){
                            geocodeAndLocate(false);
                        }
                    }

                    @Override
                    protected GuideTarget createTarget() {
                        return new GuideTarget(locationView, "点击此处,调整你的位置");
                    }
                }.attach(AddressEditctivity.this);
            }
        }, 500);
    }

    /**
     * Needs both a full region and a detail address; either one missing shows a toast and nothing
     * is sent. The region text is sent as "city" and the raw detail text as "address".
     */
    private void geocodeAndLocate(final boolean retryWithDefaultCity){
        if(TextUtils.isEmpty(buildRegionText())){
            ToastHelper.getInstance().setText("请选择所在地区").show();
            return;
        }
        if(TextUtils.isEmpty(addressEdit.getText().toString())){
            ToastHelper.getInstance().setText("请填写详细地址").show();
            return;
        }

        GeocoderRequest geocoderRequest = new GeocoderRequest();
        geocoderRequest.addParam("city", buildRegionText());
        geocoderRequest.addParam("address", addressEdit.getText().toString());
        apiClient.send(geocoderRequest, new ApiCallback() {

            double resultLat;
            double resultLng;

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void onSuccess(String data, boolean fromCache) {
                super.onSuccess(data, fromCache);
                hideLoading();

                Intent i = new Intent();
                // optDouble gives NaN for missing keys, and NaN > 0 is false, so a response
                // without coordinates falls back to the district's lat and lng. Those are 0,0 if
                // no region event has arrived. The map picker's coordinates come back through
                // onActivityResult.
                if(resultLat > 0 && resultLng > 0){
                    i.putExtra("BUNDLE_LATLNG", new LatLng(resultLat, resultLng));
                }else{
                    i.putExtra("BUNDLE_LATLNG", new LatLng(lat, lng));
                }

                i.putExtra("BUNDLE_LBS_SHOW_CANCEL", false);
                i.setClass(AddressEditctivity.this, LbsSelectActivity.class);
                startActivityForResult(i, 0);
            }

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);
                resultLat = data.optDouble("lat");
                resultLng = data.optDouble("lng");
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading("获取定位中");
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick())
            return;

        if (v == locationView) {
            geocodeAndLocate(false);
        }else if(v == provinceView){
            openRegionPicker(AddressManager.JUMPPAGE.JUMP_PROVINCE);
        }else if(v == cityView){
            openRegionPicker(AddressManager.JUMPPAGE.JUMP_CITY);
        }else if(v == districtView){
            openRegionPicker(AddressManager.JUMPPAGE.JUMP_DISTRICT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onSelecAddresstFinishEvent receive region selections, and onDestroy
        // unregisters to match it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flow bar for this qid is shown while the screen is paused and hidden again by
        // onResume.
        PushWindowController.getInstance().showFlowBarIfMatch(qid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushWindowController.getInstance().hideFlowBarIfMatch(qid);
    }

    @Subscribe
    public void onSelecAddresstFinishEvent(AddressSelectedEvent ev) {
        address.province = ev.district.city.province.name;
        address.city = ev.district.city.name;
        address.district = ev.district.name;
        lat = ev.district.lat;
        lng = ev.district.lng;
        refreshRegionText(false);
    }
}
