/*
 * Shows a paged list of reward records for one reward id taken from the extras, with
 * pull-to-refresh and load-more. initData reads the id, initView wires up the list and asks for
 * the first page, and loadRewards sends the request. Its callback parses the records and passes
 * them to ReplyRewardAdapter. The reply's hasMore and preCreateTime values are copied into public
 * fields of the activity as each page arrives.
 */
package com.zaldetix.xy.question.ui;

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
import com.zaldetix.xy.question.model.RewardModel;
import com.zaldetix.xy.question.request.RewardReplyUsersRequest;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardListActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_reward_list);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("打赏金币");

        refreshLayout = findViewById(R.id.list);
        adapter = new ReplyRewardAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
        loadRewards(0, PAGE_SIZE);
    }

    @Override
    protected void initData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A missing id stays 0 and is still sent as the rid parameter.
            rewardId = b.getInt("BUNDLE_RID", 0);
        }
    }

    public int rewardId;

    /**
     * Every request made here and every adapter call here use this size.
     */
    private static int PAGE_SIZE = 30;
    private ReplyRewardAdapter adapter;
    private PullRefreshLayout refreshLayout;

    private ArrayList<RewardModel> rewards = new ArrayList<>();
    public boolean hasMore;
    public int preCreateTime;

    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onRefresh() {
            loadRewards(0, PAGE_SIZE);
        }

        @Override
        public void onLoadMore() {
            // The next page starts at the number of items already shown; after two full pages the
            // offset is 60.
            loadRewards(adapter.getItemCount(), PAGE_SIZE);
        }

        @Override
        public void onLoadComplete(boolean success) {

        }
    };

    public void loadRewards(final int offset, final int count) {
        RewardReplyUsersRequest req = new RewardReplyUsersRequest();
        // Sends count as rn, offset as pn and the reward id as rid, each as a decimal string.
        req.addParam("rn", "" + count);
        req.addParam("pn", "" + offset);
        req.addParam("rid", "" + rewardId);
        apiClient.send(req, new ApiCallback() {
            ArrayList<RewardModel> models = new ArrayList<>();
            private ArrayList<RewardModel> pending = new ArrayList<>();
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Only a first-page failure stops the spinner that onStart turned on; a failed
                // load-more leaves it untouched.
                if (offset == 0) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Only a first-page request turns the refresh spinner on, as only a first-page
                // error or loadData's refresh turns it off.
                if (offset == 0) {
                    refreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onSuccess(String jsonString, boolean fromCache) {
                super.onSuccess(jsonString, fromCache);

                // Records reach the adapter only when errNo is 0; with any other status the parsed
                // page is dropped.
                if (errNo == 0) {
                    adapter.loadData(offset == 0, PAGE_SIZE, refreshLayout, models);

                }
            }

            private int scores;

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);
                // These are written to the activity on every page, so they reflect the most recent
                // reply, whether first page or not; missing keys give false and 0.
                hasMore = data.optBoolean("hasMore");
                preCreateTime = data.optInt("preCreateTime");
                scores = data.optInt("scores");

                JSONArray jsonArray = data.optJSONArray("list");
                if (jsonArray != null) {
                    final int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        RewardModel model = new RewardModel(jsonArray.optJSONObject(i));
                        models.add(model);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
