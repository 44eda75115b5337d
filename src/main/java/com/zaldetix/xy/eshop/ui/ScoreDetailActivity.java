/*
 * Shows the current gold balance followed by paged score records. loadDetails always asks for 15
 * rows. Later pages also send pn and preTime copied from the previous successful reply. A first
 * page puts a GoldDetailModel, built from scores and scorerule, ahead of the records. The adapter
 * gets the items along with a no-more-pages flag taken from the callback.
 */
package com.zaldetix.xy.eshop.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;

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

public class ScoreDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Cursor taken from the last reply and sent on load-more.
     */
    private int pageNo = 0;

    /**
     * Cursor taken from the last reply and sent as preTime on load-more.
     */
    private long preTime = 0;

    private PullRefreshLayout refreshLayout;
    private ScoreAdapter adapter;

    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

        @Override
        public void onRefresh() {
            loadDetails(true);
        }

        @Override
        public void onLoadMore() {
            loadDetails(false);
        }

        @Override
        public void onLoadComplete(boolean scrollTotop) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_gold_detail);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.hideSubmitButton();
        titleBar.setTitle("当前金币");

        refreshLayout = findViewById(R.id.listview);
        refreshLayout.setPreLoad(10);
        adapter = new ScoreAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        loadDetails(true);
    }

    public void loadDetails(final boolean first) {
        ScoreRequest request = new ScoreRequest();
        request.addParam("rn", "15");
        // A first load sends neither cursor, so the server starts from the top.
        if (!first) {
            request.addParam("pn", "" + pageNo);
            request.addParam("preTime", preTime + "");
        }

        apiClient.send(request, new ApiCallback() {
            // Each request collects its own items: the header first, then the records.
            ArrayList<Object> items = new ArrayList<Object>();

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Only a first-page load comes from a pull-to-refresh, so only it stops the
                // refresh indicator.
                if (first) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String body, boolean fromCache) {
                pageNo = pageNumber;
                // this.preTime is the base callback's field, since the anonymous class declares
                // only items. It is copied into the activity for the next load-more.
                ScoreDetailActivity.this.preTime = this.preTime;
                if (errNo == 0) {
                    // hasMore here is the base callback's field, so its negation tells the adapter
                    // the list has ended.
                    adapter.loadData(first, !hasMore, refreshLayout, items, fromCache);
                }
            }

            @Override
            public void parseData(JSONObject data, boolean hasMore) throws JSONException {
                super.parseData(data, hasMore);
                if (first) {
                    GoldDetailModel detail = new GoldDetailModel();
                    detail.amount = data.optInt("scores");
                    detail.description = data.optString("scorerule");
                    items.add(detail);
                }

                JSONArray scores = data.optJSONArray("list");
                // A missing list yields only the header on a first load, and nothing on later
                // loads.
                if (scores != null) {
                    for (int i = 0; i < scores.length(); i++) {
                        ScoreModel model = new ScoreModel(scores.optJSONObject(i));
                        items.add(model);
                    }
                }
            }
        });
    }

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
