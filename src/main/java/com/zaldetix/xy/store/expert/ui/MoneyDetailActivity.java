/*
 * Shows a paged list of money flow records, titled as rewards or transactions according to the
 * fromExpert extra. loadPage(0) runs at start and on pull-to-refresh. Load-more asks for the
 * cursor held in pageNum, which each response's parseData overwrites from its pren field. The
 * drawn and total amounts from each response are copied onto every row, and an empty first page
 * becomes a single placeholder row that carries only those totals.
 */
package com.zaldetix.xy.store.expert.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.store.expert.model.MoneyDetailModel;
import com.zaldetix.xy.store.expert.request.FlowListRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyDetailActivity extends BaseActivity {

    private boolean fromExpert;

    /**
     * page is both the pren cursor sent to the server and the first-load marker. Page 0 resets the
     * adapter's list, and on error it stops the refresh spinner.
     */
    private void loadPage(final int page) {
        FlowListRequest request = new FlowListRequest("http://app.example:8088/fortune/flowlist");
        request.addParam("pren", page + "");
        request.addParam("rn", "15");
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Only a failed first load clears the spinner here. Load-more failures leave the
                // layout as it is.
                if (page == 0) {
                    listLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String result, boolean isFromCache) {
                super.onSuccess(result, isFromCache);
                if (this.errNo == 0) {
                    // The 15 passed to the adapter is the same page size sent as rn. Rows reach
                    // the adapter only when errNo is 0.
                    adapter.loadData(page == 0, 15, listLayout, items);
                }
            }

            @Override
            public void parseData(JSONObject data, boolean isFromCache) throws JSONException {
                super.parseData(data, isFromCache);
                // pageNum is updated before the list is read, so the next onLoadMore uses the
                // server's cursor even if parsing below throws.
                MoneyDetailActivity.this.pageNum = data.optInt("pren");
                JSONArray list = data.optJSONArray("list");
                // Either amount falls back to "0.00" when the response lacks it.
                String drawMoney = data.optString("drawmoney", "0.00");
                String totalMoney = data.optString("totalmoney","0.00");
                // An empty first page still yields one row, marked checked true, that holds only
                // the totals. Real records are always marked false. For example, pren 0 with an
                // empty list gives exactly one item.
                if (page == 0 && list.length() == 0) {
                    MoneyDetailModel listModel = new MoneyDetailModel();
                    listModel.extra = totalMoney;
                    listModel.remark = drawMoney;
                    listModel.checked = true;
                    items.add(listModel);
                } else {
                    for (int i = 0; i < list.length(); ++i) {
                        MoneyDetailModel model = new MoneyDetailModel(list.getJSONObject(i));
                        model.extra = totalMoney;
                        model.remark = drawMoney;
                        model.checked = false;
                        items.add(model);
                    }
                }
            }

            // Every request gets its own list, so a refresh and a load-more never write into the
            // same collection.
            ArrayList<MoneyDetailModel> items = new ArrayList<>();
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_money_detail);
        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle(fromExpert ? "奖励明细" : "交易明细");

        listLayout = findViewById(R.id.list);
        adapter = new MoneyDetailListAdapter(this);
        listLayout.setAdapter(adapter);
        listLayout.setOnVerticalRefreshListener(refreshListener);
        // The spinner is set by hand because the first load is started directly below and not
        // through onRefresh.
        listLayout.setRefreshing(true);

        loadPage(0);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromExpert = extras.getBoolean("fromExpert");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    private PullRefreshLayout listLayout;
    private MoneyDetailListAdapter adapter;
    private int pageNum;
    /**
     * Refresh always restarts from page 0, while load-more continues from the cursor saved by the
     * last parsed response.
     */
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {
            loadPage(0);
        }

        @Override
        public void onLoadMore() {
            loadPage(pageNum);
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
    };
}
