/*
 * Shows the latest circle topics in a pull-to-refresh list. A title-bar button sends users without
 * a shop to login and sends everyone else to the posting screen. loadQuans with 0 loads the first
 * page; otherwise it pages on with the adapter's last time as its cursor. Parsed items go into one
 * of two lists depending on whether the reply came from cache, and onSuccess passes the matching
 * list to the adapter with a flag. After each successful load and on each resume, updateQuanCounts
 * copies the stored unread count and avatar onto the top list item.
 */
package com.zaldetix.xy.quan.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ConfigStore;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.push.model.PushMsgModel;
import com.zaldetix.xy.push.ui.MsgCountPushReceiver;
import com.zaldetix.xy.quan.model.QuanModel;
import com.zaldetix.xy.quan.request.LatestRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.StatisticsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanListActivity extends BaseActivity {
    private PullRefreshLayout refreshLayout;
    private QuanListAdapter adapter;
    /**
     * Public and static, so it can be set from outside any instance; onResume clears it before
     * reloading, so each time it is set causes one reload.
     */
    public static boolean needRefresh;

    /**
     * lastId is a long cursor taken from adapter.getLastTime(), not an item position. A value of 0
     * selects the first page, makes the adapter replace its list, and lets the error path stop the
     * refresh indicator.
     */
    private void loadQuans(final long lastId) {
        LatestRequest request;
        if (lastId == 0)
            request = new LatestRequest(15);
        else
            request = new LatestRequest(15, lastId);
        apiClient.send(request, new ApiCallback() {
            // parseData fills one of these two lists according to fromCache, and onSuccess reads
            // the list that matches its own fromCache flag, so a cached parse and a network parse
            // on the same callback keep separate results.
            private ArrayList<QuanModel> olderQuans;
            private ArrayList<QuanModel> newerQuans;

            @Override
            public void onError(VolleyError volleyError) {
                if (lastId == 0)
                    refreshLayout.setRefreshing(false);
                super.onError(volleyError);
            }

            @Override
            public void onSuccess(String str, boolean fromCache) {
                super.onSuccess(str, fromCache);
                if (fromCache) {
                    // The final argument is true only for cached data; the network branch passes
                    // false.
                    adapter.loadData(lastId == 0, 15, refreshLayout, newerQuans, fromCache, true);
                } else {
                    adapter.loadData(lastId == 0, 15, refreshLayout, olderQuans, fromCache, false);
                }
                // Re-applies the stored count to whatever item now heads the list.
                updateQuanCounts();
            }

            @Override
            public void parseData(JSONObject jsonObject, boolean fromCache) throws JSONException {
                super.parseData(jsonObject, fromCache);
                if (fromCache) {
                    newerQuans = new ArrayList<>();
                } else {
                    olderQuans = new ArrayList<>();
                }
                if (errNo == 0) {
                    JSONArray array = jsonObject.optJSONArray("list");
                    if (array != null) {
                        JSONObject jo;
                        for (int i = 0; i < array.length(); i++) {
                            jo = (JSONObject) array.get(i);
                            QuanModel item = new QuanModel(jo);
                            if (fromCache) {
                                newerQuans.add(item);
                            } else {
                                olderQuans.add(item);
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
        setContentView(R.layout.activity_quan_list);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.showSubmitButton();
        titleBar.setSubmitButtonText("我要发布");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsUtils.onEvent("quan_click_send");
                if(!UserManager.getInstance().hasShop()) {
                    UserManager.getInstance().startLoginDefault();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(QuanListActivity.this, SubmitQuanActivity.class);
                    startActivity(intent);
                }
            }
        });
        titleBar.setTitle("田园圈");
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title bar jumps the list back to its first item.
                refreshLayout.scrollToPosition(0);
            }
        });
        refreshLayout = findViewById(R.id.quan_swipe_listview);
        titleBar.setGotoTop(refreshLayout);
        refreshLayout.setPreLoad(10);
        adapter = new QuanListAdapter(this, true);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                loadQuans(0);
            }

            @Override
            public void onLoadMore() {
                loadQuans(adapter.getLastTime());
            }

            @Override
            public void onLoadComplete(boolean isLoadMore) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        // The first load shows the pull indicator instead of showLoading, and the error path for
        // lastId 0 turns it off.
        refreshLayout.setRefreshing(true);
        loadQuans(0);
    }

    public void updateQuanCounts() {
        // With an empty adapter there is no top item to write into, so nothing is loaded.
        if (adapter.getItemCount() > 0) {
            QuanModel item = (QuanModel)adapter.getItem(0); //list最顶部
            // The callback captures the item chosen at call time, so that item gets the values
            // even if the list changes before the async load returns.
            final QuanModel quan = item;
            // A fresh PushMsgModel is passed as the default, and the result is delivered through
            // the apiClient's handler.
            ConfigStore.loadAsync("KEY_PUSH_MSG", new PushMsgModel(), apiClient.getHandler(), new ConfigStore.ResultCallback<PushMsgModel>() {
                @Override
                public void onCompleted(PushMsgModel pushMsgModel) {
                    quan.state = pushMsgModel.quanCount;//田园圈未读总数
                    quan.coverUrl = pushMsgModel.quanAv;//头像
                    // The model fields are written in place, so a full redraw is needed for them
                    // to show.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private final MsgCountPushReceiver msgCountReceiver = new MsgCountPushReceiver();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter("PUSH_QUANCOUNT_REFRSH_UI_ACTION");
        // Registered in onCreate and unregistered in onDestroy, so the receiver also stays active
        // while the activity is paused.
        registerReceiver(msgCountReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(msgCountReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (needRefresh) {
            needRefresh = false;
            loadQuans(0);
        }

        // Runs on every resume, even when no reload happens, so the top item shows the current
        // stored count.
        updateQuanCounts();
        super.onResume();
    }

}
