/*
 * Shows the goods of one shop and category in a PullRefreshLayout, using the layout type, span
 * count and item style passed to newInstance. initViews restores these values from the arguments,
 * builds the adapter and turns on the indicator. The first request waits for onVisible, which
 * sends it only once. Refresh and load-more both go through loadData. A successful reply sets the
 * host's title to the shop name and passes the parsed goods to the adapter, while the page cursor
 * kept in fields is sent with each load-more.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.store.agricultural.request.GoodsListByCatRequest;
import com.zaldetix.xy.store.expert.model.ProductModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailFragment extends BaseFragment {


    /**
     * These fields are set by newInstance and also kept in the arguments, so a fragment rebuilt by
     * the system reads them back in initViews.
     */
    private String category;
    private int layoutType;
    private int spanCount;
    private int itemStyle;
    private PullRefreshLayout refreshLayout;
    private AgriculturalShopAdapter adapter;
    /**
     * Cursor sent as pn and preTime only on load-more, and updated after every successful reply.
     */
    private int pageNumber = 0;
    private long preTime = 0;
    /**
     * Lets onVisible start the first load only once.
     */
    private boolean firstLoad = true;
    private int shopId;

    /**
     * Only onRefresh and onLoadMore do work, and both go through loadData.
     */
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onRefresh() {
            loadData(true);
        }

        @Override
        public void onLoadMore() {
            loadData(false);
        }

        @Override
        public void onLoadComplete(boolean canLoadMore) {

        }
    };

    /**
     * Values are kept in the arguments as well as in fields, so they survive the fragment being
     * recreated.
     */
    public static StoreDetailFragment newInstance(String category, int layoutType, int span, int itemStyle, int shopId) {
        StoreDetailFragment fragment = new StoreDetailFragment();
        fragment.category = category;
        fragment.layoutType = layoutType;
        fragment.spanCount = span;
        fragment.itemStyle = itemStyle;
        fragment.shopId = shopId;
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putInt("layoutType", layoutType);
        args.putInt("spanCount", span);
        args.putInt("itemStyle", itemStyle);
        args.putInt("shopId", shopId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filters by category ("cat") and shop id, 15 rows per page. A refresh leaves out pn and
     * preTime so the first page comes back; load-more sends the stored cursor.
     */
    private void loadData(boolean isRefresh) {
        GoodsListByCatRequest request = new GoodsListByCatRequest();
        request.addParam("cat", category);
        request.addParam("shopid", shopId + "");
        request.addParam("rn", "15");
        if (!isRefresh) {
            request.addParam("pn", "" + pageNumber);
            request.addParam("preTime", preTime + "");
        }
        getTaskExecutor().send(request, new ApiCallback() {
            ArrayList<ProductModel> products = new ArrayList<>();
            // Filled by parseData from "shopname" and shown as the title in onSuccess.
            String shopName = "";

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // After a failed load-more the indicator is left as it is; only a refresh turns it
                // off here.
                if (isRefresh)
                    refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String response, boolean cached) {
                super.onSuccess(response, cached);
                // The right-hand values are resolved in the callback's scope; storing them moves
                // the cursor for the next load-more.
                StoreDetailFragment.this.pageNumber = pageNumber;
                StoreDetailFragment.this.preTime = preTime;
                // The title and the list change only when errNo is 0, while the indicator below is
                // turned off in either case.
                if (errNo == 0) {
                    setTitle(shopName);
                    // Unlike the product list fragment, no isFirst flag is passed to the adapter
                    // here.
                    adapter.loadData(isRefresh, !hasMore, refreshLayout, products, cached);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void parseData(JSONObject json, boolean cached) throws JSONException {
                super.parseData(json, cached);
                shopName = json.optString("shopname");
                // A missing "goods" array makes getJSONArray throw JSONException out of parseData;
                // an entry that is not an object reaches ProductModel as null.
                JSONArray array = json.getJSONArray("goods");
                for (int i = 0; i < array.length(); i++) {
                    ProductModel product = new ProductModel(array.optJSONObject(i));
                    products.add(product);
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_store_detail;
    }

    /**
     * Only a host of type StoreDetailActivity shows the title; in any other context the call does
     * nothing.
     */
    public void setTitle(String title) {
        if (getContext() instanceof StoreDetailActivity) {
            final StoreDetailActivity activity = (StoreDetailActivity) getContext();
            activity.showText(title);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A null argument bundle keeps whatever values the fields already hold.
        Bundle args = getArguments();
        if (args != null) {
            category = args.getString("category");
            layoutType = args.getInt("layoutType");
            spanCount = args.getInt("spanCount");
            itemStyle = args.getInt("itemStyle");
            shopId = args.getInt("shopId");
        }
        refreshLayout = findView(R.id.list);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
        adapter = new AgriculturalShopAdapter(getBaseActivity(), layoutType, spanCount, itemStyle, false);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setRefreshing(true);
        refreshLayout.setEmptyView(findView(R.id.empty_view));
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // refreshLayout is null until initViews runs, so an onVisible that comes before the views
        // exist does not use up firstLoad, and the load waits for a later call.
        if (firstLoad && refreshLayout != null) {
            firstLoad = false;
            loadData(true);
        }
    }
}
