/*
 * Shows paged article results for a search word. initData reads an optional preset word from the
 * intent, and initView builds the title bar, search box and pull-refresh list, then puts that word
 * into the search box. Searches, Enter key presses, pull refreshes and load-more all go through
 * loadResults. loadResults sends an ArticleSearchRequest, parses the response's data array into
 * ArticleModel objects in the callback, hands them to the adapter and then rechecks whether the
 * empty view should show.
 */
package com.zaldetix.xy.search.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.SearchView;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.search.request.ArticleSearchRequest;
import com.zaldetix.xy.search.widget.HistoryCardView;
import com.zaldetix.xy.utils.DensityUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：搜索相关文章列表页
 */

public class ArticleSearchListActivity extends BaseSlideActivity implements View.OnLayoutChangeListener,
        SearchView.SearchListener, HistoryCardView.HistoryClickListener {

    private SearchView searchView;
    private ArticleSearchAdapter adapter;
    private View emptyView;
    private PullRefreshLayout refreshLayout;
    private String searchText = "";

    /**
     * pageSize becomes rn, text becomes word and pageNum becomes pn. Callers pass 0 for a new
     * search and the current item count for load-more, so pn works as an item offset: after 15
     * loaded items, the next call sends pn=15.
     */
    private void loadResults(final int pageSize, final int pageNum, String text) {
        // Only a first-page load turns the refresh spinner on, which is why onError turns it off
        // only when pageNum is 0.
        if (pageNum == 0) {
            refreshLayout.setRefreshing(true);
        }

        final ArticleSearchRequest request = new ArticleSearchRequest();
        request.addParam("rn", "" + pageSize);
        request.addParam("word", text);
        request.addParam("pn", "" + pageNum);

        apiClient.send(request, new ApiCallback() {
            // Filled in parseData and read in onSuccess. Each request gets a new callback and so a
            // new list, so results from different requests never mix here.
            ArrayList<ArticleModel> articles = new ArrayList<>();

            @Override
            public void parseData(JSONObject data, boolean isCache) throws JSONException {
                super.parseData(data, isCache);
                JSONArray items = data.optJSONArray("data");
                for (int i = 0; i < items.length(); i++) {
                    ArticleModel model = new ArticleModel((JSONObject) items.get(i));
                    articles.add(model);
                }
            }

            @Override
            public void onSuccess(String json, boolean isCache) {
                // The boolean is true only for a first-page load, which lets the adapter tell a
                // new search apart from a load-more page.
                adapter.loadData(pageNum == 0, pageSize, refreshLayout, articles);
                updateEmptyView();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // The empty view is rechecked on failure as well as on success, using whatever
                // item count the adapter has after the failed request.
                updateEmptyView();
                if (pageNum == 0) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void updateEmptyView() {
        // The empty view appears only when the list is empty and the search box has text, so a
        // page where nothing has been typed shows neither.
        if (adapter.getItemCount() == 0 && !TextUtils.isEmpty(searchView.getText())) {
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

        refreshLayout = findViewById(R.id.listview);
        titleBar.setGotoTop(refreshLayout);
        emptyView = findViewById(R.id.msg_empty);
        searchView = findViewById(R.id.title_bar_search);
        // Registers this activity for the search box's onSearch and onClear callbacks.
        searchView.setISearchInterface(this);

        adapter = new ArticleSearchAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull refresh reloads from offset 0 using whatever is typed now, which may
                // differ from the word of the last search.
                loadResults(15, 0, searchView.getText());
            }

            @Override
            public void onLoadMore() {
                // Passing the current item count as pn asks for the results that come after those
                // already shown.
                loadResults(15, adapter.getItemCount(), searchView.getText());
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onLoadComplete(boolean hasShown) {

            }

        });

        // A word passed in through the intent is placed in the search box here. Without one, the
        // list starts empty.
        if (!TextUtils.isEmpty(searchText)) {
            searchView.setKeyword(searchText);
        }
    }

    @Override
    public void onSearch(String text) {
        loadResults(15, 0, text);
        hideContentKeyboard();
    }

    @Override
    protected void initData() {
        super.initData();
        // initData must run before initView, which reads searchText.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            searchText = extras.getString("BUNDLE_SEARCH_TEXT", "");
        }
    }

    @Override
    public void onHistoryClick(String text) {
        searchView.setKeyword(text);
    }

    @Override
    public void onClear() {
        // Clearing the search box empties the result list.
        adapter.clear();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // dispatchBackKey sees the key first. Enter starts a search with the box's text only if
        // dispatchBackKey did not consume the key.
        if (dispatchBackKey(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            onSearch(searchView.getText());
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > DensityUtils.getScreenHeight() / 4
                || oldBottom == 0 || bottom == 0 || bottom - oldBottom <= DensityUtils.getScreenHeight() / 4) {
            // detects soft keyboard show/hide; no action taken
        }
    }
}
