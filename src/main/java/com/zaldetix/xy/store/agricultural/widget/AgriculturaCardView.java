/*
 * Binds one order to a card: receiver, phone and address lines, a nested list of the order's
 * products, the total and fare, and a status label with an action button chosen from order.state.
 * Taps on the card body, the info block or a product row open a detail screen, which is a
 * return-detail screen for the return states 21 to 24. The action button is visible only in states
 * 1, 21 and 22. It asks for confirmation through OrderCancelPopup, then posts the matching order
 * action; the state in the reply is written back into the order and the card is bound again.
 * setInfo must run before any click, because the click paths read the order field.
 */
package com.zaldetix.xy.store.agricultural.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.agricultural.request.OrderActionRequest;
import com.zaldetix.xy.store.agricultural.ui.AgriculturalDetailActivity;
import com.zaldetix.xy.store.expert.model.OrdersModel;
import com.zaldetix.xy.store.expert.model.ProductModel;
import com.zaldetix.xy.store.expert.ui.CancelDetailActivity;
import com.zaldetix.xy.store.expert.ui.OrdersItemListAdapter;
import com.zaldetix.xy.store.expert.widget.OrderCancelPopup;
import com.zaldetix.xy.store.expert.widget.ProductSelectListener;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AgriculturaCardView extends BaseCardView implements View.OnClickListener, ProductSelectListener {
    private TextView stateView;
    private View infoInclude;
    private View firstTextView;
    private View firstView;
    private TextView receiverView;
    private TextView phoneView;
    private TextView addressView;
    private TextView moneyView;
    private TextView feeView;
    private TextView actionButton;
    /**
     * Set by setInfo and shared by bindState, the click handlers and the action callback, which
     * writes the new state into it.
     */
    private OrdersModel order;
    private RecyclerView productList;

    public AgriculturaCardView(Context context) {
        super(context);
    }

    public AgriculturaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgriculturaCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * cost carries the endpoint address handed to OrderActionRequest, not an amount. The request
     * is sent only after the confirm button; cancel just dismisses the popup. act is sent as the
     * "act" parameter only when it is above 0, so shipping and confirming a received return send
     * just the order id, while agreeing to a return also sends act 1. A loading indicator shows
     * from onStart until success or error.
     */
    private void confirmAction(String cost, String message, int act) {
        final String url = cost;
        final int state = act;
        final OrderCancelPopup popup = new OrderCancelPopup(getBaseActivity(), message);
        popup.show();
        popup.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                OrderActionRequest request = new OrderActionRequest(url);
                if (state > 0) {
                    request.addParam("act", state + "");
                }
                request.addParam("id", order.orderId + "");
                getBaseActivity().apiClient.send(request, new ApiCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        getBaseActivity().hideLoading();
                    }

                    @Override
                    public void onSuccess(String response, boolean cached) {
                        super.onSuccess(response, cached);
                        if (errNo == 0) {
                            // bindState runs only when errNo is 0, after parseData has stored the
                            // new state, so the card relabels itself without a reload.
                            bindState();
                        }
                        getBaseActivity().hideLoading();
                    }

                    @Override
                    public void parseData(JSONObject json, boolean cached) throws JSONException {
                        super.parseData(json, cached);
                        // The state is replaced only when errNo is 0. optInt yields 0 for a
                        // missing "state", and bindState shows state 0 with no label and no
                        // button.
                        if (errNo == 0) {
                            order.state = json.optInt("state");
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
        popup.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
    }

    /**
     * Maps order.state to the label and the action button. Only states 1, 21 and 22 show the
     * button, matching the three branches in onClick. States 3 and 12 share one label. Any code
     * not listed shows an error label with the raw number: state 7, for example, prints 7 after
     * the colon. The button's horizontal padding is 10dp in state 22 and 24dp in states 1 and 21.
     */
    private void bindState() {
        if (order.state == 0) {
            // no status is shown for state 0
            stateView.setText("");
            actionButton.setVisibility(GONE);
        } else if (order.state == 1) {
            //待发货
            stateView.setText("待发货");
            actionButton.setVisibility(VISIBLE);
            actionButton.setText("发货");
            actionButton.setPadding(DensityUtils.dpToPx(24), DensityUtils.dpToPx(7), DensityUtils.dpToPx(24), DensityUtils.dpToPx(7));
        } else if (order.state == 2) {
            //等待买家确认收货
            stateView.setText("等待买家确认收货");
            actionButton.setVisibility(GONE);
        } else if (order.state == 3) {
            //交易成功
            stateView.setText("交易完成");
            actionButton.setVisibility(GONE);
        } else if (order.state == 4) {
            //退货中
            stateView.setText("退货中");
            actionButton.setVisibility(GONE);
        } else if (order.state == 10) {
            //订单已关闭
            stateView.setText("订单已关闭");
            actionButton.setVisibility(GONE);
        } else if (order.state == 11) {
            //订单已被取消
            stateView.setText("订单已被取消");
            actionButton.setVisibility(GONE);
        } else if (order.state == 12) {
            //订单已完成
            stateView.setText("交易完成");
            actionButton.setVisibility(GONE);

        } else if (order.state == 21) {
            //买家申请退货
            stateView.setText("买家申请退货");
            actionButton.setVisibility(VISIBLE);
            actionButton.setText("同意");
            actionButton.setPadding(DensityUtils.dpToPx(24), DensityUtils.dpToPx(7), DensityUtils.dpToPx(24), DensityUtils.dpToPx(7));
        } else if (order.state == 22) {
            //退货交易进行中
            stateView.setText("退货交易进行中");
            actionButton.setVisibility(VISIBLE);
            actionButton.setText("确认收货");
            actionButton.setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(7), DensityUtils.dpToPx(10), DensityUtils.dpToPx(7));
        } else if (order.state == 23) {
            //退货申请被拒绝
            stateView.setText("退货申请被拒绝");
            actionButton.setVisibility(GONE);
        } else if (order.state == 24) {
            //退货交易完成
            stateView.setText("退货交易完成");
            actionButton.setVisibility(GONE);
        } else {
            //订单异常
            stateView.setText(String.format("订单异常:%s", order.state));
            actionButton.setVisibility(GONE);
        }
    }

    /**
     * States 21 to 24 open CancelDetailActivity with the order id and the return-detail endpoint
     * in "pathurl"; every other state opens AgriculturalDetailActivity with only the id.
     */
    private void getOnclick() {
        if (order.state == 21 || order.state == 22 || order.state == 23 || order.state == 24) {
            Intent intent = new Intent(getBaseActivity(), CancelDetailActivity.class);
            intent.putExtra("id", order.orderId);
            intent.putExtra("pathurl", "http://api.example:8088/shop/order/returndetail");
            getBaseActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getBaseActivity(), AgriculturalDetailActivity.class);
            intent.putExtra("id", order.orderId);
            getBaseActivity().startActivity(intent);
        }

    }

    /**
     * Product rows sit inside the info block in a vertical list; innerView, the info block and the
     * action button all share this card's click handler.
     */
    @Override
    protected void initViews() {
        firstTextView = findView(R.id.first_text_view);
        firstView = findView(R.id.agr_first_view);
        infoInclude = findView(R.id.agr_text_include);
        infoInclude.setOnClickListener(this);
        receiverView = infoInclude.findViewById(R.id.arg_receiver_view);
        phoneView = infoInclude.findViewById(R.id.arg_phone_num);
        addressView = infoInclude.findViewById(R.id.arg_address_expert_text);
        productList = infoInclude.findViewById(R.id.agr_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productList.setLayoutManager(layoutManager);
        moneyView = infoInclude.findViewById(R.id.arg_text_money);
        feeView = infoInclude.findViewById(R.id.agr_text_fee);
        stateView = findView(R.id.arg_text_state);
        actionButton = findView(R.id.agr_text_aliapy);
        actionButton.setOnClickListener(this);
        innerView.setOnClickListener(this);
    }

    @Override
    public void onProductSelected(ProductModel product) {
        getOnclick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_agricultura;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any navigation or popup.
        if (ClickUtils.isFastClick())
            return;
        if (v == infoInclude || v == innerView) {
            getOnclick();
        } else if (v == actionButton) {
            // These branches match the states in which bindState shows the button; in any other
            // state a tap does nothing.
            if (order.state == 1) {
                // 发货操作
                confirmAction("http://api.example:8088/shop/order/submit/ship", "您是否确认发货？", 0);
            } else if (order.state == 21 /*买家申请退货*/) {
                // 同意
                confirmAction("http://api.example:8088/shop/order/submit/replyreturn", "您确定要同意退货吗？", 1);
            } else if (order.state == 22 /*退货交易进行中*/) {
                // 确认收货
                confirmAction("http://api.example:8088/shop/order/submit/receivedreturn", "您确定收到货了吗？", 0);
            }
        }
    }

    /**
     * isFirst true hides both views, and false shows them.
     */
    public void setFirst(boolean isFirst) {
        firstTextView.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        firstView.setVisibility(isFirst ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setInfo(Object info) {
        if (info instanceof OrdersModel) {
            order = (OrdersModel) info;
            // A null contact, phone or address text shows as an empty value after its label;
            // order.address itself is read without a null check.
            receiverView.setText(String.format("收件人：%s", order.address.contact != null ? order.address.contact : ""));
            phoneView.setText(String.format("电话：%s", order.address.tel != null ? order.address.tel : ""));
            addressView.setText(String.format(
                    "送货地址：%s", order.address.fullAddr != null ? order.address.fullAddr : ""
            ));
            // A new adapter is built on every bind, with this card as the selection listener, so
            // product taps reach onProductSelected.
            OrdersItemListAdapter adapter = new OrdersItemListAdapter(getBaseActivity(), this);
            adapter.addAll(order.details);
            productList.setAdapter(adapter);
            // The total shows order.money + order.fee, and the fare line repeats the fee on its
            // own.
            moneyView.setText(String.format(Locale.CHINESE, "%s", order.money + order.fee));
            feeView.setText(String.format(Locale.CHINESE, "  (运费%s元)", order.fee));
            // Runs last, so the status label and button reflect the order just bound.
            bindState();
        }
    }
}
