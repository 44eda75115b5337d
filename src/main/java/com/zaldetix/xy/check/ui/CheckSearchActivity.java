package com.zaldetix.xy.check.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.check.model.HuaFeiModel;
import com.zaldetix.xy.check.model.NongYaoModel;
import com.zaldetix.xy.check.request.CheckSearchRequest;
import com.zaldetix.xy.check.widget.HuaFeiCardView;
import com.zaldetix.xy.check.widget.NongYaoCardView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 农查查: looks up registered pesticides or fertilizers by a word (name, registration number or
 * maker). The tabs switch CheckSettings.searchMode and run the search again; a result card opens
 * NongYaoActivity or HuaFeiActivity.
 */
public class CheckSearchActivity extends BaseSlideActivity implements View.OnClickListener {
    private static final int PAGE_SIZE = 15;

    private EditText searchInput;
    private TextView nongYaoTab;
    private TextView huaFeiTab;
    private View emptyView;
    private PullRefreshLayout refreshLayout;
    private CheckAdapter adapter;
    private String keyword = "";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_check_search);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("农查查");
        titleBar.hideSubmitButton();

        searchInput = findViewById(R.id.check_search_input);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.check_search_button).setOnClickListener(this);
        nongYaoTab = findViewById(R.id.check_tab_nongyao);
        nongYaoTab.setOnClickListener(this);
        huaFeiTab = findViewById(R.id.check_tab_huafei);
        huaFeiTab.setOnClickListener(this);
        emptyView = findViewById(R.id.check_empty);

        refreshLayout = findViewById(R.id.check_listview);
        adapter = new CheckAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                load(0);
            }

            @Override
            public void onLoadMore() {
                load(adapter.getItemCount());
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onLoadComplete(boolean canLoadMore) {
            }
        });
        updateTabs();
    }

    @Override
    public void onClick(View v) {
        if (v == nongYaoTab || v == huaFeiTab) {
            int mode = v == nongYaoTab ? CheckSettings.MODE_NONGYAO : CheckSettings.MODE_HUAFEI;
            if (mode != CheckSettings.searchMode) {
                CheckSettings.searchMode = mode;
                updateTabs();
                adapter.clear();
                if (!TextUtils.isEmpty(keyword)) {
                    load(0);
                }
            }
        } else {
            search();
        }
    }

    private void search() {
        keyword = searchInput.getText().toString().trim();
        hideKeyBoard(searchInput);
        if (TextUtils.isEmpty(keyword)) {
            ToastHelper.getInstance().setText("请输入名称或登记证号").show();
            return;
        }
        load(0);
    }

    private void updateTabs() {
        nongYaoTab.setSelected(CheckSettings.searchMode == CheckSettings.MODE_NONGYAO);
        huaFeiTab.setSelected(CheckSettings.searchMode == CheckSettings.MODE_HUAFEI);
        searchInput.setHint(CheckSettings.searchMode == CheckSettings.MODE_HUAFEI ? "输入化肥名称或登记证号" : "输入农药名称或登记证号");
    }

    /**
     * offset 0 starts a new list; a later page is appended. A reply for another mode than the one
     * now shown is dropped.
     */
    private void load(final int offset) {
        if (TextUtils.isEmpty(keyword)) {
            refreshLayout.setRefreshing(false);
            return;
        }
        final int mode = CheckSettings.searchMode;
        if (offset == 0) {
            refreshLayout.setRefreshing(true);
        }
        apiClient.send(new CheckSearchRequest(mode, keyword, offset, PAGE_SIZE), new ApiCallback() {
            final ArrayList<Object> items = new ArrayList<>();

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);
                JSONArray list = data.optJSONArray("list");
                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        items.add(mode == CheckSettings.MODE_HUAFEI ? new HuaFeiModel(item) : new NongYaoModel(item));
                    }
                }
            }

            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);
                if (mode != CheckSettings.searchMode) {
                    return;
                }
                adapter.loadData(offset == 0, PAGE_SIZE, refreshLayout, items);
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private static class CheckAdapter extends RefreshAdapter<Object> {
        private static final int TYPE_NONGYAO = 0;
        private static final int TYPE_HUAFEI = 1;

        CheckAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof HuaFeiModel ? TYPE_HUAFEI : TYPE_NONGYAO;
        }

        @Override
        protected BaseCardView createCardView(Context context, int type) {
            return type == TYPE_HUAFEI ? new HuaFeiCardView(context) : new NongYaoCardView(context);
        }

        @Override
        protected void bindCardView(int position, BaseCardView cardView, Object item) {
        }
    }
}
