/*
 * Shows the user's paged list of drafts with keyword search, plus a title-bar button that opens
 * SnippetEditActivity to add one. Changes made elsewhere arrive over EventBus and are applied
 * straight to the adapter. A ResumeEvent replaces a row, a StartEvent prepends one and scrolls to
 * the top, and a StopEvent removes one. The keyword field decides whether refresh and load-more
 * use the search request or the plain list request. Both use the adapter's row count as the offset
 * and 15 rows per page.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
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
import com.zaldetix.xy.question.event.StartEvent;
import com.zaldetix.xy.question.event.StopEvent;
import com.zaldetix.xy.question.event.ResumeEvent;
import com.zaldetix.xy.question.model.ContentModel;
import com.zaldetix.xy.question.request.SearchSnippetRequest;
import com.zaldetix.xy.question.request.SnippetListRequest;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySnippetListActivity extends BaseActivity implements SearchView.SearchListener {

    private SearchView searchView;
    private PullRefreshLayout refreshLayout;
    private SnippetAdapter adapter;
    /**
     * Read from the BUNDLE_SHOW_USERBUTTON extra, default true, and passed to the adapter's
     * empty-state setup in initView.
     */
    private boolean showUserButton = true;
    private String keyword;
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

        @Override
        public void onRefresh() {
            if (!TextUtils.isEmpty(keyword)) {
                // searchSnippets takes the page size first and the offset second, the reverse of
                // loadSnippets, so both calls here mean 15 rows from offset 0.
                searchSnippets(15, 0);
            } else {
                loadSnippets(0, 15);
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
                // The offset is the number of rows already shown; with 30 rows loaded, the next
                // search asks for rn 15, pn 30.
                searchSnippets(15, adapter.getItemCount());
            } else {
                loadSnippets(adapter.getItemCount(), 15);
            }
        }
    };
    private TextView emptyText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_myprescription);
        searchView = findViewById(R.id.search_snippet);
        BaseTitleBar title_bar = findViewById(R.id.title_bar);
        title_bar.bindActivity(this);
        title_bar.setTitle("我的草稿");
        title_bar.setSubmitButtonText("添加");
        title_bar.setSubmitOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(MySnippetListActivity.this, SnippetEditActivity.class);
                // This screen does not reload its list here; it updates the list from the EventBus
                // subscribers below.
                startActivityForResult(intent, 0);
            }
        });

        refreshLayout = findViewById(R.id.listview);
        refreshLayout.setPreLoad(10);

        adapter = new SnippetAdapter(this);
        // Set before the adapter is attached, so the empty state follows showUserButton from the
        // first layout.
        adapter.updateEmptyState(showUserButton);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setEmptyView(findViewById(R.id.msg_empty));
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        title_bar.setGotoTop(refreshLayout);
        emptyText = findViewById(R.id.msg_empty_text);

        // keyword is still null here, so the first page comes from the plain list request.
        loadSnippets(0, 15);

        searchView.setISearchInterface(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (dispatchBackKey(keyCode, event)) {
            return true;
        }
        // Back is handled first; the Enter key then submits the search view's text as a search.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            onSearch(searchView.getText());
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            showUserButton = bundle.getBoolean("BUNDLE_SHOW_USERBUTTON", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the subscribers use adapter and
        // refreshLayout, which initView creates.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void updateSnippetModel(ResumeEvent event) {
        // Applies an edit made elsewhere without fetching the list again.
        adapter.replaceItem(event.model);
    }

    @Subscribe
    public void addSnippetModel(StartEvent event) {
        adapter.prependItem(event.model);
        // Scrolls to the top so that the newly prepended row is visible.
        refreshLayout.scrollToPosition(0);
    }

    @Subscribe
    public void removeSnippetModel(StopEvent event) {
        adapter.removeItem(event.model);
    }

    @Override
    public void onClear() {
        // Clearing the search returns to the first page of the plain list.
        this.keyword = "";
        loadSnippets(0, 15);
    }

    @Override
    public void onSearch(String keyword) {
        this.keyword = keyword;
        // Stores the keyword first so that later refresh and load-more keep searching, then
        // fetches 15 results from offset 0.
        searchSnippets(15, 0);
    }

    /**
     * rn is the number of rows requested and pn the row offset, both sent with the keyword as
     * word; pn 0 marks a fresh search, which shows the refresh indicator.
     */
    private void searchSnippets(final int rn, final int pn) {
        if (pn == 0) {
            refreshLayout.setRefreshing(true);
        }

        SearchSnippetRequest request = new SearchSnippetRequest();
        request.addParam("rn", "" + rn);
        request.addParam("word", keyword);
        request.addParam("pn", "" + pn);
        final ArrayList<ContentModel> snippets = new ArrayList<ContentModel>();
        apiClient.send(request, new ApiCallback() {

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (pn == 0) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String result, boolean fromCache) {
                // The first argument marks whether this is the first page.
                adapter.loadData(pn == 0, rn, refreshLayout, snippets);
                updateEmptyText();
            }

            @Override
            public void parseData(JSONObject result, boolean fromCache) throws JSONException {
                super.parseData(result, fromCache);
                JSONArray jsonArray = result.optJSONArray("list");
                // A missing list array yields an empty page rather than an error.
                if (null != jsonArray) {
                    for (int i = 0, count = jsonArray.length(); i < count; i++) {
                        ContentModel model = new ContentModel(jsonArray.optJSONObject(i));
                        snippets.add(model);
                    }
                }
            }

        });
    }

    /**
     * The parameters here are offset then count, while SnippetListRequest is built with count then
     * offset.
     */
    private void loadSnippets(final int pn, final int rn) {
        if (pn == 0) {
            refreshLayout.setRefreshing(true);
        }

        SnippetListRequest request = new SnippetListRequest(rn, pn);

        final ArrayList<ContentModel> snippets = new ArrayList<ContentModel>();

        apiClient.send(request, new ApiCallback() {

            @Override
            public void onStart() {
                super.onStart();
                // The plain list request shows the loading overlay, and both onError and onSuccess
                // hide it; the search request does not show it.
                showLoading();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (pn == 0) {
                    refreshLayout.setRefreshing(false);
                }
                hideLoading();
            }

            @Override
            public void onSuccess(String result, boolean fromCache) {
                adapter.loadData(pn == 0, rn, refreshLayout, snippets);
                updateEmptyText();
                hideLoading();
            }

            @Override
            public void parseData(JSONObject result, boolean fromCache) throws JSONException {
                super.parseData(result, fromCache);
                JSONArray jsonArray = result.optJSONArray("list");
                if (null != jsonArray) {
                    for (int i = 0, count = jsonArray.length(); i < count; i++) {
                        ContentModel model = new ContentModel(jsonArray.optJSONObject(i));
                        snippets.add(model);
                    }
                }
            }

        });
    }

    private void updateEmptyText() {
        // The empty text shows whether the empty result came from a search or from having no
        // drafts at all.
        if (!TextUtils.isEmpty(keyword)) {
            emptyText.setText("抱歉，未找到结果");
        } else {
            emptyText.setText("暂无草稿");
        }
    }

}
