/*
 * Explains why an order was refused. The screen shows the order passed in as a Parcelable straight
 * away, then, when an order id was also passed, reloads it and shows it again. bindOrder fills the
 * reason, order code, status label and product summary from whichever order is current. Tapping
 * the refuse area opens a CallPopupWindow for a customer-service call.
 */
package com.zaldetix.xy.eshop.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.dialog.CallPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.eshop.model.ShopOrderModel;
import com.zaldetix.xy.eshop.request.OrderDetailRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopRefuseActivity extends BaseActivity {
    /**
     * Starts as the BUNDLE_ESHOP Parcelable and is replaced by the server copy after a successful
     * reload.
     */
    private ShopOrderModel order;
    private TextView contentText;
    private TextView refuseTextView;
    private TextView refuseRightText;
    private ImageView shopImage;
    private TextView shopInfoText;
    private View refuseLayout;
    /**
     * 0 when the id extra is missing, which skips the reload and leaves the passed-in order on
     * screen.
     */
    private int orderId;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_shop_refuse);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("拒绝原因");
        titleBar.showBackButton();

        contentText = findViewById(R.id.refuse_content);
        refuseLayout = findViewById(R.id.refuse_layout_view);

        View includeView = findViewById(R.id.shop_refuse_include);
        shopImage = includeView.findViewById(R.id.shop_image);
        shopInfoText = includeView.findViewById(R.id.shop_info_tv);
        refuseTextView = findViewById(R.id.refuse_text_view);
        refuseRightText = findViewById(R.id.refuse_right_detail);

        refuseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CallPopupWindow(ShopRefuseActivity.this, "4001234567", "400-1234-567", "是否拨打免费客服热线阐述您的问题").show();
            }
        });
        // Binding before loading shows the passed-in order at once; the network result overwrites
        // it later.
        bindOrder();
        loadOrder();
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            order = bundle.getParcelable("BUNDLE_ESHOP");
            // Both extras are read independently, so an order can be shown without an id to
            // reload, and an id can be reloaded without an initial order.
            orderId = bundle.getInt("id", 0);
        }
        super.initData();
    }

    private void loadOrder() {
        // No request is sent without an id.
        if (orderId == 0)
            return;

        OrderDetailRequest request = new OrderDetailRequest();
        request.addParam("id", orderId + "");
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
            }

            @Override
            public void onSuccess(String s, boolean b) {
                super.onSuccess(s, b);
                if (errNo == 0) {
                    // order is never null here after parseData, so a successful reply always
                    // redraws.
                    if (order != null) {
                        bindOrder();
                    }
                }
            }

            @Override
            public void parseData(JSONObject object, boolean b) throws JSONException {
                super.parseData(object, b);
                // Replaces the passed-in order entirely with the order object from the response.
                order = new ShopOrderModel(object.optJSONObject("order"));
            }
        });
    }

    private void bindOrder() {
        if (order != null) {
            // An empty or missing refuse reason clears the text instead of leaving the layout's
            // default text.
            contentText.setText(!TextUtils.isEmpty(order.refuseReason) ? order.refuseReason : "");
            refuseTextView.setText(String.format("订单编号: %s", order.code));
            refuseRightText.setText("已拒绝");
            // Requires goods and picThumbs to be present; the first thumbnail is used, or a grey
            // background when there are none.
            if (order.goods.picThumbs.size() > 0) {
                ImageLoader.displayImage(shopImage, order.goods.picThumbs.get(0));
            } else {
                shopImage.setBackgroundResource(R.drawable.master_bg_grey);
            }
            shopInfoText.setText(order.goods.name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
