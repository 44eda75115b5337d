/*
 * Lists the user's circle messages in a pull-to-refresh list. loadMsgs accepts a cursor, but every
 * call in this class passes 0, and onLoadMore does nothing, so only first pages are loaded. A
 * successfully parsed reply also passes 0 to the stored unread circle count. The count receiver is
 * registered in onResume and unregistered in onPause, so it listens only while the activity is in
 * the foreground.
 */
package com.zaldetix.xy.quan.ui;

import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.push.model.PushMsgModel;
import com.zaldetix.xy.push.ui.MsgCountPushReceiver;
import com.zaldetix.xy.quan.model.QuanMsgModel;
import com.zaldetix.xy.quan.request.MsgListRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanMsgListActivity extends BaseSlideActivity {
    private PullRefreshLayout refreshLayout;
    private QuanMsgAdapter adapter;
    /**
     * Static and checked in onResume; it is cleared before the reload, so each time it is set
     * causes one reload.
     */
    private static boolean needRefresh;

    private void loadFirstPage() {
        loadMsgs(0);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_quan_msg_list);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.hideSubmitButton();
        titleBar.setTitle("消息列表");
        refreshLayout = findViewById(R.id.quan_swipe_listview);
        titleBar.setGotoTop(refreshLayout);
        refreshLayout.setPreLoad(10);
        adapter = new QuanMsgAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                loadMsgs(0);
            }

            @Override
            public void onLoadMore() {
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
        loadFirstPage();
        showLoading();
    }

    /**
     * lastId 0 builds a first-page MsgListRequest, and any other value adds it as a cursor; the
     * page size is 15 in both cases.
     */
    public void loadMsgs(final long lastId) {
        MsgListRequest request;
        if (lastId == 0)
            request = new MsgListRequest(15);
        else
            request = new MsgListRequest(15, lastId);
        apiClient.send(request, new ApiCallback() {
            // Created along with the callback, so a reply with a nonzero errNo leaves it empty
            // rather than null.
            private ArrayList<QuanMsgModel> msgs = new ArrayList<>();
            @Override
            public void onError(VolleyError volleyError) {
                if (lastId == 0)
                    refreshLayout.setRefreshing(false);
                hideLoading();
                super.onError(volleyError);
            }

            @Override
            public void onSuccess(String str, boolean fromCache) {
                // True only for a later page shorter than 15 items. For example, lastId 0 with 3
                // messages gives false, while a nonzero lastId with 3 messages gives true.
                boolean result = msgs.size() < 15 && lastId != 0;
                adapter.loadData(lastId == 0, result, refreshLayout, msgs, fromCache);
                hideLoading();

            }

            @Override
            public void parseData(JSONObject jsonObject, boolean fromCache) throws JSONException {
                super.parseData(jsonObject, fromCache);
                if (errNo == 0) {
                    JSONArray array = jsonObject.optJSONArray("list");
                    if (array != null) {
                        JSONObject jo;
                        for (int i = 0; i < array.length(); i++) {
                            jo = (JSONObject) array.get(i);
                            QuanMsgModel item = new QuanMsgModel(jo);
                            msgs.add(item);

                        }
                    }
                    // 更新消息数量
                    PushMsgModel.updateQuanCount(0);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Matches the registration in onResume, so every register call has one unregister call.
        unregisterReceiver(msgCountReceiver);
        super.onPause();
    }

    private final MsgCountPushReceiver msgCountReceiver = new MsgCountPushReceiver();
    @Override
    protected void onResume() {
        if (needRefresh) {
            needRefresh = false;
            loadFirstPage();
        }
        // A fresh filter is built on each resume for the same receiver, which onPause unregisters.
        IntentFilter filter = new IntentFilter("PUSH_QUANCOUNT_REFRSH_UI_ACTION");
        registerReceiver(msgCountReceiver, filter);
        super.onResume();
    }

}
