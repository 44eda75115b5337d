/*
 * Presents a paged list of users with keyword search and multi-selection for inviting someone to
 * answer. The selectedFriends list is handed to the adapter and is used to pre-mark rows as
 * selected. The title bar's confirm button posts that list on EventBus in an
 * InvitationFriendsEvent and closes the screen. Refresh and load-more call the search request or
 * the plain list request depending only on whether keyword is empty. Both use the adapter's
 * current item count as the next start offset and a page size of 15.
 */
package com.zaldetix.xy.question.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.SearchView;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.question.event.InvitationFriendsEvent;
import com.zaldetix.xy.question.model.InvitationFriendModel;
import com.zaldetix.xy.question.request.InviteUserRequest;
import com.zaldetix.xy.question.request.SearchUserRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationFriendActivity extends BaseActivity implements View.OnClickListener, SearchView.SearchListener {
    private TextView emptyText;
    private InvitationFriendAdapter adapter;
    private SearchView searchView;
    private PullRefreshLayout refreshLayout;
    private String keyword;
    /**
     * The adapter receives whatever list this field holds when initView builds it; initData
     * replaces the field with the BUNDLE_invitationFriendModels extra.
     */
    private ArrayList<InvitationFriendModel> selectedFriends = new ArrayList<>();
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh always restarts at offset 0, taking the search path when a keyword is set.
            if (!TextUtils.isEmpty(keyword)) {
                searchFriends(0, 15);
            } else {
                loadFriends(0, 15);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onLoadComplete(boolean isRefreshing) {
        }

        @Override
        public void onLoadMore() {
            if (!TextUtils.isEmpty(keyword)) {
                // The next page starts at the number of rows already loaded: after two full pages
                // of 15, the offset is 30.
                searchFriends(adapter.getItemCount(), 15);
            } else {
                loadFriends(adapter.getItemCount(), 15);
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.activity_invitation_friend);
        searchView = findViewById(R.id.search_friend);
        BaseTitleBar title_bar = findViewById(R.id.title_bar);
        title_bar.bindActivity(this);
        title_bar.setTitle("邀请回答");
        title_bar.setSubmitButtonText("确定");
        title_bar.showSubmitButton();
        title_bar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is delivered to subscribers through EventBus, and then the screen
                // closes.
                EventBus.getDefault().post(new InvitationFriendsEvent(selectedFriends));
                finish();
            }
        });

        refreshLayout = findViewById(R.id.listview_friend);
        refreshLayout.setPreLoad(10);
        emptyText = findViewById(R.id.msg_empty_text);
        refreshLayout.setAllowDragged(false);
        adapter = new InvitationFriendAdapter(this, selectedFriends);

        refreshLayout.setAdapter(adapter);
        refreshLayout.setEmptyView(findViewById(R.id.msg_empty_friend));
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
        title_bar.setGotoTop(refreshLayout);
        searchView.setISearchInterface(this);
        // The first page comes from the plain list, because keyword is still null here and
        // TextUtils.isEmpty treats null as empty.
        loadFriends(0, 15);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSearch(String keyword) {
        // The keyword is stored before searching so that later refresh and load-more stay on the
        // search path.
        this.keyword = keyword;
        searchFriends(0, 15);
    }


    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            selectedFriends = bundle.getParcelableArrayList("BUNDLE_invitationFriendModels");
        }
    }

    @Override
    public void onClear() {
        // An empty keyword switches refresh, load-more and the empty text back to the plain list.
        this.keyword = "";
        loadFriends(0, 15);
    }

    public void searchFriends(final int start, final int size) {
        if (start == 0) {
            // Only the first page shows the refresh indicator; load-more pages do not.
            refreshLayout.setRefreshing(true);
        }
        SearchUserRequest searchUserRequest = new SearchUserRequest(start, size, keyword);
        // Filled in parseData and handed to the adapter in onSuccess; each request gets its own
        // list, so rows from different pages do not mix.
        final ArrayList<InvitationFriendModel> models = new ArrayList<>();
        apiClient.send(searchUserRequest, new ApiCallback() {
            @Override
            public void parseData(JSONObject result, boolean fromCache) throws JSONException {
                super.parseData(result, fromCache);
                JSONArray jsonArray = result.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    InvitationFriendModel model = new InvitationFriendModel(jsonArray.optJSONObject(i));
                    // Marks rows that are already in the selection, matched through
                    // InvitationFriendModel's equals.
                    model.isSelected = selectedFriends.indexOf(model) >= 0;
                    models.add(model);
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (start == 0) {
                    // Only the first page turned the indicator on, so only the first page turns it
                    // off here.
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);
                updateEmptyText();
                // The first argument tells the adapter whether this is the first page, so results
                // for a new keyword start from offset 0.
                adapter.loadData(start == 0, size, refreshLayout, models);
            }
        });
    }

    private void updateEmptyText() {
        // The message depends on whether a search is active: no followed users versus no search
        // results.
        if (TextUtils.isEmpty(keyword)) {
            emptyText.setText("您还没有关注其他网友");
        } else {
            emptyText.setText("抱歉，未找到结果");
        }
    }

    public void loadFriends(final int start, final int size) {
        if (start == 0) {
            refreshLayout.setRefreshing(true);
        }
        InviteUserRequest userRequest = new InviteUserRequest(start, size);
        final ArrayList<InvitationFriendModel> models = new ArrayList<>();
        apiClient.send(userRequest, new ApiCallback() {
            @Override
            public void parseData(JSONObject result, boolean fromCache) throws JSONException {
                super.parseData(result, fromCache);
                JSONArray jsonArray = result.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    InvitationFriendModel model = new InvitationFriendModel(jsonArray.optJSONObject(i));
                    model.isSelected = selectedFriends.indexOf(model) >= 0;
                    models.add(model);
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (start == 0) {
                    refreshLayout.setRefreshing(false);
                }
                hideLoading();
            }

            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);

                // Rows are passed on only for errNo 0, while the empty text and the loading
                // overlay update either way.
                if (0 == errNo) {
                    adapter.loadData(start == 0, size, refreshLayout, models);
                }
                updateEmptyText();
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back-key handling comes first; the hardware search key then runs a search with the text
        // in the search view.
        if (dispatchBackKey(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            onSearch(searchView.getText());
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
