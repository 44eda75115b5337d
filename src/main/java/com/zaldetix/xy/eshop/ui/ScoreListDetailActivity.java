/*
 * Shows the user's gold coin history as a paged, pull-to-refresh list. loadScores sends a request,
 * parseData collects the response into a per-request list, and onSuccess hands that list to the
 * adapter. A refresh prepends a GoldDetailModel built from the total and rule text, then
 * ScoreModel rows. Paging state lives in pageIndex and preTime, which each successful response
 * overwrites and each non-refresh request sends back.
 */
package com.zaldetix.xy.eshop.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.eshop.model.GoldDetailModel;
import com.zaldetix.xy.eshop.model.ScoreModel;
import com.zaldetix.xy.eshop.request.ScoreRequest;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreListDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page cursor sent as pn on non-refresh loads and replaced from the response in onSuccess. Its
     * value of 0 also tells onError to stop the refresh spinner.
     */
    private int pageIndex = 0;
    /**
     * Sent back as preTime on non-refresh loads and replaced on each successful response.
     */
    private long preTime = 0;

    private PullRefreshLayout refreshLayout;
    private ScoreAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_gold_detail);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);

        titleBar.bindActivity(this);
        titleBar.showBackButton();
        titleBar.setTitle("金币明细");

        refreshLayout = findViewById(R.id.listview);
        refreshLayout.setPreLoad(10);
        adapter = new ScoreAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        // The first load passes false, so it sends pn=0 and preTime=0 and adds no GoldDetailModel
        // summary row.
        loadScores(false);
    }

    /**
     * isrefresh controls three things: whether pn and preTime are sent, whether a summary row is
     * prepended, and how adapter.loadData merges the new rows.
     */
    public void loadScores(final boolean isrefresh) {
        ScoreRequest request = new ScoreRequest();
        // Every request asks for 15 entries, whether refreshing or paging.
        request.addParam("rn", "15");
        // A refresh leaves out pn and preTime entirely instead of sending the stored values.
        if (!isrefresh) {
            request.addParam("pn", pageIndex + "");
            request.addParam("preTime", preTime + "");
        }

        apiClient.send(request, new ApiCallback() {
            // Each request gets its own callback, so rows from one response never mix with
            // another's.
            ArrayList<Object> list = new ArrayList<Object>();

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                // The spinner is only stopped while pageIndex is still 0; a failed later page
                // leaves the layout state unchanged.
                if (pageIndex == 0) refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String s, boolean b) {
                // pageNumber and preTime here are the callback's own values from the response;
                // copying them into the activity makes the next loadScores(false) request the
                // following page.
                pageIndex = pageNumber;
                ScoreListDetailActivity.this.preTime = preTime;

                // Rows reach the adapter only when errNo is 0; hasMore is inverted to tell
                // loadData whether the list has ended.
                if (errNo == 0) {
                    adapter.loadData(isrefresh, !hasMore, refreshLayout, list, b);
                }
            }

            @Override
            public void parseData(JSONObject object, boolean b) throws JSONException {
                super.parseData(object, b);
                // The summary row goes in before the entries, so after a refresh it is always the
                // first item.
                if (isrefresh) {
                    GoldDetailModel detailModel = new GoldDetailModel();
                    detailModel.amount = object.optInt("scores");
                    detailModel.description = object.optString("scorerule");
                    list.add(detailModel);
                }
                // A missing list array adds no rows, so a refresh may deliver only the summary.
                JSONArray array = object.optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        ScoreModel model = new ScoreModel(array.optJSONObject(i));

                        list.add(model);
                    }
                }
            }
        });
    }

    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

        @Override
        public void onLoadComplete(boolean b) {

        }

        @Override
        public void onLoadMore() {
            // Paging calls loadScores(false), so the summary row is not requested when loading
            // more.
            loadScores(false);
        }

        @Override
        public void onRefresh() {
            loadScores(true);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int i) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int i2) {

        }

    };

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
