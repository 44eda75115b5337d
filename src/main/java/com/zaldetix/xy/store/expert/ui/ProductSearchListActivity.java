/*
 * Shows market search results for a text passed in the intent, grouped by shop, with
 * pull-to-refresh and paging; tapping the empty view closes the screen. initView needs a delivery
 * address, then starts the first load with the refresh spinner already showing. loadResults sends
 * the search request, flattens the shops under goodslist into one list of linked ProductWrapModel
 * entries, and passes them to the shared list adapter with the refresh flag. pageNumber and
 * preTime hold the paging position between a response and the next load-more request.
 */
package com.zaldetix.xy.store.expert.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.store.expert.request.MarketSearchRequest;
import com.zaldetix.xy.store.expert.model.ProductWrapModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchListActivity extends BaseActivity {
    private PullRefreshLayout refreshLayout;
    private ProductItemListAdapter productAdapter;
    /**
     * The paging cursor: only load-more requests send it, and each successful response updates it.
     */
    private int pageNumber = 0;
    private long preTime = 0;

    private int qid;
    private int messageId;
    private int uid;
    /**
     * Sent as the s parameter on every request; read once from the intent.
     */
    private String searchText;
    private View emptyView;

    /**
     * A refresh leaves out pn and preTime to start over, while load-more sends the stored cursor.
     * stype is always 0 and the page size is 15.
     */
    private void loadResults(final boolean refresh) {
        MarketSearchRequest remoteRequest = new MarketSearchRequest();
        remoteRequest.addParam("rn", "15");
        remoteRequest.addParam("s", searchText);
        remoteRequest.addParam("stype", "0");
        // The address is looked up again on every request rather than kept from initView.
        remoteRequest.addParam("addrid", AddressManager2.getInstance().getAddress().id + "");
        if (!refresh) {
            remoteRequest.addParam("pn", pageNumber + "");
            remoteRequest.addParam("preTime", preTime + "");
        }
        apiClient.send(remoteRequest, new ApiCallback() {
            ArrayList<ProductWrapModel> items = new ArrayList<>();

            @Override
            public void onSuccess(String data, boolean fromCache) {
                super.onSuccess(data, fromCache);
                // Stores the paging values as the callback sees them, for the next load-more.
                // hasMore is read inside the callback and inverted to give the adapter its no-more
                // flag.
                ProductSearchListActivity.this.pageNumber = pageNumber;
                ProductSearchListActivity.this.preTime = preTime;
                productAdapter.loadData(refresh, !hasMore, refreshLayout, items, fromCache);
            }

            @Override
            public void parseData(JSONObject jsonData, boolean fromCache) throws JSONException {
                super.parseData(jsonData, fromCache);
                // Results arrive under goodslist rather than list, but use the same shop-and-goods
                // layout as the category listing.
                JSONArray shopArray = jsonData.optJSONArray("goodslist");
                if (shopArray != null) {
                    int shopLength = shopArray.length();
                    for (int i = 0; i < shopLength; i++) {
                        JSONObject shopObj = shopArray.optJSONObject(i);
                        String shopName = shopObj.optString("shopname");
                        int shopId = shopObj.optInt("shopid");
                        JSONArray itemArray = shopObj.optJSONArray("goods");
                        ProductWrapModel.ProductShopModel shopModel = new ProductWrapModel.ProductShopModel();
                        shopModel.shopId = shopId;
                        shopModel.shopName = shopName;
                        if (itemArray != null) {
                            // chain the shop's products to their neighbours
                            ProductWrapModel previous = null;
                            int length = itemArray.length();
                            // Example: goods [p, q] in one shop give p.next = q and q.previous =
                            // p. The first product of each shop has no previous and the last has
                            // no next, because previous resets for each shop.
                            for (int j = 0; j < length; j++) {
                                ProductWrapModel product = new ProductWrapModel();
                                product.shop = shopModel;
                                if (previous != null) {
                                    previous.next = product;
                                }
                                product.previous = previous;
                                JSONObject itemObj = itemArray.optJSONObject(j);
                                product.product.parse(itemObj);
                                items.add(product);
                                previous = product;
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_product_search_list);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("商品");
        emptyView = findViewById(R.id.empty_view);
        // Tapping the empty view finishes the screen.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (AddressManager2.getInstance().getAddress() != null) {
            refreshLayout = findViewById(R.id.list);
            productAdapter = new ProductItemListAdapter(this, qid, messageId, uid);
            refreshLayout.setAdapter(productAdapter);
            refreshLayout.setOnVerticalRefreshListener(refreshListener);
            // The spinner is turned on before the first request, and the empty view is registered
            // with the refresh layout for the no-results case.
            refreshLayout.setRefreshing(true);
            refreshLayout.setEmptyView(emptyView);
            loadResults(true);
        } else {
            this.finish();
            ToastHelper.getInstance().setText("配送地址错误!").show();
        }
    }

    /**
     * Pulling down reloads from the start and reaching the end loads the next page; the scroll and
     * load-complete hooks do nothing.
     */
    IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onRefresh() {
            loadResults(true);
        }

        @Override
        public void onLoadComplete(boolean hasMore) {

        }

        @Override
        public void onLoadMore() {
            loadResults(false);
        }
    };

    @Override
    protected void initData() {
        // Missing extras leave searchText null and the ids at 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            qid = bundle.getInt("BUNDLE_QID");
            messageId = bundle.getInt("BUNDLE_MSGID");
            uid = bundle.getInt("BUNDLE_UID");
            searchText = bundle.getString("BUNDLE_SEARCH_TEXT");
        }
        super.initData();
    }
}
