/*
 * Shows paged question results for a search word, built the same way as the article search page.
 * initData reads an optional preset word, and initView wires the title bar, search box and
 * pull-refresh list. Searches, Enter presses, refreshes and load-more all call loadResults, which
 * sends a QuestionSearchRequest and turns the data array into QuestionModel objects for the
 * adapter. Between onCreate and onDestroy the activity is registered with the default EventBus, so
 * a posted QuestionEvent removes its question from the list.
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
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.event.QuestionEvent;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.search.request.QuestionSearchRequest;
import com.zaldetix.xy.search.widget.HistoryCardView;
import com.zaldetix.xy.utils.DensityUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：搜索相关问题列表页
 */

public class QuestionSearchListActivity extends BaseSlideActivity implements View.OnLayoutChangeListener,
        SearchView.SearchListener, HistoryCardView.HistoryClickListener {

    private SearchView searchView;
    /**
     * Typed as RefreshAdapter so that removeQuestionModel can call removeItem with a
     * QuestionModel.
     */
    private RefreshAdapter<QuestionModel> adapter;
    private View emptyView;
    private PullRefreshLayout refreshLayout;
    private String searchText = "";

    /**
     * Parameters map as rn=pageSize, word=text and pn=pageNum. Load-more passes the item count as
     * pn, so with 30 questions shown the next request sends pn=30.
     */
    private void loadResults(final int pageSize, final int pageNum, String text) {
        // The spinner is turned on only for a first-page load, which matches onError turning it
        // off only for pageNum 0.
        if (pageNum == 0) {
            refreshLayout.setRefreshing(true);
        }

        final QuestionSearchRequest request = new QuestionSearchRequest();
        request.addParam("rn", "" + pageSize);
        request.addParam("word", text);
        request.addParam("pn", "" + pageNum);

        apiClient.send(request, new ApiCallback() {
            // Each request has its own callback and list. parseData fills the list and onSuccess
            // hands it to the adapter.
            ArrayList<QuestionModel> questions = new ArrayList<>();

            @Override
            public void parseData(JSONObject data, boolean isCache) throws JSONException {
                super.parseData(data, isCache);
                JSONArray items = data.optJSONArray("data");
                for (int i = 0; i < items.length(); i++) {
                    QuestionModel model = new QuestionModel((JSONObject) items.get(i));
                    questions.add(model);
                }
            }

            @Override
            public void onSuccess(String json, boolean isCache) {
                // The first argument is true only for page 0, which lets the adapter tell a fresh
                // search apart from an appended page.
                adapter.loadData(pageNum == 0, pageSize, refreshLayout, questions);
                updateEmptyView();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                updateEmptyView();
                if (pageNum == 0) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void updateEmptyView() {
        // The empty view shows only when there are no items and the search box is not blank.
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
        searchView.setISearchInterface(this);

        adapter = new QuestionSearchAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh restarts from offset 0 with the text currently in the search box.
                loadResults(15, 0, searchView.getText());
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

            @Override
            public void onLoadMore() {
                // The current item count is sent as pn, so the server is asked for results after
                // the ones already loaded.
                loadResults(15, adapter.getItemCount(), searchView.getText());
            }
        });

        // A preset word from the intent is placed in the search box. initData must already have
        // filled searchText before this point.
        if (!TextUtils.isEmpty(searchText)) {
            searchView.setKeyword(searchText);
        }
    }

    @Override
    public void onSearch(String text) {
        // A search from the box always starts at offset 0 with page size 15, the same size that
        // refresh and load-more use.
        loadResults(15, 0, text);
        hideContentKeyboard();
    }

    @Override
    protected void initData() {
        super.initData();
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
        adapter.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and unregistration in onDestroy set the period in which
        // removeQuestionModel can receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the adapter while the
        // activity is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is offered to dispatchBackKey first. Enter is treated as a search only if
        // that call did not consume it.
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

    /**
     * EventBus calls this for each posted QuestionEvent while the activity is registered, and it
     * removes event.question from the adapter's items.
     */
    @Subscribe
    public void removeQuestionModel(QuestionEvent event) {
        adapter.removeItem(event.question);
    }
}
