/*
 * Lists the topics posted by one user, whose id is read from the intent extras in initData. When
 * that id matches the current shop, the title marks the circle as the user's own and the title-bar
 * button opens the message list; otherwise the button is hidden. loadQuans with 0 loads the first
 * page, and any other value loads a later page with the adapter's item count as the cursor. The
 * callback collects models in parseData and passes them to the adapter in onSuccess.
 */
package com.zaldetix.xy.quan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.quan.model.QuanModel;
import com.zaldetix.xy.quan.request.UserTopicRequest;
import com.zaldetix.xy.user.UserManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanUserListActivity extends BaseSlideActivity {
    private PullRefreshLayout refreshLayout;
    private QuanListAdapter adapter;
    /**
     * Stays 0 when the intent has no extras; it is sent with every request and decides the
     * ownership check in initView.
     */
    private int userId;
    private static boolean needRefresh;

    /**
     * Here lastId is an int built from the adapter's item count, and userId is passed to both
     * request constructors.
     */
    private void loadQuans(final int lastId) {
        UserTopicRequest request;
        if (lastId == 0)
            request = new UserTopicRequest(15, userId);
        else
            request = new UserTopicRequest(15, lastId, userId);
        apiClient.send(request, new ApiCallback() {
            // Created along with the callback, so a reply with a nonzero errNo hands the adapter
            // an empty list.
            private ArrayList<QuanModel> quans = new ArrayList<>();
            @Override
            public void onError(VolleyError volleyError) {
                if (lastId == 0)
                    refreshLayout.setRefreshing(false);
                hideLoading();
                super.onError(volleyError);
            }

            @Override
            public void onSuccess(String str, boolean fromCache) {
                try {
                    // lastId 0 makes the adapter replace its list rather than append.
                    adapter.loadData(lastId == 0, 15, refreshLayout, quans);
                    hideLoading();
                } catch (Throwable e) {
                }
            }

            @Override
            public void parseData(JSONObject jsonObject, boolean fromCache) throws JSONException {
                super.parseData(jsonObject, fromCache);
                if (errNo == 0) {
                    JSONArray array = jsonObject.optJSONArray("list");
                    // The else branch covers both a missing "list" key and an empty array.
                    if (array != null && array.length() > 0) {
                        JSONObject jo;
                        for (int i = 0; i < array.length(); i++) {
                            jo = (JSONObject) array.get(i);
                            QuanModel item = new QuanModel(jo);
                            quans.add(item);
                        }
                    } else {
                        // an empty model stands in for an empty list
                        QuanModel item = new QuanModel();
                        quans.add(item);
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
        // This relies on initData having set userId before initView runs.
        if(UserManager.getInstance().isShopMatch(userId)) {
            // isShopMatch compares the shown user's id with the current shop to choose this
            // branch.
            titleBar.setTitle("我的田园圈");
            titleBar.showSubmitButton();
            titleBar.setSubmitButtonText("我的消息");
            titleBar.setSubmitOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(QuanUserListActivity.this, QuanMsgListActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            titleBar.setTitle("Ta的田园圈");
            titleBar.hideSubmitButton();
        }

        refreshLayout = findViewById(R.id.quan_swipe_listview);
        titleBar.setGotoTop(refreshLayout);
        refreshLayout.setPreLoad(10);
        adapter = new QuanListAdapter(this, false);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                loadQuans(0);
            }

            @Override
            public void onLoadMore() {
                // The current item count is the cursor; for example, 15 loaded topics send lastId
                // 15.
                loadQuans(adapter.getItemCount());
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
        // The first request is sent before the loading view is shown, and the success and error
        // paths both hide it.
        loadFirstPage();
        showLoading();
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getInt("BUNDLE_UID", 0);
        }
    }

    private void loadFirstPage() {
        loadQuans(0);
    }

    @Override
    protected void onResume() {
        // The flag is cleared before reloading, so each time it is set causes only one reload.
        if (needRefresh) {
            needRefresh = false;
            loadFirstPage();
        }
        super.onResume();
    }
}
