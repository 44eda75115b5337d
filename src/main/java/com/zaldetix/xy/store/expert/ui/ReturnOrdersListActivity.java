/*
 * Shows the line items of one order for a return, along with the order code, its relative creation
 * time, a return detail link and a customer service call button. The order comes from the intent
 * in initData, and initView uses it to fill the list from order.details. The activity is the
 * adapter's CountListener, and a reported count opens the return reason form for this order. It
 * also listens on the EventBus for updated line items and copies their new state into the matching
 * rows.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.CallPopupWindow;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.holder.OrderDetailsModelHolder;
import com.zaldetix.xy.store.expert.model.OrdelDetailsModel;
import com.zaldetix.xy.store.expert.model.OrdersModel;
import com.zaldetix.xy.store.expert.widget.CountListener;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.TimeFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The clicks, onCountChanged and the event handler all read order or adapter, and both are set
 * only when the intent carried a model.
 */
public class ReturnOrdersListActivity extends BaseActivity implements View.OnClickListener, CountListener {

    private RecyclerView recyclerView;
    private TextView    orderNumberView;
    private TextView    timeView;
    private TextView    detailButton;
    private TextView    phoneButton;

    private OrdersModel order;
    private ReturnOrderListAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_return_orders_list);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("退货");
        orderNumberView = findViewById(R.id.return_detail_num_view);
        recyclerView = findViewById(R.id.recylerViewList);
        timeView = findViewById(R.id.return_detail_time_view);
        detailButton = findViewById(R.id.return_order_detail_text);
        detailButton.setOnClickListener(this);
        phoneButton = findViewById(R.id.return_order_phone_text);
        phoneButton.setOnClickListener(this);

        // The list, order code and time are filled only when an order was passed; otherwise the
        // views keep their layout defaults.
        if (order != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ReturnOrderListAdapter(this, this);
            // Rows are copied once from order.details; later state changes arrive only through
            // onOrdersReturnUpdateEvent.
            adapter.addAll(order.details);
            recyclerView.setAdapter(adapter);
            orderNumberView.setText(String.format("订单编号：%s", order.code));
            // createTime is shown relative to the current time rather than as an absolute date.
            timeView.setText(TimeFormatter.formatRelativeTime(order.createTime));
        }
    }

    @Override
    public void onCountChanged(int count) {
        // count goes out as the lid extra, together with the order id, the apply-return endpoint
        // and a title, so CancelOrdersActivity serves here as the return reason form.
        Intent intent = new Intent(this, CancelOrdersActivity.class);
        intent.putExtra("lid", count);
        intent.putExtra("id",order.orderId);
        intent.putExtra("pathurl", "http://shop.example:8088/customer/order/submit/applyreturn");
        intent.putExtra("title", "退货原因");
        startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            order = extras.getParcelable("model");
        }
    }


    @Override
    public void onClick(View v) {
        // isFastClick drops rapid repeat taps, so one tap opens at most one screen or popup.
        if (!ClickUtils.isFastClick()) {
            if (v == detailButton) {
                // Opens CancelDetailActivity pointed at the return detail endpoint for this
                // order's id.
                Intent intent1 = new Intent(this, CancelDetailActivity.class);
                intent1.putExtra("id", order.orderId);
                intent1.putExtra("pathurl", "http://shop.example:8088/customer/order/returndetail");
                startActivity(intent1);
            } else if (v == phoneButton) {
                // The order's csp value is passed as both of the first two popup arguments.
                new CallPopupWindow(this, order.csp, order.csp, "您是否拨打2131165217客服电话").show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy before super, so the bus can
        // deliver updates for the whole life of the screen and drops it before it is torn down.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onOrdersReturnUpdateEvent(final OrderDetailsModelHolder holder) {
        // Matches rows by orderLineId and overwrites only their state field; null rows are skipped
        // in both steps.
        adapter.updateMatching(new RefreshAdapter.ItemMatcher<OrdelDetailsModel>() {
            @Override
            public boolean matches(int position, OrdelDetailsModel item) {
                return item != null && item.orderLineId == holder.orderDetails.orderLineId;
            }

            @Override
            public void onMatched(int position, OrdelDetailsModel item) {
                if (item != null) {
                    item.state = holder.orderDetails.state;
                }
            }
        });
    }
}
