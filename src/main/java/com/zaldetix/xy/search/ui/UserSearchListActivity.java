/*
 * Runs a paged user search screen. initData reads a starting keyword from the launching intent,
 * and initView builds the title bar, search box and pull-refresh list and fills that keyword in.
 * Each search sends a SearchRequest with rn (page size, always 15 here), word and pn (offset). A
 * refresh, a submitted query or the Enter key starts at offset 0, while reaching the list's end
 * requests the next page at the current item count. After each response the empty message is
 * updated.
 */
package com.zaldetix.xy.search.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.SearchView;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.search.request.SearchRequest;
import com.zaldetix.xy.search.widget.HistoryCardView;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.DensityUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchListActivity extends BaseSlideActivity
        implements View.OnLayoutChangeListener, SearchView.SearchListener, HistoryCardView.HistoryClickListener {
    private PullRefreshLayout  refreshLayout;
    private SearchView searchView;
    private View emptyView;
    private UserSearchAdapter adapter;
    private String initialSearchText = "";

    /**
     * Only the first page (offset 0) drives the refresh spinner; load-more requests leave it
     * alone.
     */
    private void loadSearchResults(final int num, final int offset, String query) {
        if (offset == 0) {
            refreshLayout.setRefreshing(true);
        }

        SearchRequest req = new SearchRequest();
        req.addParam("rn", "" + num);
        req.addParam("word", query);
        req.addParam("pn", "" + offset);

        apiClient.send(req, new ApiCallback() {
            // parseData appends to this list and onSuccess passes it to the adapter; each request
            // makes a new callback and therefore a new list.
            ArrayList<UserModel> users = new ArrayList<UserModel>();

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // The spinner is reset only for the first page, matching where it was started.
                if (offset == 0) {
                    refreshLayout.setRefreshing(false);
                }
                updateEmptyView();
            }

            @Override
            public void onSuccess(String newData, boolean loadMore) {
                // The first argument is true only for a first-page load.
                adapter.loadData(offset == 0, num, refreshLayout, users);
                updateEmptyView();
            }

            @Override
            public void parseData(JSONObject data, boolean hasMore) throws JSONException {
                super.parseData(data, hasMore);
                JSONArray userArr = data.optJSONArray("data");
                // optJSONArray yields null for a missing or non-array "data" field, so the page is
                // empty instead of throwing; each element is cast to JSONObject.
                for (int i = 0; userArr != null && i < userArr.length(); i++) {
                    UserModel user = new UserModel((JSONObject) userArr.get(i));
                    users.add(user);
                }
            }
        });
    }

    private void updateEmptyView() {
        // An empty list with an empty query is the idle state, so the message appears only when a
        // real search found nothing.
        if ((adapter.getItemCount() == 0) && !TextUtils.isEmpty(searchView.getText())) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_common_search);
        getContentView().addOnLayoutChangeListener(this);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.showBackButton();
        titleBar.bindActivity(this);
        titleBar.setTitle("搜索");
        titleBar.showSearchView();

        // 刷新
        refreshLayout = findViewById(R.id.listview);
        titleBar.setGotoTop(refreshLayout);
        emptyView = findViewById(R.id.msg_empty);

        // 搜索框
        searchView = findViewById(R.id.title_bar_search);
        searchView.setISearchInterface(this);

        // 搜索结果
        adapter = new UserSearchAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh restarts from offset 0 using the box's current text.
                loadSearchResults(15, 0, searchView.getText());
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}

            @Override
            public void onLoadComplete(boolean hasMore) {}

            @Override
            public void onLoadMore() {
                // The loaded row count is the next offset; for example, with 30 rows shown the
                // request sends pn=30.
                loadSearchResults(15, adapter.getItemCount(), searchView.getText());
            }
        });

        // initialSearchText comes from initData, so that call must come before initView
        // for the passed keyword to be filled in.
        if (!TextUtils.isEmpty(initialSearchText)) {
            searchView.setKeyword(initialSearchText);
        }
    }


    @Override
    public void onSearch(String query) {
        // A submitted query always starts a fresh first page and then hides the keyboard.
        loadSearchResults(15, 0, query);
        hideContentKeyboard();
    }

    @Override
    protected void initData() {
        super.initData();

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // A missing key leaves the keyword empty, so initView fills in nothing.
            initialSearchText = extras.getString("BUNDLE_SEARCH_TEXT", "");
        }
    }

    @Override
    public void onHistoryClick(String keyword) {
        searchView.setKeyword(keyword);
    }


    @Override
    public void onClear() {
        // Empties the result list without sending a request.
        adapter.clear();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // When the back-key dispatch does not consume the key, Enter searches with the box's text
        // and is consumed, and any other key goes to the default handling.
        if (!dispatchBackKey(keyCode, event)) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                onSearch(searchView.getText());
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
        return true;
    }

    /**
     * 当键盘弹出隐藏的时候会 调用此方法
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if ((oldBottom != 0 && bottom != 0 && (oldBottom - bottom > DensityUtils.getScreenHeight() / 4))) {
        } else if (oldBottom == 0 || bottom == 0 || bottom - oldBottom <= DensityUtils.getScreenHeight() / 4) {
        } else {
        }
    }
}
