/*
 * Lets the user choose home delivery or self pickup for one shop and confirms the choice with a
 * fee lookup. initData reads the shop's ProductShopModel. initView shows the pickup contact, phone
 * and address and marks the current choice. Tapping either option rewrites deliveryType on that
 * model. The title bar's submit button calls calcFee, which sends the shop, the address and the
 * delivery type. On success the fee is wrapped in a DeliveryModel, posted on the default EventBus
 * inside a DeliveryModelHolder, and the screen closes.
 */
package com.zaldetix.xy.store.expert.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.store.expert.holder.DeliveryModelHolder;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.model.DeliveryModel;
import com.zaldetix.xy.store.expert.model.ProductWrapModel;
import com.zaldetix.xy.store.expert.request.CalcFeeRequest;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryWayActivity extends BaseActivity implements View.OnClickListener {

    private ProductWrapModel.ProductShopModel shopModel;

    /**
     * deliveryType 0 puts the checked icon on the to-home row and 1 puts it on the self-pickup
     * row, each drawn at the right edge. Any other value leaves both icons unchanged.
     */
    private void updateDeliveryIcons() {
        if (shopModel.deliveryType == 0) {
            tohomeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cart_checked, 0);
            selfText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cart_uncheck, 0);
        } else if (shopModel.deliveryType == 1) {
            tohomeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cart_uncheck, 0);
            selfText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cart_checked, 0);
        }
    }

    /**
     * If no address is chosen or no shop was passed in, submit returns without any request or
     * feedback.
     */
    private void calcFee() {
        AddressModel addressModel = AddressManager2.getInstance().getAddress();
        if (addressModel == null || shopModel == null) {
            return;
        }
        CalcFeeRequest request = new CalcFeeRequest("http://app.example:8088/customer/order/submit/calcfee");
        request.addParam("shop", shopModel.shopId + "");
        request.addParam("addr", addressModel.id + "");
        request.addParam("delivery", shopModel.deliveryType + "");
        // onStart shows the loading indicator, and both onError and onSuccess hide it.
        apiClient.send(request, new ApiCallback() {
            DeliveryModel delivery;

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void onSuccess(String result, boolean isFromCache) {
                super.onSuccess(result, isFromCache);
                // Only errNo 0 posts the result and closes. Any other code leaves the screen open
                // so the user can submit again.
                if (this.errNo == 0) {
                    EventBus.getDefault().post(new DeliveryModelHolder(delivery));
                    finish();
                }
                hideLoading();
            }

            @Override
            public void parseData(JSONObject data, boolean isFromCache) throws JSONException {
                super.parseData(data, isFromCache);
                delivery = new DeliveryModel();
                // The shop id is stored in the count field and the chosen mode in type. optDouble
                // without a default yields NaN if fee is missing.
                delivery.count = shopModel.shopId;
                delivery.type = shopModel.deliveryType;
                delivery.price = data.optDouble("fee");
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_delivery_way);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("配送方式");
        titleBar.showSubmitButton();
        titleBar.setSubmitButtonText("提交");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calcFee();
            }
        });

        tohomeText = findViewById(R.id.state_tohome_text);
        tohomeText.setOnClickListener(this);
        selfText = findViewById(R.id.state_self_text);
        selfText.setOnClickListener(this);
        View shopInclude = findViewById(R.id.shop_include);
        receiverText = shopInclude.findViewById(R.id.text_receiver_shop_view);
        phoneText = shopInclude.findViewById(R.id.text_phone_shop_num);
        addressText = shopInclude.findViewById(R.id.address_expert_shop_text);
        // Without a shop model the contact rows keep their layout text and no option is marked. A
        // null contact, phone or address is shown as empty text after its label.
        if (shopModel != null) {
            receiverText.setText(String.format("联系人：%s", shopModel.contact != null ? shopModel.contact : ""));
            phoneText.setText(String.format("电话：%s", shopModel.phone != null ? shopModel.phone : ""));
            addressText.setText(String.format("提货地址：%s", shopModel.address != null ? shopModel.address : ""));

            updateDeliveryIcons();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shopModel = bundle.getParcelable("BUNDLE_ProductModel");
        }
    }

    @Override
    public void onClick(View view) {
        // A selection only changes shopModel locally. Nothing reaches the server until submit,
        // which sends the last option tapped.
        if (ClickUtils.isFastClick() || shopModel == null) {
            return;
        }
        if (view == tohomeText) {
            shopModel.deliveryType = 0;
            updateDeliveryIcons();
        } else if (view == selfText) {
            shopModel.deliveryType = 1;
            updateDeliveryIcons();
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    private TextView tohomeText;
    private TextView selfText;
    private TextView receiverText;
    private TextView phoneText;
    private TextView addressText;
}
