/*
 * Shows one order and lets the seller ship or cancel it. initData reads the order id from the
 * intent, and initView binds the views and calls loadOrder. In loadOrder, parseData builds an
 * OrdersModel from the response and onSuccess fills the views from it. showOrderState turns the
 * state code into a label and shows the ship and cancel buttons only while the order waits for
 * shipping. Ship and cancel both go through showConfirmDialog. After a confirmed request succeeds,
 * it stores the returned state, redraws it and posts an OrderUpdateEvent so other screens can
 * refresh.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.CallPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.store.agricultural.event.OrderUpdateEvent;
import com.zaldetix.xy.store.agricultural.request.DynamicUrlRequestEx;
import com.zaldetix.xy.store.agricultural.request.OrderDetailRequest;
import com.zaldetix.xy.store.expert.model.OrdersModel;
import com.zaldetix.xy.store.expert.model.ProductModel;
import com.zaldetix.xy.store.expert.ui.OrdersItemListAdapter;
import com.zaldetix.xy.store.expert.ui.ProductDetailActivity;
import com.zaldetix.xy.store.expert.widget.OrderCancelPopup;
import com.zaldetix.xy.store.expert.widget.ProductSelectListener;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.TimeFormatter;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AgriculturalDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView orderNumView;// 订单编号
    private TextView timeView;// 订单时间
    private View includeView;// 包含view
    private TextView receiverView;// 收件人
    private TextView phoneView;// 电话号码
    private TextView addressView;// 地址
    private RecyclerView productList;// 商品列表
    private TextView moneyView;// 总金额
    private TextView feeView;// 运费
    private TextView phoneCallView;// 电话联系人
    private LinearLayout bottomLayout;// 底部布局
    private TextView stateView;// 状态
    private TextView deleteView;// 取消订单
    private TextView shipView;// 发货

    /**
     * Taken from the "id" extra. It stays 0 if the intent has no extras or the key is absent, and
     * loadOrder sends whatever value it holds.
     */
    private int orderId;
    /**
     * Null until loadOrder's parse succeeds; the call, ship and cancel buttons do nothing until
     * then.
     */
    private OrdersModel order;

    /**
     * Asks for confirmation, then sends one request to url, which selects the action, and updates
     * the order from the reply. It does nothing before the order has loaded, because both the
     * request parameter and the state update use the order field.
     */
    private void showConfirmDialog(final String url, String message) {
        if (order == null) {
            return;
        }
        final OrderCancelPopup popup = new OrderCancelPopup(this, message);
        popup.show();
        popup.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();

                DynamicUrlRequestEx req = new DynamicUrlRequestEx(url);
                // The numeric order id is sent as text, so an orderId of 42 becomes the parameter
                // "42".
                req.addParam("id", "" + order.orderId);
                apiClient.send(req, new ApiCallback() {
                    @Override
                    public void parseData(JSONObject data, boolean cache) throws JSONException {
                        super.parseData(data, cache);
                        // The new state is stored only when errNo is 0. optInt gives 0 when
                        // "state" is missing, so showOrderState then shows the fallback label with
                        // 0.
                        if (errNo == 0) {
                            order.state = data.optInt("state");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        // showLoading runs in onStart, so both the error path and the success path
                        // must hide it again.
                        hideLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }

                    @Override
                    public void onSuccess(String url, boolean cache) {
                        super.onSuccess(url, cache);
                        if (errNo == 0) {
                            // The screen is redrawn first. The same order object is then posted so
                            // subscribers see the new state.
                            showOrderState();
                            EventBus.getDefault().post(new OrderUpdateEvent(order));
                        }
                        hideLoading();
                    }
                });
            }
        });

        popup.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

    }

    /**
     * Fetches the order for orderId. parseData stores the model in the order field, and onSuccess
     * copies it into the views once errNo is 0 and a model exists. Otherwise the views stay as
     * laid out, and the loading indicator is hidden either way.
     */
    private void loadOrder() {
        OrderDetailRequest req = new OrderDetailRequest();
        req.addParam("id", "" + orderId);
        apiClient.send(req, new ApiCallback() {
            @Override
            public void parseData(JSONObject data, boolean cache) throws JSONException {
                super.parseData(data, cache);
                // optJSONObject yields null when the response has no object under "data".
                order = new OrdersModel(data.optJSONObject("data"));
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void onSuccess(String url, boolean cache) {
                super.onSuccess(url, cache);

                if (errNo == 0 && order != null) {
                    showOrderState();

                    // Null text fields are replaced by an empty string, so a missing code shows
                    // "订单编号：" rather than the word null that %s would print.
                    orderNumView.setText(String.format("订单编号：%s", order.code != null ? order.code : ""));
                    timeView.setText(TimeFormatter.formatRelativeTime(order.createTime));
                    receiverView.setText(String.format("收件人：%s", order.address.contact != null ? order.address.contact : ""));
                    phoneView.setText(String.format("电话：%s", order.address.tel != null ? order.address.tel : ""));
                    addressView.setText(String.format("送货地址：%s", order.address.fullAddr != null ? order.address.fullAddr : ""));

                    // Tapping a product row opens the product detail screen with that product's
                    // productId passed as BUNDLE_PID.
                    OrdersItemListAdapter adapter = new OrdersItemListAdapter(AgriculturalDetailActivity.this,
                            new ProductSelectListener() {
                                @Override
                                public void onProductSelected(ProductModel product) {
                                    Intent intent = new Intent(AgriculturalDetailActivity.this, ProductDetailActivity.class);
                                    intent.putExtra("BUNDLE_PID", product.productId);
                                    startActivity(intent);
                                }
                            });
                    adapter.addAll(order.details);
                    productList.setAdapter(adapter);

                    // The total line formats order.money + order.fee, and the fee line shows fee
                    // on its own inside the parenthesised note.
                    moneyView.setText(String.format(Locale.CHINESE, "%s", order.money + order.fee));
                    feeView.setText(String.format(Locale.CHINESE, "  (运费%s元)", order.fee));
                }

                hideLoading();
            }
        });
    }

    /**
     * Chooses the label and button visibility from order.state, so order must be non-null here.
     * Only state 1 shows the ship and cancel buttons. Any code not listed, for example 5, shows
     * "订单异常:5" with both buttons hidden.
     */
    private void showOrderState() {
        // 待卖家发货
        if (order.state == 1) {
            stateView.setText("待卖家发货");
            shipView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        }
        // 等待买家确认收货
        else if (order.state == 2) {
            stateView.setText("等待买家确认收货");
            shipView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }
        // 买家确认收货
        else if (order.state == 3) {
            stateView.setText("买家确认收货");
            shipView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }
        // 申请退货中
        else if (order.state == 4) {
            stateView.setText("申请退货中");
            shipView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }
        // 订单已被关闭
        else if (order.state == 10) {
            stateView.setText("订单已被关闭");
            shipView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }
        // 买家已取消订单
        else if (order.state == 11) {
            stateView.setText("买家已取消订单");
            shipView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }
        // 交易完成
        else if (order.state == 12) {
            stateView.setText("交易完成");
            shipView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        } else {
            stateView.setText(String.format("订单异常:%s", order.state));
            shipView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle arg = getIntent().getExtras();
        if (arg != null) {
            this.orderId = arg.getInt("id", 0);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // The layout is set in initView, and every findViewById below depends on it.
        setContentView(R.layout.activity_agricultural_detail);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("订单详情");

        this.orderNumView = findViewById(R.id.arg_detail_num_view);
        this.timeView = findViewById(R.id.arg_detail_time_view);
        this.includeView = findViewById(R.id.agr_detail_include);
        // The receiver, phone, address, product list, money and fee views live inside the included
        // layout, so they are looked up from includeView rather than from the activity.
        this.receiverView = this.includeView.findViewById(R.id.arg_receiver_view);
        this.phoneView = this.includeView.findViewById(R.id.arg_phone_num);
        this.addressView = this.includeView.findViewById(R.id.arg_address_expert_text);

        // 初始化商品列表
        this.productList = this.includeView.findViewById(R.id.agr_recycleview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        this.productList.setLayoutManager(manager);
        // The product list is made unable to take focus, in touch mode as well.
        this.productList.setFocusable(false);
        this.productList.setFocusableInTouchMode(false);


        this.moneyView = this.includeView.findViewById(R.id.arg_text_money);
        this.feeView = this.includeView.findViewById(R.id.agr_text_fee);
        this.phoneCallView = findViewById(R.id.text_relation_phone);
        this.phoneCallView.setOnClickListener(this);

        this.bottomLayout = findViewById(R.id.agr_detail_bottom);
        this.stateView = findViewById(R.id.agr_text_state);
        this.deleteView = findViewById(R.id.arg_text_dele);
        this.deleteView.setOnClickListener(this);
        this.shipView = findViewById(R.id.arg_text_send);
        this.shipView.setOnClickListener(this);

        // onError and onSuccess of loadOrder both hide the loading indicator shown here.
        loadOrder();
        showLoading();
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast are dropped before any action, so one burst of
        // taps cannot open two dialogs or send two requests.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (v == this.phoneCallView) {
            if (order == null) {
                return;
            }
            // The call dialog needs the loaded order. order.csp is passed as both of its first two
            // arguments.
            new CallPopupWindow(this, order.csp, order.csp,
                    "是否拨打2131165217客服电话").show();
        } else if (v == this.shipView) {
            // Ship and cancel share the same confirm-and-send flow and differ only in endpoint and
            // prompt. Cancel passes an empty message.
            showConfirmDialog("http://shop.example:8088/shop/order/submit/ship", "您是否确认发货？");
        } else if (v == this.deleteView) {
            showConfirmDialog("http://shop.example:8088/shop/order/submit/cancel", "");
        }
    }
}
