/*
 * Lists the return details of one order, paged from whichever endpoint the launching intent names
 * in "pathurl", so the same screen serves both the customer side and the shop side.
 * loadReturnDetails sends the page cursor and the order id, and the response supplies the next
 * cursor, which is stored in returnPage for load-more. While the activity is registered on
 * EventBus, a ReturnDetailEvent updates the matching row's state and is forwarded as an
 * OrderEvent.
 */
package com.zaldetix.xy.store.expert.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.agricultural.event.OrderEvent;
import com.zaldetix.xy.store.agricultural.event.ReturnDetailEvent;
import com.zaldetix.xy.store.expert.model.OrdersModel;
import com.zaldetix.xy.store.expert.model.ReturnDetailModel;
import com.zaldetix.xy.store.expert.request.ReturnDetailRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelDetailActivity extends BaseActivity {
private PullRefreshLayout refreshLayout;
    private ReturnDetailListAdapter adapter;
    private int orderId;
    /**
     * Next-page cursor taken from the "pren" field of the latest response; a refresh always
     * restarts from 0.
     */
    private int returnPage;
    /**
     * Must be set from the intent before the first request, since it is used as the request URL.
     */
    public String pathUrl;

    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {
            loadReturnDetails(0);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
        }

        @Override
        public void onLoadMore() {
            loadReturnDetails(returnPage);
        }

        @Override
        public void onLoadComplete(boolean hasMore) {

        }
    };

    /**
     * pageNum 0 means a refresh, and the adapter is told so via pageNum == 0 so it can replace its
     * rows rather than append them. The error path always stops the refresh spinner.
     */
    private void loadReturnDetails(final int pageNum) {
        ReturnDetailRequest request = new ReturnDetailRequest(pathUrl);
        request.addParam("pren", ""+ pageNum);
        request.addParam("id", ""+ orderId);
        apiClient.send(request, new ApiCallback() {
            ArrayList<ReturnDetailModel> items = new ArrayList<>();
            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                refreshLayout.setRefreshing(false);
                }
            @Override
            public void onSuccess(String value, boolean isCache) {
                super.onSuccess(value, isCache);
                if (errNo == 0) {
                    adapter.loadData(pageNum == 0, 15, refreshLayout, items);
                }
            }

            @Override
            public void parseData(JSONObject json, boolean isCache) throws JSONException{
                super.parseData(json, isCache);
                // optInt yields 0 when "pren" is absent, so a following load-more would request
                // the first page again.
                returnPage = json.optInt("pren");
                JSONArray array = json.optJSONArray("list");
                for (int i=0; i<array.length(); i++) {
                    ReturnDetailModel detail = new ReturnDetailModel(array.getJSONObject(i));
                    items.add(detail);
                }
            }
        });
    }



    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_cancel_detail);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("退货详情");

        refreshLayout = findViewById(R.id.listview);
        adapter = new ReturnDetailListAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
        refreshLayout.setRefreshing(true);
        loadReturnDetails(0);
    }

    @Override
    protected void initData() {
        // Reads id with a default of 0 and pathurl; without extras, orderId stays 0 and pathUrl
        // stays null.
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getInt("id", 0);
            pathUrl = bundle.getString("pathurl");
        }
    }


    /**
     * Finds the row whose returnId matches the event and copies the new state into it. It then
     * posts an OrderEvent whose orderId is set to the returnId, so listeners for OrderEvent
     * receive the same state change.
     */
    @Subscribe
    public void onAgriculturalAgreeUpdateEvent(final ReturnDetailEvent event) {
        adapter.updateMatching(new RefreshAdapter.ItemMatcher<ReturnDetailModel>() {
            @Override
            public boolean matches(int position, ReturnDetailModel item) {
                return item != null && item.returnId == event.detail.returnId;
            }
            @Override
            public void onMatched(int position, ReturnDetailModel item) {
                if (item != null) {
                    item.state = event.detail.state;
                }
            }
        });
        OrdersModel ordersModel = new OrdersModel();
        ordersModel.orderId = event.detail.returnId;
        ordersModel.state = event.detail.state;
        EventBus.getDefault().post(new OrderEvent(ordersModel));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on create and unregistered on destroy, so onAgriculturalAgreeUpdateEvent
        // receives events only during the activity's life.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
