/*
 * Collects a reason text and submits it in one of two forms, chosen by the "pathurl" extra: a
 * customer's return application or a shop's rejection of a return. submitCancel checks the text,
 * builds the request for the current form and shows a loading dialog while it runs. On success it
 * posts an event with the new state, opens CancelDetailActivity on the matching detail endpoint
 * and closes itself. initData must fill pathUrl and title before initView, which uses both for the
 * hint and the title bar.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.store.agricultural.event.ReturnDetailEvent;
import com.zaldetix.xy.store.expert.holder.OrderDetailsModelHolder;
import com.zaldetix.xy.store.expert.model.OrdelDetailsModel;
import com.zaldetix.xy.store.expert.model.ReturnDetailModel;
import com.zaldetix.xy.store.expert.request.ReturnApplyRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrdersActivity extends BaseActivity {
    private String title;
    private EditText reasonInput;
    /**
     * orderId and logId come from the "id" and "lid" extras; the customer form sends both, while
     * the shop form sends only logId.
     */
    private int orderId;
    private int logId;
    private String pathUrl;

    /**
     * The request object is built before validation, but an empty or whitespace-only reason
     * returns early with a toast, so nothing is sent. The customer form sends id, lid and reason;
     * the shop form sends logId as id, act "2" and the reason as feedback.
     */
    private void submitCancel() {
        ReturnApplyRequest request = new ReturnApplyRequest(pathUrl);
        final String reason = reasonInput.getText().toString().trim();
        if (!isSellerMode()) {
            request.addParam("id", ""+orderId);
            request.addParam("lid", ""+logId);
            if (TextUtils.isEmpty(reason)) {
                ToastHelper.getInstance().setText("退货原因必须填").show();
                return;
            }
            request.addParam("reason", reason);
        } else {
            request.addParam("id", ""+logId);
            request.addParam("act", "2");
            if (TextUtils.isEmpty(reason)) {
                ToastHelper.getInstance().setText("拒绝理由必须填").show();
                return;
            }
            request.addParam("feedback", reason);
        }
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                hideLoading();
            }
            @Override
            public void onSuccess(String value, boolean isCache) {
                super.onSuccess(value, isCache);
                if (errNo == 0) {
                    Intent intent = new Intent(CancelOrdersActivity.this, CancelDetailActivity.class);
                    // Posts the new state for the order line on the customer side, or for the
                    // return on the shop side, so open lists can update. The detail screen then
                    // opens on the endpoint and id that match the form.
                    if (!isSellerMode()) {
                        ToastHelper.getInstance().setText("退货申请提交成功").show();
                        OrdelDetailsModel details = new OrdelDetailsModel();
                        details.state = 21;
                        details.orderLineId = logId;
                        EventBus.getDefault().post(new OrderDetailsModelHolder(details));
                        intent.putExtra("pathurl","http://app-api.example:8088/customer/order/returndetail");
                        intent.putExtra("id", orderId);
                    } else {
                        ToastHelper.getInstance().setText("拒绝理由提交成功").show();
                        ReturnDetailModel model = new ReturnDetailModel();
                        model.state = 23;
                        model.returnId = logId;
                        EventBus.getDefault().post(new ReturnDetailEvent(model));
                        intent.putExtra("pathurl","http://api.example:8088/shop/order/returndetail");
                        intent.putExtra("id", logId);
                    }
                    startActivity(intent);
                    finish();
                    // Dismissed here on success; a non-zero errNo dismisses it below.
                    hideLoading();
                } else {
                    hideLoading();
                }
            }
            @Override
            public void parseData(JSONObject json, boolean isCache) throws JSONException{
                super.parseData(json, isCache);
            }
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Any path other than the customer's return application is the shop's rejection form
    private boolean isSellerMode() {
        if (pathUrl.equals("http://shop.example:8088/customer/order/submit/applyreturn")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_cancel_orders);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle(title);
        titleBar.showBackButton();
        titleBar.setSubmitButtonText("提交");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               submitCancel();
            }
        });
        reasonInput = findViewById(R.id.cancel_text_view);
        // The hint tells the user whether the text is a return reason or a reply that will be
        // pushed to the customer.
        if (!isSellerMode()) {
            reasonInput.setHint("请输入您的退货原因");
        } else {
            reasonInput.setHint("您的理由将推送至客户");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Ids default to 0 when absent, while title and pathurl stay null; isSellerMode needs
        // pathUrl to be set.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            logId = bundle.getInt("lid", 0);
            orderId = bundle.getInt("id", 0);
            title = bundle.getString("title");
            pathUrl = bundle.getString("pathurl");
        }
    }
}
