/*
 * Shows a paged list of fans, followed users or invited users for the user id in BUNDLE_UID,
 * chosen by the BUNDLE_TYPE extra. initData reads both extras, then initView builds the title bar
 * and pull-refresh list and loads the first page. The refresh listener reloads from offset 0 or
 * appends from the current item count. loadList picks the request and title from type, sends the
 * request, parses the response's list array into UserModel objects and hands them to the adapter.
 */
package com.zaldetix.xy.user.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.SearchView;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.FansRequest;
import com.zaldetix.xy.user.request.FollowedRequest;
import com.zaldetix.xy.user.request.InvitedRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends BaseSlideActivity {
    //头部
    private BaseTitleBar titleBar;
    private SearchView searchView;

    private PullRefreshLayout refreshLayout;
    private UserAdapter adapter;

    /**
     * Both stay 0 when the intent has no extras, and type 0 selects the fans list.
     */
    private int uid;
    private int type;

    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh fetches 15 items from offset 0, and loadList treats offset 0 as a full
            // reload.
            loadList(15, 0);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {

        }

        @Override
        public void onLoadComplete(boolean smoothScroll) {

        }

        @Override
        public void onLoadMore() {
            // Load-more uses the current item count as the offset. Example: with 30 items shown it
            // requests 15 items starting at 30.
            loadList(15, adapter.getItemCount());
        }
    };

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uid = bundle.getInt("BUNDLE_UID");
            type = bundle.getInt("BUNDLE_TYPE");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_user_list);

        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);

        searchView = findViewById(R.id.search_friend);
        //隐藏搜索框
        searchView.setVisibility(View.GONE);

        refreshLayout = findViewById(R.id.listview);
        titleBar.setGotoTop(refreshLayout);

        adapter = new UserAdapter(UserListActivity.this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        // The title is blanked here, and loadList sets it from type on every request.
        titleBar.setTitle("");
        titleBar.showButtons();

        // The loading indicator shown here is hidden by either callback of the first request.
        showLoading();
        loadList(15, 0);
    }

    private void loadList(final int size, final int offset){
        BaseRequest request = null;
        // Any type other than 0, 1 or 2 finishes the activity without sending a request.
        switch (type){
            case 0:
                titleBar.setTitle("粉丝");
                request = new FansRequest(size, offset, uid);
                break;
            case 1:
                titleBar.setTitle("关注");
                request = new FollowedRequest(size, offset, uid);
                break;
            case 2:
                titleBar.setTitle("慕名");
                request = new InvitedRequest(size, offset, uid);
                break;
            default:
                finish();
                return;
        }
        apiClient.send(request, new ApiCallback(){
            // Each request gets its own list, which parseData fills and onSuccess hands to the
            // adapter.
            ArrayList<UserModel> models = new ArrayList<>();

            @Override
            public void onError(VolleyError error) {
                // Only a first-page request stops the pull-refresh spinner on error.
                if(offset==0) {
                    refreshLayout.setRefreshing(false);
                }
                hideLoading();
                super.onError(error);
            }

            @Override
            public void onSuccess(String response, boolean isCache) {
                // Offset 0 passes true and replaces the list; any other offset appends the page.
                adapter.loadData(offset == 0, size, refreshLayout, models);
                hideLoading();
            }

            @Override
            public void parseData(JSONObject data, boolean hasNoError) throws JSONException {
                super.parseData(data, hasNoError);
                // A missing list array leaves models empty, so the adapter still receives an empty
                // page.
                JSONArray list = data.optJSONArray("list");
                if(list!=null) {
                    for (int i = 0; i < list.length(); i++) {
                        UserModel model = new UserModel((JSONObject) list.get(i));
                        models.add(model);
                    }
                }
            }

        });
    }
}
