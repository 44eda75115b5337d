/*
 * Shows delivery tracking for one order: the carrier number, a delivery status, the product card
 * and the carrier's tracking page in a web view. A bottom bar offers to call the carrier's phone.
 * initData takes an order and an id from the intent. initView draws whatever order was passed in;
 * then, when the id is not 0, loadOrder fetches the order again and refreshView redraws it from
 * the reply. shopOrder is the single shared state that both draws read.
 */
package com.zaldetix.xy.eshop.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.dialog.CallPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.eshop.model.ShopOrderModel;
import com.zaldetix.xy.eshop.request.OrderDetailRequest;
import com.zaldetix.xy.web.NongysWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>Description: 查看物流</P>
 *
 */
public class LogisticsActivity extends BaseActivity {

    private ShopOrderModel shopOrder;
    private TextView logisticsNoText;
    private TextView statusText;
    private FrameLayout webContainer;
    private NongysWebView webView;
    /**商品Image*/
    private ImageView shopImage;
    private TextView shopInfoText;
    private View bottomLayout;
    /**
     * 0 means no id was passed, in which case no refresh request is sent.
     */
    private int orderId;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_logistics);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("查看物流");
        titleBar.showBackButton();
        logisticsNoText = findViewById(R.id.logistics_text_view);
        statusText = findViewById(R.id.logistics_right_detail);
        bottomLayout = findViewById(R.id.logistics_bottom_layout);
        webContainer = findViewById(R.id.logistics_frame);
        /**WebView处理*/
        webView = new NongysWebView(PDApplication.getInstance(),this);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);//启用JS脚本
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setAppCacheEnabled(true);
        // Cache limit of 1024*1024*50 bytes, i.e. 50 MB.
        ws.setAppCacheMaxSize(1024*1024*50);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        webContainer.addView(webView);
        /**商品*/
        View singleCardView = findViewById(R.id.logistics_include);
        shopImage = singleCardView.findViewById(R.id.shop_image);
        shopInfoText = singleCardView.findViewById(R.id.shop_info_tv);
        refreshView();
        loadOrder();
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shopOrder = bundle.getParcelable("BUNDLE_ESHOP");
            orderId = bundle.getInt("id",0);
        }
        super.initData();
    }

    @Override
    public void onDestroy() {
        // The web view is detached before destroy. Both steps are skipped if webContainer was
        // never bound.
        if (webContainer != null) {
            webContainer.removeAllViews();
            if (webView!=null){
                webView.destroy();
            }
        }
        super.onDestroy();
    }
    /**
     * Does nothing when shopOrder is null. State 3 reads as in delivery, 1 as signed for, and any
     * other value clears the label. Each call sets the bottom click listener again and reloads the
     * web view with the order's delivery url.
     */
    private void refreshView(){
        if ( shopOrder != null ){
            logisticsNoText.setText(String.format("承运单号: %s",shopOrder.deliveryCode));
            if (shopOrder.state  == 3){
                statusText.setText("配送中");
            }else if (shopOrder.state == 1){
                statusText.setText("已签收");
            } else {
                statusText.setText("");
            }
            if ( shopOrder.goods.picThumbs.size()>0 ) {
                ImageLoader.displayImage(shopImage, shopOrder.goods.picThumbs.get(0));
            } else {
                shopImage.setBackgroundResource(R.drawable.master_bg_grey);
            }
            shopInfoText.setText(shopOrder.goods.name);
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads shopOrder at tap time, so after a reload it dials the
                    // newest order's delivery telephone.
                    new CallPopupWindow(LogisticsActivity.this,shopOrder.deliveryTelephone, shopOrder.deliveryTelephone, "是否拨打免费客服热线阐述您的问题").show();
                }
            });
            webView.loadUrl(getShopUrl());
        }
    }


    /**
     * Returns the empty string when there is no order. A non-null order's deliveryUrl is passed
     * through unchanged, even if it is empty.
     */
    private String getShopUrl(){
        if ( shopOrder == null ){
            return "";
        }else {
            return shopOrder.deliveryUrl;
        }
    }

    private void loadOrder(){
        if (orderId == 0){
            return;
        }
        OrderDetailRequest orderDetailRequest = new OrderDetailRequest();
        orderDetailRequest.addParam("id",orderId + "");
        // parseData replaces shopOrder from the reply's order object whatever errNo is. onSuccess
        // redraws only when errNo is 0.
        apiClient.send(orderDetailRequest, new ApiCallback() {

            @Override
            public void onSuccess(String data, boolean isCache) {
                super.onSuccess(data, isCache);
                if (errNo == 0){
                    refreshView();
                }
            }

            @Override
            public void parseData(JSONObject data, boolean isCache) throws JSONException {
                super.parseData(data, isCache);
                shopOrder = new ShopOrderModel(data.optJSONObject("order"));
            }

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
            }
        });
    }
}
