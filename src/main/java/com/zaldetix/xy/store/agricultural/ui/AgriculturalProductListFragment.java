/*
 * Shows a paged list of shop goods for one state value, which comes from the "TAG" argument that
 * newInstance sets. initViews reads that state, wires the PullRefreshLayout to the listener and
 * the adapter, and starts the first refresh. Pull-to-refresh and load-more both go through
 * loadData, which sends the request and hands the parsed ProductModel items to the adapter. The
 * fragment registers with the default EventBus in onCreate and unregisters in onDestroy. While
 * registered, a FlagEvent reloads the list and a ProductEvent patches the price and rebate of
 * matching items in place.
 */
package com.zaldetix.xy.store.agricultural.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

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

public class AgriculturalProductListFragment extends BaseFragment {

    /**
     * Goods state sent as the "state" parameter; it stays 0 until initViews reads it from the
     * arguments.
     */
    private int state;
    private PullRefreshLayout refreshLayout;
    private AgriculturalShopAdapter adapter;
    /**
     * Paging cursor: pageNumber and preTime are stored after each successful reply and sent only
     * with load-more requests, so a refresh asks for the first page.
     */
    private int pageNumber = 0;
    private long preTime = 0;
    /**
     * Only onRefresh and onLoadMore do any work; the scroll and completion callbacks are empty.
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
            // A pull refresh passes the same flags as the initial load in initViews, so it also
            // counts as a first load.
            loadData(true, true);
        }

        @Override
        public void onLoadMore() {
            // Load-more passes isFirst false and sends the stored cursor so the adapter appends
            // the next page.
            loadData(false, false);
        }

        @Override
        public void onLoadComplete(boolean canLoadMore) {

        }
    };

    /**
     * Builds the goods request with a fixed page size of 15 rows. isRefresh chooses between asking
     * for the first page and the next one, and it is also forwarded to the adapter. isFirst goes
     * to the adapter unchanged. onSuccess reads the products list that parseData fills for the
     * same request.
     */
    private void loadData(boolean isRefresh, boolean isFirst) {
        DynamicUrlRequest request = new DynamicUrlRequest("http://api.example:8088/shop/goods/list");
        request.addParam("state", state + "");
        request.addParam("rn", "15");
        if (!isRefresh) {
            request.addParam("pn", "" + pageNumber);
            request.addParam("preTime", preTime + "");
        }
        getTaskExecutor().send(request, new ApiCallback() {
            // A fresh list for each request, so items from two loads that overlap never mix.
            ArrayList<ProductModel> products = new ArrayList<>();

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // On failure only a refresh turns the indicator off.
                if (isRefresh)
                    refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String response, boolean cached) {
                super.onSuccess(response, cached);
                // pageNumber and preTime on the right-hand side are resolved in the callback's
                // scope; the values stored here are what the next load-more sends as pn and
                // preTime.
                AgriculturalProductListFragment.this.pageNumber = pageNumber;
                AgriculturalProductListFragment.this.preTime = preTime;
                // Items reach the adapter only when errNo is 0; !hasMore tells it whether no
                // further page is expected.
                if (errNo == 0) {
                    adapter.loadData(isRefresh, !hasMore, refreshLayout, products, cached, isFirst);
                }
                // Outside the errNo check, so a reply carrying an error code still stops the
                // refreshing indicator.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void parseData(JSONObject json, boolean cached) throws JSONException {
                super.parseData(json, cached);
                // getJSONArray throws JSONException when "goods" is missing, while optJSONObject
                // gives null for an entry that is not an object, and that null is passed to the
                // ProductModel constructor.
                JSONArray array = json.getJSONArray("goods");
                for (int i = 0; i < array.length(); i++) {
                    ProductModel product = new ProductModel(array.optJSONObject(i));
                    products.add(product);
                }
            }
        });

    }

    /**
     * The tag becomes the state filter; keeping it in the arguments lets a fragment recreated by
     * the system read it again.
     */
    public static AgriculturalProductListFragment newInstance(int tag) {
        AgriculturalProductListFragment fragment = new AgriculturalProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TAG", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_shop_agricultural;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Without arguments, state keeps its default of 0.
        if (getArguments() != null) {
            state = getArguments().getInt("TAG");
        }
        refreshLayout = findView(R.id.list);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
        adapter = new AgriculturalShopAdapter(getBaseActivity(), true);
        refreshLayout.setAdapter(adapter);
        // The indicator is switched on before the first request, so the initial load looks like a
        // pull refresh.
        refreshLayout.setRefreshing(true);
        loadData(true, true);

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
        // Reloads the first page like a refresh, but with isFirst false, unlike the initial load.
        loadData(true, false);
    }

    @Subscribe
    public void onRefreshUpdateEvent(final ProductEvent event) {
        // Matches items by productId and copies only price and rebate from the event's product;
        // null items are skipped in both steps.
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

}
