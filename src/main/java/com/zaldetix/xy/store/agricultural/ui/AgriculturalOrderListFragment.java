/*
 * Lists orders of one state in pages of 15, with pull-to-refresh and load-more. The state label
 * comes from the "TAG" argument, and loadOrders turns it into a numeric state parameter. The page
 * cursor from each reply is kept in pageIndex for the next load-more. Refreshes and the first load
 * ask for page 0, which clears the adapter, and an empty first page shows the empty view. While
 * the fragment is registered (onCreate to onDestroy), EventBus events update one order's state in
 * place or replace an order.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.agricultural.event.OrderEvent;
import com.zaldetix.xy.store.agricultural.event.OrderUpdateEvent;
import com.zaldetix.xy.store.agricultural.request.OrderListRequest;
import com.zaldetix.xy.store.expert.model.OrdersModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgriculturalOrderListFragment extends BaseFragment {
    private OrdersCardAdapter orderAdapter;
    private PullRefreshLayout refreshLayout;
    private TextView emptyText;
    private View emptyView;
    /**
     * Paging cursor passed to loadOrders on load-more and sent as "pren"; it is overwritten with
     * the "pren" value of each reply.
     */
    private int pageIndex = 0;
    private String orderState = "待发货";
    /**
     * Makes onVisible reload only on its first call after the views exist.
     */
    private boolean firstLoad = true;

    /**
     * pageNum 0 means a fresh first page. The four labels map to state 1, 2, 3, or 0 for all
     * orders; any other label sends no state parameter at all.
     */
    private void loadOrders(final int pageNum) {
        OrderListRequest request = new OrderListRequest();
        request.addParam("rn", "15");
        request.addParam("pren", pageNum + "");
        if (orderState.equals("待发货")) {
            request.addParam("state", "1");
        } else if (orderState.equals("已发货")) {
            request.addParam("state", "2");
        } else if (orderState.equals("退货单")) {
            request.addParam("state", "3");
        }else if(orderState.equals("全部订单")) {
            request.addParam("state", "0");
        }
        getTaskExecutor().send(request, new ApiCallback() {
            // Each request gets its own list, filled by parseData and read by onSuccess, so
            // results from overlapping requests are not mixed.
            ArrayList<OrdersModel> orders = new ArrayList<>();

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Both indicators are cleared on failure, so a failed request does not leave the
                // loading view or the spinner running.
                getBaseActivity().hideLoading();
                refreshLayout.setRefreshing(false);
            }
            @Override
            public void onSuccess(final String method, final boolean fromCache) {
                super.onSuccess(method, fromCache);
                if (errNo == 0) {
                    // Page 0 clears the old rows before new ones are added, so a refresh replaces
                    // the list instead of appending to it.
                    if (pageNum == 0) {
                        orderAdapter.clear();
                    }
                    if (orders.size() > 0) {
                        // The value 15 passed here is the same page size sent as "rn", together
                        // with whether this is the first page.
                        orderAdapter.loadData(pageNum == 0, 15, refreshLayout, orders);
                    } else if (pageNum == 0 && orders.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        refreshLayout.setEmptyView(emptyView);
                    }
                }
                // Runs for any errNo, so the indicators stop even when the server reports an
                // error.
                refreshLayout.setRefreshing(false);
                getBaseActivity().hideLoading();
            }

            @Override
            public void parseData(JSONObject object, boolean fromCache) throws JSONException {
                super.parseData(object, fromCache);
                // optInt gives 0 when "pren" is absent from the reply.
                pageIndex = object.optInt("pren");
                JSONArray array = object.optJSONArray("list");
                // A missing or non-array "list" yields null, so the loop adds nothing and the
                // reply counts as an empty page.
                for (int i = 0; array != null && i < array.length(); i++) {
                    OrdersModel order = new OrdersModel(array.getJSONObject(i));
                    orders.add(order);
                }
            }
        });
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
        emptyText = findView(R.id.te2);
        orderAdapter = new OrdersCardAdapter(getBaseActivity());
        refreshLayout.setAdapter(orderAdapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the "TAG" key is missing, the default label is kept.
            orderState = bundle.getString("TAG", "待发货");
        }
        // The loading view shown here is hidden by the request callback, whether it succeeds or
        // fails.
        getBaseActivity().showLoading();
        loadOrders(0);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Reloads page 0 with the pull indicator the first time the fragment becomes visible after
        // initViews. refreshLayout is null before that, so an earlier call does nothing and does
        // not use up the flag.
        if (firstLoad && refreshLayout != null) {
            firstLoad = false;
            refreshLayout.setRefreshing(true);
            loadOrders(0);
        }
    }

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
        public void onLoadComplete(boolean refreshing) {
        }

        @Override
        public void onLoadMore() {
            // Requests the page stored from the last reply's "pren".
            loadOrders(pageIndex);
        }
    };

    @Subscribe
    public void onAgriculturalReturnUpdateEVent(final OrderEvent event) {
        // Matches rows whose orderId equals the event order's id and copies only its state onto
        // them; null rows never match.
        orderAdapter.updateMatching(new RefreshAdapter.ItemMatcher<OrdersModel>() {
            @Override
            public boolean matches(int position, OrdersModel item) {
                return item != null && item.orderId == event.order.orderId;
            }

            @Override
            public void onMatched(int position, OrdersModel item) {
                if (item != null) {
                    item.state = event.order.state;
                }
            }
        });

    }
    @Subscribe
    public void onAgriculturalUpdateEvent(OrderUpdateEvent updateEvent) {
        // Hands the event's whole order to the adapter's replaceItem.
        orderAdapter.replaceItem(updateEvent.order);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
