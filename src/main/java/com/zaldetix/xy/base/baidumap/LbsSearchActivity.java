/*
 * Searches places by keyword within a city and lists them. initView creates the PoiSearch and
 * registers a listener that holds the activity only weakly, and initData reads the city from the
 * launching extras. A search-button click or the Enter key runs searchPoi, which shows loading and
 * starts an asynchronous city search. The answer comes back through the listener into
 * showPoiResult, which refills the adapter, and updateResultView then switches between the list
 * and the empty view and hides loading. onDestroy releases the PoiSearch.
 */
package com.zaldetix.xy.base.baidumap;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.utils.ClickUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LbsSearchActivity extends BaseSlideActivity {
    private RelativeLayout emptyView;
    private TextView searchButton;
    private EditText searchInput;
    private ListView resultListView;
    private BaseTitleBar titleBar;
    private String city;

    private SuggestionAdapter adapter;
    private PoiSearch poiSearch;
    /**
     * Kept as a field; the listener refers back to the activity only through a WeakReference, so
     * the PoiSearch callback does not keep a destroyed activity reachable.
     */
    private MyOnGetPoiSearchResultListener poiResultListener;

    private static class MyOnGetPoiSearchResultListener implements OnGetPoiSearchResultListener {

        WeakReference<LbsSearchActivity> activityRef;

        public MyOnGetPoiSearchResultListener(LbsSearchActivity activity) {
            this.activityRef = new WeakReference<LbsSearchActivity>(activity);
        }

        @Override
        public void onGetPoiResult(PoiResult result) {
            try {
                activityRef.get().showPoiResult(result);
            } catch (Throwable tr) {
                // the activity may already be gone
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            // unused
        }

    }

    /**
     * Results arrive later on the listener, so loading stays up until showPoiResult calls
     * updateResultView. Only when searchInCity throws is the list cleared and loading hidden here.
     * The search uses the current input text as keyword, the city from initData, and a page size
     * of 30.
     */
    private void searchPoi() {
        showLoading();
        try {
            poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(searchInput.getText().toString()).pageCapacity(
                30));
        }
        catch (Throwable tr) {
            adapter.clear();
            updateResultView();
        }

        // Runs whether or not the search call threw.
        hideContentKeyboard();
    }

    /**
     * Shows the empty view exactly when the adapter has no rows, for example after a null result.
     * It is also the one place in this class that hides loading.
     */
    private void updateResultView() {
        if (adapter.getCount() == 0) {
            resultListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            resultListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        hideLoading();
    }

    @Override
    protected void initView() {
        this.setContentView(R.layout.activity_lbs_search);

        poiSearch = PoiSearch.newInstance();
        poiResultListener = new MyOnGetPoiSearchResultListener(this);
        poiSearch.setOnGetPoiSearchResultListener(poiResultListener);

        titleBar = findViewById(R.id.title_bar);
        titleBar.showButtons();
        titleBar.setTitle("搜索");
        titleBar.setBackButtonText("取消");
        titleBar.showBackButton();

        resultListView = findViewById(R.id.listview);
        emptyView = findViewById(R.id.msg_empty);
        searchInput = findViewById(R.id.question_search_text);
        searchButton = findViewById(R.id.question_search_btn);

        adapter = new SuggestionAdapter(this, new ArrayList<>());
        resultListView.setAdapter(adapter);
        searchButton.setText("搜索");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    searchPoi();
                }
            }
        });
    }

    /**
     * Reached through the listener callback. A null result and a null place list both end in an
     * empty list; otherwise the old rows are replaced by every returned place.
     */
    public void showPoiResult(PoiResult result) {
        if (result == null || result.getAllPoi() == null)
            adapter.clear();
        else {
            adapter.clear();
            adapter.addAll(result.getAllPoi());
        }
        updateResultView();
    }


    @Override
    protected void initData() {
        super.initData();

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            // Defaults to Beijing when the extras lack BUNDLE_CITY; with no extras at all, city
            // keeps its earlier value.
            city = b.getString("BUNDLE_CITY", "北京");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed whatever the key action, so both its press and its release reach this
        // branch. isFastClick decides whether each one starts a search, and Enter never reaches
        // the focused view.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (!ClickUtils.isFastClick()) {
                searchPoi();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Releases the search instance before the base teardown; it is null only if initView never
        // ran.
        if (poiSearch != null) {
            poiSearch.destroy();
        }

        super.onDestroy();
    }
}
