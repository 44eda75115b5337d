/*
 * Shows a pull-to-refresh, load-more list of price change applications for products, 15 per page.
 * loadProducts(true) fetches the first page; loadProducts(false) sends the pageIndex and preTime
 * cursor saved from the previous reply. parseData turns each "list" entry into a ProductModel
 * built from its "goods" object plus the entry's own price, rebate, state and reason, and
 * onSuccess hands these to the adapter. While the fragment is registered (onCreate to onDestroy),
 * a FlagEvent reloads the list and a ProductEvent patches the price and rebate of a matching
 * product.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.agricultural.event.FlagEvent;
import com.zaldetix.xy.store.agricultural.event.ProductEvent;
import com.zaldetix.xy.store.agricultural.request.DynamicUrlRequest;
import com.zaldetix.xy.store.expert.model.ProductModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgriculturalShopListFragment extends BaseFragment {
    private PullRefreshLayout refreshLayout;
    private AgriculturalShopCheckingAdapter adapter;
    private View emptyView;
    /**
     * Paging cursor sent as "pn" on load-more; it is replaced after every reply.
     */
    private int pageIndex=0;
    /**
     * Second part of the cursor, sent as "preTime" on load-more and taken from each reply.
     */
    private long preTime=0;
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_shop_agricultural;
    }
    public static AgriculturalShopListFragment newInstance() {
        return new AgriculturalShopListFragment();
    }
    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout = findView(R.id.list);
        emptyView = findView(R.id.tv);
        // The empty view is attached before any data arrives, so the layout can show it whenever
        // the adapter holds no rows.
        refreshLayout.setEmptyView(emptyView);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
        adapter = new AgriculturalShopCheckingAdapter(getBaseActivity(), true);
        refreshLayout.setAdapter(adapter);
        // The indicator is turned on before the first load; it is turned off in the request
        // callback.
        refreshLayout.setRefreshing(true);
        loadProducts(true);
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

    @Subscribe
    public void onRefreshUpdateEvent(FlagEvent event) {
        loadProducts(true);
    }

    @Subscribe
    public void onRefreshUpdateEvent(final ProductEvent event) {
        // Matches rows whose productId equals the event product's id and copies only price and
        // rebate onto them; state and reason stay as loaded.
        adapter.updateMatching(new RefreshAdapter.ItemMatcher<ProductModel>() {
            @Override
            public boolean matches(int position, ProductModel item) {
                return item != null && item.productId == event.product.productId;
            }

            @Override
            public void onMatched(int position, ProductModel item) {
                if (item != null) {
                    item.price = event.product.price;
                    item.rebate = event.product.rebate;
                }
            }
        });

    }
    private IVerticalRefreshListener refreshListener=new IVerticalRefreshListener(){
        @Override
        public void onRefresh() {
            loadProducts(true);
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
            loadProducts(false);
        }
    };
    /**
     * A refresh leaves out pn and preTime, so the server starts from the first page. A load-more
     * sends the saved cursor.
     */
    private void loadProducts(final boolean refresh){
        DynamicUrlRequest request = new DynamicUrlRequest("http://api.example:8088/shop/goods/priceapplylist");
        request.addParam("rn", "15");
        if (!refresh) {
            request.addParam("pn", "" + pageIndex);
            request.addParam("preTime", "" + preTime);
        }
        getTaskExecutor().send(request, new ApiCallback() {
            // Each request collects its own rows, so a refresh and a load-more running at the same
            // time do not mix results.
            ArrayList<ProductModel> products = new ArrayList<>();
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Only a refresh clears the indicator on failure.
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                }
            }
            @Override
            public void onSuccess(String method, boolean fromCache) {
                super.onSuccess(method, fromCache);
                // pageIndex is copied from the callback's pageNumber before errNo is checked, so
                // the cursor changes even on an error reply.
                pageIndex = pageNumber;
                // Qualified with the outer class because inside this callback the bare name
                // preTime resolves to the callback's own field, which is the value being copied.
                AgriculturalShopListFragment.this.preTime = preTime;
                if (errNo == 0) {
                    // Passes whether this was a refresh, whether the list has ended (the negation
                    // of hasMore), the layout, the parsed rows and the cache flag.
                    adapter.loadData(refresh, !hasMore, refreshLayout, products, fromCache);
                }
                refreshLayout.setRefreshing(false);
            }
            @Override
            public void parseData(JSONObject json, boolean fromCache) throws JSONException {
                super.parseData(json, fromCache);
                // getJSONArray throws JSONException when "list" is absent or not an array, unlike
                // the opt calls below.
                JSONArray array = json.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    // The product's base fields come from the entry's nested "goods" object; the
                    // fields set on the following lines come from the entry itself.
                    ProductModel product = new ProductModel(array.optJSONObject(i).optJSONObject("goods"));
                    // optDouble turns a missing price or rebate into NaN; a missing state becomes
                    // 0 and a missing reason an empty string.
                    product.price=array.optJSONObject(i).optDouble("price");
                    product.rebate=array.optJSONObject(i).optDouble("rebate");
                    product.state=array.optJSONObject(i).optInt("state");
                    product.reason=array.optJSONObject(i).optString("reason");

                    products.add(product);
                }
            }
        });
    }
}
