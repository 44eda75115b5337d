/*
 * Shows one order, fetched by the id passed in the intent, and offers actions that depend on its
 * state: pay, invite another person to pay, cancel, confirm receipt, or start a return. initView
 * binds the views and calls loadOrderDetail. Its parseData replaces the shared order field, and
 * its onSuccess fills the screen and calls updateActionButtons. The cancel and confirm-receipt
 * flows send their own requests, write the returned state into that same order object, redraw the
 * buttons through updateActionButtons and post an EventBus event carrying the order. The activity
 * also subscribes to OrderDetailsModelHolder events and reloads the whole order when one arrives.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.CallPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.store.expert.holder.EmptyHolder;
import com.zaldetix.xy.store.expert.holder.OrderDetailsModelHolder;
import com.zaldetix.xy.store.expert.holder.OrdersModelHolder;
import com.zaldetix.xy.store.expert.request.OrderCancelRequest;
import com.zaldetix.xy.store.expert.request.OrderDetailRequest;
import com.zaldetix.xy.store.expert.request.OrderReceivedRequest;
import com.zaldetix.xy.store.expert.model.OrdersModel;
import com.zaldetix.xy.store.expert.model.ProductModel;
import com.zaldetix.xy.store.expert.widget.OrderCancelPopup;
import com.zaldetix.xy.store.expert.widget.ProductSelectListener;
import com.zaldetix.xy.store.expert.widget.ReadyMoneyCancelPopup;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.TimeFormatter;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类 功 能: 订单 详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {


    private ImageView statusImage;

    private TextView receiverText;
    private TextView phoneText;
    private TextView addressText;

    private LinearLayout timeLayout;
    private TextView orderIdLabel;
    private TextView orderIdText;
    private TextView orderTimeText;
    private TextView rebateText;
    private TextView shopNumText;
    private TextView moneyText;
    private TextView feeText;
    private RecyclerView productList;

    private TextView contactPhoneButton;

    private LinearLayout bottomLayout;

    private TextView primaryButton;
    private TextView deleteButton;

    private TextView inviteButton;

    private LinearLayout payLayout;

    private TextView deliveryTypeText;
    private LinearLayout shopLayout;
    private TextView shopReceiverText;
    private TextView shopPhoneText;
    private TextView shopAddressText;

    /**
     * Read from the "id" extra in initData; stays 0 when the intent carries no extras. Every
     * request on this screen sends this value, not order.orderId.
     */
    private int orderId;
    /**
     * Null until the first detail response is parsed, then replaced by a new object on each
     * reload. The cancel and receipt responses change its state in place, and onClick reads it for
     * the primary, contact and invite buttons.
     */
    private OrdersModel order;

    /**
     * Built once in initView and reused for every return request. Each time the return flow shows
     * it, its confirm and cancel listeners are set again.
     */
    private ReadyMoneyCancelPopup returnDialog;

    @Override
    protected void initView() {
        super.initView();
        this.setContentView(R.layout.activity_order_detail);

        this.statusImage = this.findViewById(R.id.detail_head_image);

        BaseTitleBar mBaseTitleBar = this.findViewById(R.id.title_bar);
        mBaseTitleBar.bindActivity(this);
        mBaseTitleBar.setTitle("订单详情");

        this.receiverText = this.findViewById(R.id.text_receiver_view);
        this.phoneText = this.findViewById(R.id.text_phone_num);
        this.addressText = this.findViewById(R.id.address_expert_text);

        // The order summary block is an included layout, so its views are looked up inside
        // orderDetailView rather than in the whole activity. For this screen the time row is shown
        // and the separate order-number label is hidden.
        View orderDetailView = this.findViewById(R.id.orders_detail_include);

        this.timeLayout = orderDetailView.findViewById(R.id.text_time_layout);
        this.timeLayout.setVisibility(View.VISIBLE);

        this.orderIdLabel = orderDetailView.findViewById(R.id.order_id);
        this.orderIdLabel.setVisibility(View.GONE);
        this.orderIdText = orderDetailView.findViewById(R.id.order_id_num);
        this.orderTimeText = orderDetailView.findViewById(R.id.order_id_time);
        this.rebateText = orderDetailView.findViewById(R.id.order_rebate);
        this.shopNumText = orderDetailView.findViewById(R.id.order_shop_num);
        this.moneyText = orderDetailView.findViewById(R.id.order_money);
        this.feeText = orderDetailView.findViewById(R.id.order_fee);

        // The product list lays out vertically and is made non-focusable in both touch and
        // non-touch modes.
        this.productList = orderDetailView.findViewById(R.id.order_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.productList.setLayoutManager(layoutManager);
        this.productList.setFocusable(false);
        this .productList.setFocusableInTouchMode(false);

        // The contact, primary, delete and invite buttons all route to this activity's onClick,
        // which tells them apart by comparing view identity.
        this.contactPhoneButton = findViewById(R.id.text_relation_phone);
        this.contactPhoneButton.setOnClickListener(this);

        this.bottomLayout = this.findViewById(R.id.bottom_order_layout);

        this.primaryButton = this.findViewById(R.id.order_text_aliapy);
        this.primaryButton.setOnClickListener(this);
        this.deleteButton = this.findViewById(R.id.order_text_dele);
        this.deleteButton.setOnClickListener(this);

        this.inviteButton = this.findViewById(R.id.order_text_invite);
        this.inviteButton.setOnClickListener(this);

        this.payLayout = this.findViewById(R.id.aliapy_layout);
        this.payLayout.setVisibility(View.VISIBLE);

        this.deliveryTypeText = this.findViewById(R.id.delivery_order_text_view);

        this.shopLayout = this.findViewById(R.id.shop_layout_bottom);
        View shopInfoView = this.findViewById(R.id.shop_include_detail);
        this.shopReceiverText = shopInfoView.findViewById(R.id.text_receiver_shop_view);
        this.shopPhoneText = shopInfoView.findViewById(R.id.text_phone_shop_num);
        this.shopAddressText = shopInfoView.findViewById(R.id.address_expert_shop_text);

        this.returnDialog = new ReadyMoneyCancelPopup(this);

        // loadOrderDetail sends whatever orderId holds at this point, so the id extra must already
        // have been read by initData. hideLoading is called from the callback's onError and at the
        // end of its onSuccess.
        this.loadOrderDetail();
        this.showLoading();
    }

    @Override
    protected void initData() {
        super.initData();
        // getInt falls back to 0 when the extras lack an "id" key, so a missing key and missing
        // extras both send id "0".
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            this.orderId = b.getInt("id", 0);
        }
    }

    @Override
    public void onClick(View v) {

        // Taps that ClickUtils reports as too quick are dropped before any branch runs, so a
        // double tap cannot open two dialogs or start two payments.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // The delete button always cancels with type 0, whatever the state; updateActionButtons
        // sets it visible only in state 0.
        if (v == this.deleteButton) {
            this.showCancelDialog(0);
        } else if (v == this.primaryButton) {
            if (this.order.state == 0) {
                this.goToPay();
            } else if (this.order.state == 1) {
                this.showCancelDialog(1);
            } else if (this.order.state == 2) {
                this.showConfirmReceiptDialog();
            } else if (this.order.state == 12) {
                // canReturn comes from the loaded order, and it is also set to true locally after
                // a confirmed receipt.
                if (this.order.canReturn) {
                    // When couponAble is set, the confirmation popup must be accepted
                    // before the return list opens. Otherwise the return list opens at once with
                    // the whole order.
                    if (this.order.couponAble) {
                        this.returnDialog.show();
                        this.returnDialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                returnDialog.dismiss();
                                Intent intent = new Intent(OrderDetailActivity.this, ReturnOrdersListActivity.class);
                                // The whole OrdersModel goes in the "model" extra, the same as in
                                // the branch without the popup.
                                intent.putExtra("model", order);
                                startActivity(intent);
                            }
                        });
                        this.returnDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                returnDialog.dismiss();
                            }
                        });
                    } else {
                        Intent intent = new Intent(this, ReturnOrdersListActivity.class);
                        intent.putExtra("model", order);
                        startActivity(intent);
                    }
                } else {
                    ToastHelper.getInstance().setText("您的订单超过退货时间，现不能退货").show();
                }
            }
        } else if (v == this.contactPhoneButton && this.order != null) {
            // order.shop.phone is passed twice to CallPopupWindow. The null check keeps this
            // branch from running before the first load has set order.
            CallPopupWindow dialog = new CallPopupWindow(this, order.shop.phone, order.shop.phone, "是否拨打客服联系卖家");
            dialog.show();
        } else if (v == this.inviteButton) {
            //  发起代付
            PayCenterActivity.startPayById(this, this.order.orderId);

        }
    }

    /**
     * Asks for confirmation, then cancels the order identified by the orderId field. On success,
     * cancelType 0 (delete button) posts an EmptyHolder and type 1 (primary button in state 1)
     * posts an OrdersModelHolder with the updated order, so subscribers receive different events
     * for the two entry points.
     */
    private void showCancelDialog(final int cancelType) {

        final OrderCancelPopup dialog = new OrderCancelPopup(this, "您确定要取消订单吗？");
        dialog.show();
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is dismissed before the request is sent; onStart shows the loading
                // indicator, and both onError and onSuccess hide it.
                dialog.dismiss();

                OrderCancelRequest request = new OrderCancelRequest();
                request.addParam("id", "" + orderId);
                apiClient.send(request, new ApiCallback() {
                    @Override
                    public void onError(VolleyError errorCode) {
                        super.onError(errorCode);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String jsonString, boolean isFromCAche) {
                        super.onSuccess(jsonString, isFromCAche);

                        // updateActionButtons relies on parseData having stored the response's
                        // state in order, so the status image matches the state the server
                        // returned.
                        if (this.errNo == 0) {
                            ToastHelper.getInstance().setText("订单取消成功").show();

                            updateActionButtons();
                            // Hidden after updateActionButtons, so no action button stays visible
                            // on a cancelled order, even when the returned state is one that
                            // normally shows the bar.
                            bottomLayout.setVisibility(View.GONE);
                            if (cancelType == 0 ) {
                                EventBus.getDefault().post(new EmptyHolder());
                            } else {
                                EventBus.getDefault().post(new OrdersModelHolder(order));
                            }

                        }

                        hideLoading();
                    }

                    @Override
                    public void parseData(JSONObject jsonObject, boolean isFromCache) throws JSONException {
                        super.parseData(jsonObject, isFromCache);
                        // Only an error-free response overwrites the state. optInt gives 0 when
                        // the response has no "state" field, which updateActionButtons then treats
                        // as state 0.
                        if (this.errNo == 0) {
                            order.state = jsonObject.optInt("state");
                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }
                });

            }
        });

        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the order by orderId and rebuilds the whole screen from the response. It runs from
     * initView and again for each OrderDetailsModelHolder event.
     */
    private void loadOrderDetail() {
        OrderDetailRequest request = new OrderDetailRequest();
        request.addParam("id", "" + this.orderId);
        this.apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError errorCode) {
                super.onError(errorCode);
                hideLoading();
            }

            @Override
            public void onSuccess(String jsonString, boolean isFromCAche) {
                super.onSuccess(jsonString, isFromCAche);

                if (this.errNo == 0) {
                    // If order was never parsed, or its orderId is 0 or below, the order counts as
                    // deleted: the user is told and the activity closes before anything is drawn.
                    if (order == null || order.orderId <= 0) {
                        ToastHelper.getInstance().setText("订单已删除").show();
                        finish();
                        return;
                    }
                    // Runs on every reload, so after an event-driven refresh the status image and
                    // bottom bar follow the latest state.
                    updateActionButtons();

                    // Each address field falls back to an empty string, so a missing value prints
                    // as the bare label instead of "null".
                    receiverText.setText(String.format("收件人：%s", order.address.contact != null ? order.address.contact : ""));
                    phoneText.setText(String.format("电话：%s", order.address.tel != null ? order.address.tel : ""));
                    addressText.setText(String.format("收货地址：%s", order.address.fullAddr != null ? order.address.fullAddr : ""));

                    // The shown order number is order.code, not the numeric orderId that the
                    // requests send.
                    orderIdText.setText(String.format("订单编号：%s", order.code));
                    orderTimeText.setText(TimeFormatter.formatRelativeTime(order.createTime));
                    rebateText.setText(String.format("奖励%s元", order.rebate));
                    shopNumText.setText(String.format("共%s件商品  合计", order.quantity));
                    // The amount shown includes freight. For example, money 100 and fee 8
                    // display 108.00, and the fee line reads "(含运费8元)".
                    moneyText.setText(String.format(Locale.CHINESE, "%.2f", order.money + order.fee));
                    feeText.setText(String.format(Locale.CHINESE, "  (含运费%s元)", order.fee));

                    // A new adapter is built on each load, so a reload replaces the product list
                    // instead of adding to it. Tapping a product opens its detail screen with the
                    // product id in BUNDLE_PID.
                    OrdersItemListAdapter adapter = new OrdersItemListAdapter(OrderDetailActivity.this, new ProductSelectListener() {
                        @Override
                        public void onProductSelected(ProductModel product) {
                            Intent intent = new Intent(OrderDetailActivity.this, ProductDetailActivity.class);
                            intent.putExtra("BUNDLE_PID", product.productId);
                            startActivity(intent);
                        }
                    });
                    adapter.addAll(order.details);
                    productList.setAdapter(adapter);

                    // A delivery value of 0 hides the pickup shop block. Any other value shows it
                    // and fills it from order.shop, using the same empty-string fallbacks.
                    if (order.delivery == 0) {
                        // 送货上门
                        deliveryTypeText.setText("送货上门");
                        shopLayout.setVisibility(View.GONE);
                    } else {
                        // 上门自提
                        deliveryTypeText.setText("上门自提");
                        shopLayout.setVisibility(View.VISIBLE);
                        shopReceiverText.setText(String.format("联系人：%s", order.shop.contact != null ? order.shop.contact : ""));
                        shopPhoneText.setText(String.format("电话：%s", order.shop.phone  != null ? order.shop.phone : ""));
                        shopAddressText.setText(String.format("提货地址：%s", order.shop.address != null ? order.shop.address : ""));
                    }
                }


                // Also reached when errNo is non-zero, in which case the screen keeps its previous
                // contents.
                hideLoading();
            }

            @Override
            public void parseData(JSONObject jsonObject, boolean isFromCache) throws JSONException {
                super.parseData(jsonObject, isFromCache);
                // order is replaced on every parsed response, whatever errNo is. optJSONObject
                // gives null when "data" is missing or not an object, and that null is passed to
                // the OrdersModel constructor.
                order = new OrdersModel(jsonObject.optJSONObject("data"));
            }
        });
    }

    /**
     * Sets the status image and bottom bar from order.state. States 0, 1, 2 and 12 show the bar
     * with buttons matching onClick's branches. States 3, 4, 10 and 11 hide it. Any other value
     * shows the primary button with the raw state; for example, state 7 reads "订单异常:7". Branches
     * set only some properties, so in state 0 and in unknown states the primary button keeps
     * whatever text and style the layout or an earlier call left.
     */
    private void updateActionButtons() {
        if (this.order.state == 0) {
            //  待付款
            statusImage.setImageResource(R.drawable.icon_wait_aliapy);
            bottomLayout.setVisibility(View.VISIBLE);
            // State 0 shows all three buttons: primary pays, invite starts pay-by-another, and
            // delete cancels.
            this.primaryButton.setVisibility(View.VISIBLE);
            this.inviteButton.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.VISIBLE);

        } else if (this.order.state == 1) {
            //  待发货
            statusImage.setImageResource(R.drawable.icon_wait_fa_image);
            bottomLayout.setVisibility(View.VISIBLE);
            this.primaryButton.setVisibility(View.VISIBLE);

            this.primaryButton.setText("取消订单");
            this.primaryButton.setTextColor(this.getResources().getColor(R.color.master_text_color_1));
            this.primaryButton.setPadding(
                    DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F),
                    DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F)
            );
            this.primaryButton.setBackgroundResource(R.drawable.btn_master_grey_stroke);

            this.inviteButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.GONE);

        } else if (this.order.state == 2) {
            // 待收货
            statusImage.setImageResource(R.drawable.icon_deliver_shop);
            bottomLayout.setVisibility(View.VISIBLE);
            this.primaryButton.setVisibility(View.VISIBLE);

            this.primaryButton.setText("确认收货");
            this.primaryButton.setTextColor(this.getResources().getColor(R.color.master_text_color_1));
            this.primaryButton.setPadding(
                    DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F),
                    DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F)
            );
            this.primaryButton.setBackgroundResource(R.drawable.btn_master_grey_stroke);

            this.inviteButton.setVisibility(View.GONE);

            this.deleteButton.setVisibility(View.GONE);
            this.deleteButton.setText("申请退货");
            this.primaryButton.setBackgroundResource(R.drawable.btn_master_grey_stroke);

        } else if (this.order.state == 3) {
            // 交易成功
            statusImage.setImageResource(R.drawable.icon_trade_ok);
            // States 3, 4, 10 and 11 offer no actions on this screen, so the whole bottom bar is
            // hidden and only the status image differs between them.
            bottomLayout.setVisibility(View.GONE);
        } else if (this.order.state == 4) {
            statusImage.setImageResource(R.drawable.icon_wait_aliapy);
            bottomLayout.setVisibility(View.GONE);
        } else if (this.order.state == 10) {
            // 交易关闭
            statusImage.setImageResource(R.drawable.icon_trade_close);
            bottomLayout.setVisibility(View.GONE);
        } else if (this.order.state == 11) {
            // 取消状态
            statusImage.setImageResource(R.drawable.icon_order_cancel);
            bottomLayout.setVisibility(View.GONE);
        } else if (this.order.state == 12) {
            // 退货
            statusImage.setImageResource(R.drawable.icon_trade_ok);
            bottomLayout.setVisibility(View.VISIBLE);
            this.primaryButton.setVisibility(View.VISIBLE);

            this.primaryButton.setText("退货");
            this.primaryButton.setTextColor(this.getResources().getColor(R.color.master_text_color_1));
            // The return label gets wider horizontal padding, 24 dp instead of the 10 dp used in
            // states 1 and 2.
            this.primaryButton.setPadding(
                    DensityUtils.dpToPx(24.0F), DensityUtils.dpToPx(7.0F),
                    DensityUtils.dpToPx(24.0F), DensityUtils.dpToPx(7.0F)
            );
            this.primaryButton.setBackgroundResource(R.drawable.btn_master_grey_stroke);

            this.inviteButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            this.primaryButton.setVisibility(View.VISIBLE);

            this.primaryButton.setText(String.format("订单异常:%s", this.order.state));
        }
    }

    /**
     * After a confirmed receipt, canReturn is set to true locally and the updated order is
     * posted. The new state from the response then decides which buttons show.
     */
    private void showConfirmReceiptDialog() {

        final OrderCancelPopup dialog = new OrderCancelPopup(this, "您确定要收货吗？");
        dialog.show();
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                OrderReceivedRequest request = new OrderReceivedRequest();
                request.addParam("id", "" + orderId);
                apiClient.send(request, new ApiCallback() {
                    @Override
                    public void onError(VolleyError errorCode) {
                        super.onError(errorCode);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String jsonString, boolean isFromCAche) {
                        super.onSuccess(jsonString, isFromCAche);

                        if (this.errNo == 0) {
                            ToastHelper.getInstance().setText("确认成功").show();
                            // canReturn is set before updateActionButtons and the post, so both
                            // the redrawn screen and event subscribers see the order as
                            // returnable.
                            order.canReturn = true;
                            updateActionButtons();
                            EventBus.getDefault().post(new OrdersModelHolder(order));
                        }

                        hideLoading();
                    }

                    @Override
                    public void parseData(JSONObject jsonObject, boolean isFromCache) throws JSONException {
                        super.parseData(jsonObject, isFromCache);
                        if (this.errNo == 0) {
                            // As in the cancel flow, only an error-free response overwrites
                            // order.state, and a missing field gives 0.
                            order.state = jsonObject.optInt("state");
                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }
                });


            }
        });

        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Pays for this single order (count 1) with its payTicket. The amount includes freight, the same
     * total shown on screen.
     */
    private void goToPay() {
        // This uses order.orderId from the parsed response, while the cancel and receipt requests
        // send the orderId field read from the intent.
        PayCenterActivity.startPayWithCount(this, 1, this.order.payTicket, this.order.orderId, this.order.money + this.order.fee);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscription for the
        // activity's whole lifetime, including while it is stopped. An OrderDetailsModelHolder
        // event therefore reloads the order even when the screen is not visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no further event reaches this activity once
        // it is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With no threadMode given, EventBus calls this method on the thread that posts the event.
     */
    @Subscribe
    public void onOrdersReturnUpdateEvent(OrderDetailsModelHolder holder) {
        this.loadOrderDetail();
    }

}
