/*
 * Renders one order as a card in a list and drives the actions allowed in its state. setInfo
 * stores the OrdersModel and fills the texts. It binds an OrdersItemListAdapter for the line
 * items, with this card as its ProductSelectListener. It then calls applyState, which maps the
 * numeric state to a status label and to the text, style and visibility of the two action buttons.
 * onClick reads the same state to choose what payButton does: open the pay center, or confirm and
 * send a cancel or receipt request, whose successful callback writes the returned state into
 * ordersModel and re-renders the card through applyState.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.expert.request.OrderCancelRequest;
import com.zaldetix.xy.store.expert.request.OrderReceivedRequest;
import com.zaldetix.xy.store.expert.model.OrdersModel;
import com.zaldetix.xy.store.expert.model.ProductModel;
import com.zaldetix.xy.store.expert.ui.OrderDetailActivity;
import com.zaldetix.xy.store.expert.ui.OrdersItemListAdapter;
import com.zaldetix.xy.store.expert.ui.PayCenterActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCardView extends BaseCardView implements View.OnClickListener, ProductSelectListener {
    //订单
    private OrdersModel ordersModel;
    private View orderInclude;
    private TextView shopNumText;
    private TextView orderIdText;
    private TextView rebateText;
    private RecyclerView recyclerView;
    private TextView moneyText;
    private TextView feeText;
    private TextView stateText;
    /**
     * Shown only in state 0, labelled for inviting payment; a tap opens the pay center by order id
     * through PayCenterActivity.startPayById.
     */
    private TextView deleteButton;
    /**
     * Shared action button whose meaning follows ordersModel.state: pay in state 0, cancel in 1,
     * confirm receipt in 2, and hidden in every other state.
     */
    private TextView payButton;

    /**
     * Toggled against firstInfoView by setFirst, so after that call exactly one of the two is
     * visible.
     */
    private View firstView;

    private View firstInfoView;

    private Context context;
    private LinearLayout textTimeLayout;

    public OrderCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OrderCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderCardView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Chooses the status label and button setup from ordersModel.state. It runs from setInfo and
     * again after a successful cancel or receipt, so each branch sets the visibility of both
     * buttons instead of relying on what an earlier state left. States 3, 4, 10, 11 and 12 and any
     * unlisted value end in applyDeletedState; an unlisted value also prints the raw number, so
     * state 7 shows 订单异常:7.
     */
    private void applyState() {
        if (ordersModel.state == 0) {
            stateText.setText("等待付款");
            deleteButton.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.VISIBLE);
            deleteButton.setText("邀请支付");
            payButton.setText(" 去支付 ");
            payButton.setTextColor(getResources().getColor(R.color.master_text_color_red));
            deleteButton.setTextColor(getResources().getColor(R.color.master_text_color_1));
            // The pay button gets wider horizontal padding (17dp) than the invite button (10dp);
            // values go through DensityUtils.dpToPx so they follow screen density.
            payButton.setPadding(DensityUtils.dpToPx(17.0F), DensityUtils.dpToPx(7.0F), DensityUtils.dpToPx(17.0F), DensityUtils.dpToPx(7.0F));
            deleteButton.setPadding(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F));
            payButton.setBackgroundResource(R.drawable.btn_master_red_stroke);
            deleteButton.setBackgroundResource(R.drawable.btn_master_grey_stroke);
        } else if (ordersModel.state == 1) {
            stateText.setText("等待发货");
            // In states 1 and 2 only payButton is shown, and onClick routes it to getCancelOrders
            // or getEnsureOrders respectively.
            deleteButton.setVisibility(View.GONE);
            payButton.setVisibility(View.VISIBLE);
            payButton.setText("取消订单");
            payButton.setTextColor(getResources().getColor(R.color.master_text_color_1));
            deleteButton.setPadding(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F));
            payButton.setBackgroundResource(R.drawable.btn_master_grey_stroke);
        } else if (ordersModel.state == 2) {
            stateText.setText("卖家已发货");
            deleteButton.setVisibility(View.GONE);
            payButton.setVisibility(View.VISIBLE);
            payButton.setText("确认收货");
            payButton.setTextColor(getResources().getColor(R.color.master_text_color_1));
            deleteButton.setPadding(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F));
            payButton.setBackgroundResource(R.drawable.btn_master_grey_stroke);
        } else if (ordersModel.state == 3) {
            stateText.setText("已确认收货");
            applyDeletedState();
        } else if (ordersModel.state == 4) {
            stateText.setText("退货流程中");
            applyDeletedState();
        } else if (ordersModel.state == 10) {
            stateText.setText("订单已关闭");
            applyDeletedState();
        } else if (ordersModel.state == 11) {
            stateText.setText("订单已被取消");
            applyDeletedState();
        } else if (ordersModel.state == 12) {
            stateText.setText("交易完成");
            applyDeletedState();
        } else {
            stateText.setText(String.format("订单异常:%s", ordersModel.state));
            applyDeletedState();
        }
    }

    /**
     * Used for every state with no action: both buttons are hidden, so neither can be tapped, and
     * onClick would ignore payButton anyway since it only handles states 0 to 2.
     */
    private void applyDeletedState() {
        deleteButton.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        payButton.setText("删除订单");
        payButton.setTextColor(getResources().getColor(R.color.master_text_color_1));
        deleteButton.setPadding(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F));
        payButton.setBackgroundResource(R.drawable.btn_master_grey_stroke);
    }

    /**
     * Pays for this single order: count 1, its payTicket and id, and the amount as money plus fee,
     * e.g. money 12.5 and fee 8 give 20.5, the same total setInfo shows in moneyText.
     */
    private void openPayCenter() {
        PayCenterActivity.startPayWithCount(getBaseActivity(), 1, ordersModel.payTicket,
                ordersModel.orderId, ordersModel.money + ordersModel.fee);
    }

    /**
     * 订单取消
     */
    private void getCancelOrders() {
        // The popup is shown before its listeners are attached; confirm dismisses it and sends the
        // request, cancel only dismisses it.
        final OrderCancelPopup popup = new OrderCancelPopup(getBaseActivity(), "您确定要取消订单吗？");
        popup.show();
        popup.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                OrderCancelRequest cancelRequest = new OrderCancelRequest();
                // The order id is sent as a string by concatenating it with an empty string.
                cancelRequest.addParam("id", "" + ordersModel.orderId);
                getBaseActivity().apiClient.send(cancelRequest, new ApiCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        getBaseActivity().hideLoading();
                    }

                    @Override
                    public void onSuccess(String msg, boolean fromCache) {
                        super.onSuccess(msg, fromCache);
                        // The toast and re-render happen only when the server's errNo is 0; the
                        // loading indicator is hidden whatever the outcome, and also on a network
                        // error.
                        if (errNo == 0) {
                            ToastHelper.getInstance().setText("订单取消成功").show();
                            applyState();
                        }
                        getBaseActivity().hideLoading();
                    }

                    @Override
                    public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                        super.parseData(data, fromCache);
                        if (errNo == 0) {
                            // The new state comes from the response's state field; optInt yields 0
                            // when that field is missing.
                            ordersModel.state = data.optInt("state");
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Loading starts with the request and is cleared in both onError and
                        // onSuccess.
                        getBaseActivity().showLoading();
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
     * 收货确认
     */
    private void getEnsureOrders() {
        // Same confirm, request and refresh flow as getCancelOrders, but sends
        // OrderReceivedRequest with a different prompt and success toast.
        final OrderCancelPopup popup = new OrderCancelPopup(getBaseActivity(), "您确定要收货吗？");
        popup.show();
        popup.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                OrderReceivedRequest receivedRequest = new OrderReceivedRequest();
                receivedRequest.addParam("id", "" + ordersModel.orderId);
                getBaseActivity().apiClient.send(receivedRequest, new ApiCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        getBaseActivity().hideLoading();
                    }

                    @Override
                    public void onSuccess(String msg, boolean fromCache) {
                        super.onSuccess(msg, fromCache);
                        if (errNo == 0) {
                            ToastHelper.getInstance().setText("确认成功").show();
                            applyState();
                        }
                        getBaseActivity().hideLoading();
                    }

                    @Override
                    public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                        super.parseData(data, fromCache);
                        if (errNo == 0) {
                            ordersModel.state = data.optInt("state");
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        getBaseActivity().showLoading();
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

    @Override
    protected void initViews() {
        firstView = findView(R.id.view_first);

        firstInfoView = findView(R.id.first_vi);

        //订单
        orderInclude = findView(R.id.order_include);
        // Taps on the order block, like taps on innerView, open the order detail screen in
        // onClick.
        orderInclude.setOnClickListener(this);
        textTimeLayout = orderInclude.findViewById(R.id.text_time_layout);

        orderIdText = ((TextView) orderInclude.findViewById(R.id.order_id));
        rebateText = ((TextView) orderInclude.findViewById(R.id.order_rebate));
        recyclerView = orderInclude.findViewById(R.id.order_recycleview);
        // Line items stack vertically in the nested RecyclerView; its adapter is set per order in
        // setInfo.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        moneyText = ((TextView) orderInclude.findViewById(R.id.order_money));
        feeText = ((TextView) orderInclude.findViewById(R.id.order_fee));
        // The state label and both buttons are looked up on the card itself, not inside
        // orderInclude.
        stateText = ((TextView) findView(R.id.order_state));
        deleteButton = ((TextView) findView(R.id.order_text_dele));    //邀请支付
        deleteButton.setOnClickListener(this);
        payButton = ((TextView) findView(R.id.order_text_aliapy));     //去支付 取消订单 确认收货 删除订单
        payButton.setOnClickListener(this);
        shopNumText = ((TextView) orderInclude.findViewById(R.id.order_shop_num));

        innerView.setOnClickListener(this);
    }

    @Override
    public void onProductSelected(ProductModel product) {
        Intent intent = new Intent(getBaseActivity(), OrderDetailActivity.class);
        intent.putExtra("id", ordersModel.orderId);
        getBaseActivity().startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_orders;
    }

    @Override
    public void onClick(View view) {
        // Ignores rapid repeat taps and any tap before setInfo has stored an OrdersModel.
        if (ClickUtils.isFastClick() || ordersModel == null) {//防重复点击
            return;
        }
        if (view == innerView || view == orderInclude) {
            Intent intent = new Intent(getBaseActivity(), OrderDetailActivity.class);
            intent.putExtra("id", ordersModel.orderId);
            getBaseActivity().startActivity(intent);
        } else if (view == payButton) {
            // Dispatch follows applyState: states 0, 1 and 2 are the only ones where payButton is
            // visible, and other states do nothing here.
            if (ordersModel.state == 0) {
                openPayCenter();
            } else if (ordersModel.state == 1) {
                getCancelOrders();
            } else if (ordersModel.state == 2) {
                getEnsureOrders();
            }
        } else if (view == deleteButton) {
            PayCenterActivity.startPayById(getBaseActivity(), ordersModel.orderId);
        }
    }

    /**
     * isFirst true shows firstInfoView and hides firstView; false does the reverse.
     */
    public void setFirst(boolean isFirst) {
        firstView.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        firstInfoView.setVisibility(isFirst ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setInfo(Object model) {
        // Models of any other type are ignored and the card keeps its previous content.
        if (model instanceof OrdersModel) {
            ordersModel = (OrdersModel) model;
            textTimeLayout.setVisibility(View.GONE);
            //订单
            orderIdText.setVisibility(View.VISIBLE);
            orderIdText.setText(ordersModel.code);
            // The rebate wording depends on isTdRoleOne of the current user model; both variants
            // put ordersModel.rebate into the text.
            if (UserManager.getInstance().getUserModel().isTdRoleOne()) {
                rebateText.setText(String.format("2131165217补贴%s元", ordersModel.rebate));
            } else {
                rebateText.setText(String.format("奖励%s元", ordersModel.rebate));
            }

            // A new adapter is built on every bind, with this card as listener so item taps reach
            // onProductSelected.
            OrdersItemListAdapter orderListAdapter = new OrdersItemListAdapter(getBaseActivity(), OrderCardView.this);

            orderListAdapter.addAll(ordersModel.details);

            recyclerView.setAdapter(orderListAdapter);
            // The nested list is made non-focusable, so it does not take focus when the card is
            // bound.
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
            // The total shown is money plus fee with two decimals, e.g. 12.5 and 8 print 20.50;
            // feeText then shows the freight part on its own.
            moneyText.setText(String.format(Locale.CHINESE, "%.2f", ordersModel.money + ordersModel.fee));
            feeText.setText(String.format(Locale.CHINESE, "  (含运费%s元)", ordersModel.fee));

            // The item count comes from ordersModel.quantity, not from the size of details.
            shopNumText.setText(String.format("共%s件商品  合计", ordersModel.quantity));

            // Called last, after ordersModel is assigned, because applyState reads its state.
            applyState();
        }
    }

}
