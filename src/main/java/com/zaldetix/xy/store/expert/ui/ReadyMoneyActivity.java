/*
 * Shows a paged, pull-to-refresh list of cash coupons and, when opened with goods data, lets the
 * user pick one. initData reads the goods ids, amounts, shops, deliveries and any earlier choice
 * from the intent, and initView then builds the list and starts the first load. loadList picks one
 * of two requests depending on whether gids is empty, parses the returned list into models, hands
 * them to the adapter and re-applies the current selection. Picking a coupon posts it on the
 * EventBus in a holder and closes the screen.
 */
package com.zaldetix.xy.store.expert.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.store.expert.holder.ReadyMoneyModelHolder;
import com.zaldetix.xy.store.expert.model.ReadyMoneyModel;
import com.zaldetix.xy.store.expert.request.CustomUrlRequest4;
import com.zaldetix.xy.store.expert.widget.ReadyMoneyListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadyMoneyActivity extends BaseActivity implements ReadyMoneyListener {
    private PullRefreshLayout refreshLayout;

    /**
     * The page number and the previous timestamp are sent as pn and preTime only on load-more
     * requests; a refresh leaves both out.
     */
    private int pageNumber = 0;

    private long preTime = 0;
    /**
     * When empty or null the screen is in browse mode: the plain coupon list is requested and
     * selection is off. When it is set, the available-coupon request is sent with all four goods
     * fields and selection is on.
     */
    public String gids;
    private String amounts;
    private String shops;
    private String deliverys;
    /**
     * The coupon chosen so far, first taken from the intent. It is matched to list items by
     * readyMoneyId so its checked flag can be copied onto freshly loaded models.
     */
    public ReadyMoneyModel selectedModel;

    private ReadyMoneyListAdapter adapter;
    /**
     * Only load-more and pull-to-refresh trigger work here; the scroll and load-complete callbacks
     * are left empty.
     */
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onLoadComplete(boolean isSynced) {

        }

        @Override
        public void onLoadMore() {
            loadList(false);
        }

        @Override
        public void onRefresh() {
            loadList(true);
        }
    };

    /**
     * Builds and sends one page request. refresh is true for the first load and for
     * pull-to-refresh, and false for load-more; the same flag is later passed on to
     * adapter.loadData and decides whether a failure stops the spinner.
     */
    private void loadList(final boolean refresh) {
        CustomUrlRequest4 request = null;

        if (TextUtils.isEmpty(gids)) {
            request = new CustomUrlRequest4("http://shop.example:8088/customer/coupon/list");
        } else {
            request = new CustomUrlRequest4("http://shop.example:8088/customer/coupon/available");
            request.addParam("gids", gids);
            request.addParam("amounts", amounts);
            request.addParam("shops", shops);
            request.addParam("deliverys", deliverys);
        }
        // Page size is fixed at 15 items per request, whichever request is chosen.
        request.addParam("rn", "15");

        if (!refresh) {
            request.addParam("pn", pageNumber + "");
            request.addParam("preTime", preTime + "");
        }

        // Each request gets its own callback with its own models list. parseData fills that list
        // and onSuccess hands it to the adapter, so results from two requests are never merged.
        apiClient.send(request, new ApiCallback() {
            ArrayList<ReadyMoneyModel> models = new ArrayList<>();

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                // Only a failed refresh turns the spinner off here; a failed load-more leaves the
                // refresh state as it was.
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String response, boolean cache) {
                super.onSuccess(response, cache);
                ReadyMoneyActivity.this.pageNumber = pageNumber;
                ReadyMoneyActivity.this.preTime = preTime;
                // Items reach the adapter only when the base callback reports errNo 0, but the
                // spinner is stopped either way. The negated hasMore, also from the base callback,
                // is passed as the end-of-list flag.
                if (this.errNo == 0) {
                    adapter.loadData(refresh, !hasMore, refreshLayout, models, cache);
                    //处理数据选中状态
                    syncSelection();
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void parseData(JSONObject data, boolean cache) throws JSONException {
                super.parseData(data, cache);
                // Each element of list becomes one ReadyMoneyModel, kept in the order the server
                // sent.
                JSONArray array = data.optJSONArray("list");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    ReadyMoneyModel model = new ReadyMoneyModel(array.getJSONObject(i));
                    models.add(model);
                }
            }
        });
    }

    /**
     * Walks the adapter items and copies the selected coupon's checked flag onto every item with
     * the same readyMoneyId. With no selection, matches returns false, so onMatched never
     * dereferences a null selectedModel.
     */
    private void syncSelection() {
        adapter.updateMatching(new RefreshAdapter.ItemMatcher<ReadyMoneyModel>() {
            @Override
            public boolean matches(int position, ReadyMoneyModel item) {
                return selectedModel != null && selectedModel.readyMoneyId == item.readyMoneyId;
            }

            @Override
            public void onMatched(int position, ReadyMoneyModel item) {
                super.onMatched(position, item);
                item.checked = selectedModel.checked;
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_ready_money);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("我的现金劵");

        refreshLayout = findViewById(R.id.listview);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        // The activity serves both as the context and as the adapter's ReadyMoneyListener.
        adapter = new ReadyMoneyListAdapter(this, this);
        refreshLayout.setAdapter(adapter);
        // The spinner is shown before the first load, and the refresh-mode callbacks clear it on
        // both success and failure.
        refreshLayout.setRefreshing(true);

        loadList(true);
    }

    @Override
    public void onReadyMoneySelected(final ReadyMoneyModel model) {
        // Ignored when no model came in or when the screen is in browse mode, which matches what
        // isEnabled reports.
        if (model == null || TextUtils.isEmpty(gids)) {
            return;
        }
        // Tapping the coupon that is already selected swaps in the tapped instance. Tapping a
        // different one only unchecks the old selection, and selectedModel keeps pointing at it.
        if (selectedModel != null && selectedModel.readyMoneyId == model.readyMoneyId) {
            selectedModel = model;
        } else if (selectedModel != null && selectedModel.checked) {
            selectedModel.checked = false;
        }

        syncSelection();

        // The tapped model is posted whichever branch ran above, and the screen closes right
        // after.
        EventBus.getDefault().post(new ReadyMoneyModelHolder(model));
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
        // Without extras gids stays null. TextUtils.isEmpty treats null as empty, so the screen
        // falls back to browse mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gids = extras.getString("BUNDLE_GIDS", "");
            amounts = extras.getString("BUNDLE_AMOUNTS", "");
            shops = extras.getString("BUNDLE_SHOPS", "");
            deliverys = extras.getString("BUNDLE_DELIVERYS", "");
            selectedModel = extras.getParcelable("BUNDLE_READYMODEL");
        }
    }

    /**
     * Selection is allowed only when goods ids were supplied.
     */
    @Override
    public boolean isEnabled() {
        return !TextUtils.isEmpty(gids);
    }
}
