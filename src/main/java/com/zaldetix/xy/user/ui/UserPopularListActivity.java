/*
 * Shows popular users in a pull-refresh list and switches to search results while a keyword is
 * set. onCreate sends users without a shop to login and closes the screen. initView builds the
 * list and loads the first popular page. The refresh listener, onSearch and onClear choose between
 * loadSearchResults and loadPopularList by whether keyword is empty. Both loaders parse
 * FriendModel items into a list per request and pass it to the same adapter, which replaces its
 * items at offset 0 and appends otherwise. finish also posts a StringFlagEvent with "friend".
 */
package com.zaldetix.xy.user.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.SearchView;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.question.event.StringFlagEvent;
import com.zaldetix.xy.search.request.SearchRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.FriendModel;
import com.zaldetix.xy.user.request.PopularRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPopularListActivity extends BaseSlideActivity implements SearchView.SearchListener {
    private PullRefreshLayout refreshLayout;
    private UserPopularAdapter adapter;
    private SearchView searchView;
    /**
     * Null until the first search and empty after onClear. TextUtils.isEmpty treats both as no
     * search, so paging then goes to the popular list.
     */
    private String keyword;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_user_list);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);

        refreshLayout = findViewById(R.id.listview);
        searchView = findViewById(R.id.search_friend);
        searchView.setISearchInterface(this);
        titleBar.setGotoTop(refreshLayout);

        adapter = new UserPopularAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        titleBar.setTitle("热门网友");
        titleBar.showButtons();

        showLoading();
        loadPopularList(15, 0);
    }

    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {
            if( !TextUtils.isEmpty(keyword)) {
                loadSearchResults(15, 0, keyword);
            }else {
                loadPopularList(15, 0);
            }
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
            // Load-more keeps the current mode and uses the item count as the offset. Example:
            // with 15 search results shown, it requests 15 more search results from offset 15.
            if(!TextUtils.isEmpty(keyword)){
                loadSearchResults(15, adapter.getItemCount(), keyword);
            }else {
                loadPopularList(15, adapter.getItemCount());
            }
        }
    };

    @Override
    public void onSearch(String keyword) {
        // Storing the keyword first keeps later refreshes and load-more calls in search mode.
        this.keyword = keyword;
        loadSearchResults(15, 0, keyword);
        hideContentKeyboard();
    }

    @Override
    public void onClear() {
        // Clearing returns to popular mode and reloads its first page, which replaces the search
        // results.
        this.keyword = "";
        loadPopularList(15, 0);
    }

    private void loadSearchResults(final int size, final int offset, String keyword) {
        SearchRequest request = new SearchRequest();
        // rn carries the page size and pn the offset. The offset is sent as an item count, the
        // same way the popular request does it.
        request.addParam("rn", "" + size);
        request.addParam("word", keyword);
        request.addParam("pn", "" + offset);
        apiClient.send(request, new ApiCallback() {
            ArrayList<FriendModel> models = new ArrayList<>();

            @Override
            public void onError(VolleyError error) {
                // Neither search callback touches the loading indicator, and no search path shows
                // it.
                super.onError(error);
                if(offset==0) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String response, boolean isCache) {
                adapter.loadData(offset == 0, size, refreshLayout, models);
            }

            @Override
            public void parseData(JSONObject data, boolean hasNoError) throws JSONException {
                super.parseData(data, hasNoError);
                // Search results are read from data, while the popular list is read from list.
                // Each element here is cast and passed to the FriendModel JSON constructor.
                JSONArray list = data.optJSONArray("data");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        FriendModel model = new FriendModel((JSONObject) list.get(i));
                        models.add(model);
                    }
                }
            }
        });
    }

    private void loadPopularList(final int size, final int offset) {
        PopularRequest request = new PopularRequest();
        request.addParam("pn", "" + offset);
        request.addParam("rn", "" + size);
        apiClient.send(request, new ApiCallback() {
            ArrayList<FriendModel> models = new ArrayList<>();

            @Override
            public void onError(VolleyError error) {
                if(offset==0) {
                    refreshLayout.setRefreshing(false);
                }
                hideLoading();
                super.onError(error);
            }

            @Override
            public void onSuccess(String response, boolean isCache) {
                adapter.loadData(offset == 0, size, refreshLayout, models);
                hideLoading();
            }

            @Override
            public void parseData(JSONObject data, boolean hasNoError) throws JSONException {
                super.parseData(data, hasNoError);
                JSONArray list = data.optJSONArray("list");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        // Popular items are created empty and then filled by parseJson, reading
                        // each element with optJSONObject rather than a cast.
                        FriendModel contactModel = new FriendModel();
                        contactModel.parseJson(list.optJSONObject(i));
                        models.add(contactModel);
                    }
                }
            }
        });
    }

    /**
     * Every close that goes through this method posts the flag event after the base finish. The
     * login redirect in onCreate calls super.finish directly, so it posts nothing.
     */
    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().post(new StringFlagEvent("friend", true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a shop, login is started and the screen closes at once. When a shop exists but
        // the name is empty, phone binding starts while this screen stays open.
        if (!UserManager.getInstance().hasShop()) {
            UserManager.getInstance().startLoginDefault();
            super.finish();
        } else if (UserManager.getInstance().isNameEmpty()) {
            //绑定手机号
            UserManager.getInstance().startBindPhone(true);
        }
    }

    /**
     * The base back-key handling is tried first. Otherwise Enter runs onSearch with the search
     * box's current text, which stores the keyword and loads the first page of results.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(dispatchBackKey(keyCode, event)){
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            onSearch(searchView.getText());
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
