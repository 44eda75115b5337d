/*
 * Lists catalog items that match a search text from the intent, page by page in a
 * PullRefreshLayout. initData copies qid, msgId, uid and the text from the extras. initView builds
 * a StoreCatalogItemAdapter with those ids and starts the first load. Pull-to-refresh calls
 * loadData(true) and load-more calls loadData(false). Each successful response stores its page
 * number and preTime so that the next load-more continues from them. If no delivery address is
 * chosen, the screen closes instead of loading.
 */
package com.zaldetix.xy.store.expert.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.store.expert.model.StoreCatalogItemModel;
import com.zaldetix.xy.store.expert.request.MarketSearchRequest;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成分搜索页
 */
public class CompositionSearchActivity extends BaseActivity implements View.OnClickListener, StoreCatalogItemAdapter.IStoreCatalogItemItemAdapterListener {

    /**
     * These stay 0 or null when the intent has no extras. They only feed the adapter's constructor
     * and the search parameter.
     */
    private int qid;
    private int msgId;
    private int uid;
    private String searchText;

    /**
     * A reset omits pn and preTime, so the request starts fresh. A load-more sends the cursor
     * saved by the previous success. The page size is fixed at 15.
     */
    private void loadData(final boolean isReset) {
        // Every request carries the address id. Without an address the user is asked to choose one
        // and the screen closes.
        if (AddressManager2.getInstance().getAddress() == null) {
            ToastHelper.getInstance().setText("请选择配送地址").show();
            finish();
            return;
        }

        MarketSearchRequest request = new MarketSearchRequest();
        request.addParam("rn", "15");
        request.addParam("s", searchText);
        request.addParam("stype", "1");
        request.addParam("addrid", AddressManager2.getInstance().getAddress().id + "");
        if (!isReset) {
            request.addParam("pn", this.pageNum + "");
            request.addParam("preTime", this.preTime + "");
        }
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String result, boolean isFromCache) {
                super.onSuccess(result, isFromCache);
                // Inside the anonymous callback, this.preTime is the callback's own field, so the
                // activity's copy has to be named through CompositionSearchActivity.this. Saving
                // both values is what lets the next onLoadMore continue.
                CompositionSearchActivity.this.pageNum = this.pageNumber;
                CompositionSearchActivity.this.preTime = this.preTime;
                // isReset tells the adapter to replace rather than append, and !hasMore tells it
                // that the list has ended.
                adapter.loadData(isReset, !hasMore, listLayout, items, isFromCache);
            }

            @Override
            public void parseData(JSONObject data, boolean isFromCache) throws JSONException {
                super.parseData(data, isFromCache);
                // If catlist is missing, items stays empty, and that empty list still goes to the
                // adapter in onSuccess.
                JSONArray array = data.optJSONArray("catlist");
                if (array != null) {
                    int len = array.length();
                    for (int i = 0; i < len; ++i) {
                        StoreCatalogItemModel newModel = new StoreCatalogItemModel(array.optJSONObject(i));
                        this.items.add(newModel);
                    }
                }
            }

            // Each loadData call creates a new callback with its own list, so results of separate
            // requests are never mixed.
            ArrayList<StoreCatalogItemModel> items = new ArrayList<>();
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_stroe_search_composition);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("成分");
        titleBar.setBackButtonText("返回");

        emptyView = findViewById(R.id.empty_view);
        // Tapping the empty placeholder closes the search.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listLayout = findViewById(R.id.crop_item);
        titleBar.setGotoTop(listLayout);
        adapter = new StoreCatalogItemAdapter(this, this, qid, msgId, uid);
        listLayout.setAdapter(adapter);
        listLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }

            @Override
            public void onLoadComplete(boolean isSucc) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        listLayout.setEmptyView(emptyView);
        // The spinner is started by hand because this first load calls loadData directly and not
        // through onRefresh.
        listLayout.setRefreshing(true);

        loadData(true);
    }

    @Override
    protected void initData() {
        // The extras are read before super.initData, so the ids and the search text are set before
        // the superclass step runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            qid = extras.getInt("BUNDLE_QID");
            msgId = extras.getInt("BUNDLE_MSGID");
            uid = extras.getInt("BUNDLE_UID");
            searchText = extras.getString("BUNDLE_SEARCH_TEXT");
        }
        super.initData();
    }

    @Override
    public void onClick(View view) {
        // Taps that come too quickly after the previous one, as judged by ClickUtils, are dropped.
        if (ClickUtils.isFastClick()) {
            return;
        }
    }

    private PullRefreshLayout listLayout;
    private StoreCatalogItemAdapter adapter;
    private View emptyView;
    /**
     * The paging cursor starts at 0 and is sent only on load-more requests.
     */
    private long preTime = 0L;
    private int pageNum = 0;
}
