/*
 * Shows one tab of a paged order list, filtered by a state label read from the "TAG" argument,
 * with "待付款" as the default. loadOrders asks for 15 orders from a page cursor. parseData stores
 * the cursor the server returns into pageIndex, and load-more then uses it. A refresh, or a
 * PayStateUpdateEvent from EventBus, reloads from page 0, and an OrdersModelHolder event replaces
 * the adapter items directly.
 */
package com.zaldetix.xy.store.expert.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.store.expert.holder.OrdersModelHolder;
import com.zaldetix.xy.store.expert.holder.PayStateUpdateEvent;
import com.zaldetix.xy.store.expert.model.OrdersModel;
import com.zaldetix.xy.store.expert.request.CustomUrlRequest2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */

public class OrderListFragment extends BaseFragment {
    private OrderListAdapter adapter;

    private PullRefreshLayout refreshLayout;
    /**
     * The cursor for the next page, taken from the last response's "pren". 0 means the first page.
     */
    private int pageIndex = 0;
    private View emptyView;
    /**
     * The label arriving under "TAG" picks the state code sent in loadOrders.
     */
    private String orderState = "待付款";

    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {
            loadOrders(0);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onLoadComplete(boolean force) {

        }

        @Override
        public void onLoadMore() {
            // Continues from the cursor the server returned last, not from a count kept on this
            // side.
            loadOrders(pageIndex);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderState = bundle.getString("TAG", "待付款");
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onOrderListUpdateEvent(OrdersModelHolder holder) {
        // Puts the event's orders into the adapter without a network round trip.
        adapter.replaceItem(holder.orders);
    }

    @Subscribe
    public void onPayStateUpdateEvent(PayStateUpdateEvent holder) {
        loadOrders(0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_order_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        emptyView = findView(R.id.order_empty);
        refreshLayout = findView(R.id.listview);
        adapter = new OrderListAdapter(getBaseActivity());
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        loadOrders(0);
        // Loading is shown after the request is queued and hidden in both callbacks.
        getBaseActivity().showLoading();
    }

    private void loadOrders(final int page) {
        CustomUrlRequest2 request = new CustomUrlRequest2("http://api.example:8088/customer/order/list");
        request.addParam("rn", "15");
        request.addParam("pren", "" + page);
        // The labels map to state codes 1, 2 and 0. Any other label sends no state parameter.
        if (orderState.equals("待付款")) {
            request.addParam("state", "1");
        } else if (orderState.equals("待收货")) {
            request.addParam("state", "2");
        } else if (orderState.equals("全部订单")) {
            request.addParam("state", "0");
        }

        getTaskExecutor().send(request, new ApiCallback() {
            ArrayList<OrdersModel> orders = new ArrayList<>();
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                getBaseActivity().hideLoading();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String url, boolean fromCache) {
                super.onSuccess(url, fromCache);
                if (errNo == 0) {
                    // Page 0 clears the adapter first, so a refresh replaces the list instead of
                    // appending to it. An empty later page leaves the list unchanged. Only an
                    // empty first page shows emptyView.
                    if (page == 0) {
                        adapter.clear();
                    }
                    if (orders.size() > 0) {
                        adapter.loadData(page == 0, 15, refreshLayout, orders);
                    } else if (page == 0 && orders.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setEmptyView(emptyView);
                    }
                }
                refreshLayout.setRefreshing(false);
                getBaseActivity().hideLoading();
            }

            @Override
            public void parseData(JSONObject jsonObject, boolean fromCache) throws JSONException {
                super.parseData(jsonObject, fromCache);
                // This is overwritten on every response, refreshes included, so load-more always
                // follows the latest reply.
                pageIndex = jsonObject.optInt("pren");
                JSONArray array = jsonObject.optJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    OrdersModel model = new OrdersModel(array.getJSONObject(i));
                    orders.add(model);
                }

            }
        });
    }
}
