/*
 * Search landing page that shows either suggestion lists or mixed search results. On open, a
 * non-empty district extra is placed in the search box; otherwise loadHistory fetches history, hot
 * words and ads with an AdListRequest, fills the history list and shows up to three ad titles. A
 * search sends a KeywordSearchRequest and flattens its question, user and article sections into
 * SearchItems with card types 1, 2 and 3 for MixedSearchAdapter. A search hides the history list
 * and clearing the box shows it again. A QuestionEvent from the default EventBus removes the
 * matching question card.
 */
package com.zaldetix.xy.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.SearchView;
import com.zaldetix.xy.question.event.QuestionEvent;
import com.zaldetix.xy.question.model.HistoryModel;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.search.request.AdListRequest;
import com.zaldetix.xy.search.request.KeywordSearchRequest;
import com.zaldetix.xy.search.word.SearchWord;
import com.zaldetix.xy.search.widget.HistoryCardView;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：搜索结果
 */

public class SearchListActivity extends BaseSlideActivity implements View.OnClickListener, View.OnLayoutChangeListener,
        SearchView.SearchListener, HistoryCardView.HistoryClickListener {
    private BaseTitleBar titleBar;
    private SearchView searchView;
    /**
     * Built over resultItems in initView. removeQuestionModel finds an index in resultItems and
     * removes that same index through this adapter, so the two must stay in step.
     */
    private MixedSearchAdapter resultAdapter;
    private HistorySearchAdapter historyAdapter;
    /**
     * Created in the constructor so it exists before initView hands it to MixedSearchAdapter.
     */
    private ArrayList<MixedSearchAdapter.SearchItem> resultItems;
    private ListView resultList;
    private View emptyView;
    private ListView historyList;
    private LinearLayout adContainer;
    private TextView firstAdTitle;
    private TextView secondAdTitle;
    private TextView thirdAdTitle;
    private View extraAdCard;
    private View firstAdCard;
    private View secondAdCard;
    private View thirdAdCard;
    private int screenPadding = DensityUtils.dpToPx(45.0F);
    /**
     * Filled from the district intent extra in initData. When it is non-empty, initView puts it in
     * the search box instead of loading history.
     */
    private String district = "";
    private String keyword;
    /**
     * Replaced by each successful parse in loadHistory and read by updateAdCards and onClick at
     * indices 0 to 2.
     */
    private ArrayList<SearchWord> adItems;


    public SearchListActivity() {
        resultItems = new ArrayList<>();
    }

    /**
     * Sends one KeywordSearchRequest for the text. The callback builds all result cards in
     * parseData and replaces the adapter's contents in onSuccess.
     */
    private void loadSuggestions(String text) {
        final KeywordSearchRequest request = new KeywordSearchRequest(text);

        apiClient.send(request, new ApiCallback() {
            ArrayList<MixedSearchAdapter.SearchItem> items = new ArrayList<>();

            @Override
            public void parseData(JSONObject data, boolean isCache) throws JSONException {
                // Each section is turned into cards in the same way: the first card gets
                // showHeader, the last gets showMoreBottom, and the last also gets showMoreTop
                // when that section's hasMore is true. With 3 questions and hasMore true, card 0
                // has the header and card 2 has both more flags.
                super.parseData(data, isCache);
                //问题搜索结果
                JSONArray questions = data.optJSONObject("q").optJSONArray("data");
                for (int i = 0; i < questions.length(); i++) {
                    MixedSearchAdapter.SearchItem item = new MixedSearchAdapter.SearchItem();
                    item.question = new QuestionModel((JSONObject) questions.get(i));
                    item.cardType = 1;
                    item.showHeader = i == 0;
                    item.showMoreBottom = i + 1 == questions.length();
                    // The search text is read from the box while parsing, so each card carries the
                    // text shown at response time.
                    item.searchText = searchView.getText();
                    item.showMoreTop = data.optJSONObject("q").optBoolean("hasMore") && i + 1 == questions.length();
                    items.add(item);
                }

                //用户搜索结果
                JSONArray users = data.optJSONObject("u").optJSONArray("data");
                for (int i = 0; i < users.length(); i++) {
                    MixedSearchAdapter.SearchItem item = new MixedSearchAdapter.SearchItem();
                    item.user = new UserModel((JSONObject) users.get(i));
                    item.cardType = 2;
                    item.showHeader = i == 0;
                    item.showMoreBottom = i + 1 == users.length();
                    item.searchText = searchView.getText();
                    item.showMoreTop = data.optJSONObject("u").optBoolean("hasMore") && i + 1 == users.length();
                    items.add(item);
                }

                //文章搜索结果
                JSONArray articles = data.optJSONObject("article").optJSONArray("data");
                for (int i = 0; i < articles.length(); i++) {
                    MixedSearchAdapter.SearchItem item = new MixedSearchAdapter.SearchItem();
                    item.article = new ArticleModel((JSONObject) articles.get(i));
                    item.cardType = 3;
                    item.showHeader = i == 0;
                    item.showMoreBottom = i + 1 == articles.length();
                    item.searchText = searchView.getText();
                    item.showMoreTop = data.optJSONObject("article").optBoolean("hasMore") && i + 1 == articles.length();
                    items.add(item);
                }
            }

            @Override
            public void onSuccess(String json, boolean isCache) {
                // Clearing before adding means each response replaces the earlier results rather
                // than appending to them.
                resultAdapter.clear();
                resultAdapter.addAll(items);
                hideLoading();
                updateEmptyView();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Loading is hidden on both success and failure, so the indicator started by
                // loadHistory or a search cannot stay up after a reply.
                hideLoading();
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        // The empty view shows only when there are no result cards and the box is not blank.
        if (resultAdapter.getCount() == 0 && !TextUtils.isEmpty(searchView.getText())) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a loading indicator, then fetches history, hot words and ads. On success it refills
     * historyAdapter and the ad cards; on failure it only hides the loading indicator, so the ad
     * cards keep their earlier state.
     */
    private void loadHistory() {
        showLoading();
        final AdListRequest request = new AdListRequest();

        apiClient.send(request, new ApiCallback() {
            ArrayList<HistoryModel> histories = new ArrayList<>();

            @Override
            public void parseData(JSONObject data, boolean isCache) throws JSONException {
                super.parseData(data, isCache);

                //搜索历史
                JSONArray historyArray = data.optJSONArray("history");
                for (int i = 0; i < historyArray.length(); i++) {
                    HistoryModel hm = new HistoryModel();
                    // Within each group only the first entry gets isRead, and isFlagged is true
                    // for history and false for hot words. For history ["a","b"] and hot ["c"],
                    // this gives a(read, flagged), b(flagged), c(read).
                    hm.isRead = i == 0;
                    hm.isFlagged = true;
                    hm.text = historyArray.optString(i);
                    histories.add(hm);
                }

                //热门推荐
                JSONArray suggestArray = data.optJSONArray("hot");
                for (int i = 0; i < suggestArray.length(); i++) {
                    HistoryModel hm = new HistoryModel();
                    hm.isRead = i == 0;
                    hm.isFlagged = false;
                    hm.text = suggestArray.optString(i);
                    histories.add(hm);
                }

                //ad
                JSONArray adArray = data.optJSONArray("ad");
                // A new list is made on every parse, so ads from an earlier response are dropped
                // rather than merged.
                adItems = new ArrayList<SearchWord>();
                for (int i = 0; i < adArray.length(); i++) {
                    SearchWord item = new SearchWord(
                            adArray.optJSONObject(i));
                    adItems.add(item);
                }

            }

            @Override
            public void onSuccess(String json, boolean isCache) {
                historyAdapter.clear();
                historyAdapter.addAll(histories);
                hideLoading();
                updateAdCards();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
            }
        });
    }

    private void updateAdCards() {
        // A null list (history never loaded) and an empty list both hide the whole ad area.
        if (adItems == null || adItems.size() == 0) {
            adContainer.setVisibility(View.GONE);
            return;
        }

        adContainer.setVisibility(View.VISIBLE);
        int count = adItems.size();

        switch (count) {
            case 0:
                adContainer.setVisibility(View.GONE);
                break;
            // With one ad, only the first card is shown and only the first title gets text.
            case 1:
                firstAdTitle.setText(adItems.get(0).word);
                extraAdCard.setVisibility(View.GONE);
                firstAdCard.setVisibility(View.VISIBLE);
                thirdAdCard.setVisibility(View.GONE);
                secondAdCard.setVisibility(View.GONE);
                break;
            // With two ads, titles 1 and 2 get text and the extra and third cards are hidden. The
            // first and second cards keep whatever visibility they already had.
            case 2:
                firstAdTitle.setText(adItems.get(0).word);
                secondAdTitle.setText(adItems.get(1).word);
                extraAdCard.setVisibility(View.GONE);
                thirdAdCard.setVisibility(View.GONE);
                break;
            // With three ads all three titles are set, and no card visibility is changed here.
            case 3:
                firstAdTitle.setText(adItems.get(0).word);
                secondAdTitle.setText(adItems.get(1).word);
                thirdAdTitle.setText(adItems.get(2).word);
                break;
            default:
                // Counts above three show only the first three ads, since only three title views
                // exist.
                if (count > 3) {
                    firstAdTitle.setText(adItems.get(0).word);
                    secondAdTitle.setText(adItems.get(1).word);
                    thirdAdTitle.setText(adItems.get(2).word);
                } else {
                    adContainer.setVisibility(View.GONE);
                }
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        getContentView().addOnLayoutChangeListener(this);
        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.showBackButton();
        titleBar.setTitle("");
        titleBar.showSearchView();
        resultList = findViewById(R.id.listview);
        emptyView = findViewById(R.id.msg_empty);
        searchView = findViewById(R.id.title_bar_search);
        searchView.setISearchInterface(this);
        resultAdapter = new MixedSearchAdapter(this, resultItems);
        resultList.setAdapter(resultAdapter);
        historyList = findViewById(R.id.search_history);
        // Passing this activity as the third argument lets the history adapter report clicks back
        // through onHistoryClick.
        historyAdapter = new HistorySearchAdapter(this, new ArrayList<Object>(), this);
        historyList.setAdapter(historyAdapter);
        adContainer = findViewById(R.id.search_ad_layout);
        firstAdCard = findViewById(R.id.search_ad_card1);
        secondAdCard = findViewById(R.id.search_ad_card2);
        thirdAdCard = findViewById(R.id.search_ad_card3);
        extraAdCard = findViewById(R.id.search_ad_extra);
        firstAdTitle = findViewById(R.id.search_ad_title1);
        secondAdTitle = findViewById(R.id.search_ad_title2);
        thirdAdTitle = findViewById(R.id.search_ad_title3);
        // The click targets are the first ad's title view but the second and third ad cards.
        // onClick compares against these same three views.
        firstAdTitle.setOnClickListener(this);
        secondAdCard.setOnClickListener(this);
        thirdAdCard.setOnClickListener(this);

        // A district passed in the intent goes straight into the search box. History and ads load
        // only when no district was given.
        if (!TextUtils.isEmpty(district)) {
            searchView.setKeyword(district);
        } else {
            loadHistory();
        }
    }

    @Override
    public void playEnterAnim(int enterAnim, int exitAnim) {
        // The incoming arguments are ignored; this page always fades in while the previous page
        // does not animate.
        super.playEnterAnim(R.anim.activity_fade_in, R.anim.activity_none);
    }

    @Override
    public void onSearch(String text) {
        // The history list and empty view are hidden before the request goes out. updateEmptyView
        // decides again once a reply arrives.
        historyList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        this.keyword = text;
        loadSuggestions(text);
        hideContentKeyboard();
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            district = extras.getString("district", "");
        }
    }

    @Override
    public void playExitAnim(int enterAnim, int exitAnim) {
        // The incoming arguments are ignored; leaving this page always fades it out.
        super.playExitAnim(R.anim.activity_none, R.anim.activity_fade_out);
    }

    @Override
    public void onHistoryClick(String text) {
        searchView.setKeyword(text);
    }

    @Override
    public void onClear() {
        // Clearing the box removes the result cards and brings back the history list that onSearch
        // hid.
        resultAdapter.clear();
        historyList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick reports as too quick are dropped before any view is
        // matched.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The three clickable views map to adItems indices 0, 1 and 2. Each opens
        // ArticleDetailActivity with that ad's id as the id extra.
        if (v == firstAdTitle) {
            Intent intent = new Intent(SearchListActivity.this, ArticleDetailActivity.class);
            intent.putExtra("id", adItems.get(0).id);
            startActivity(intent);
            return;
        }
        if (v == secondAdCard) {
            Intent intent = new Intent(SearchListActivity.this, ArticleDetailActivity.class);
            intent.putExtra("id", adItems.get(1).id);
            startActivity(intent);
            return;
        }

        if (v == thirdAdCard) {
            Intent intent = new Intent(SearchListActivity.this, ArticleDetailActivity.class);
            intent.putExtra("id", adItems.get(2).id);
            startActivity(intent);
            return;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy set the period in which
        // removeQuestionModel receives events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // dispatchBackKey handles the key first. Enter runs a search only if dispatchBackKey did
        // not consume it.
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
     * Removes only the first card whose question equals the event's question. The loop breaks
     * right after removeAt, because the removal shifts later indices and makes the cached count
     * stale.
     */
    @Subscribe
    public void removeQuestionModel(QuestionEvent event) {
        if (event == null) {
            return;
        }

        int count = resultItems.size();
        for (int i = 0; i < count; i++) {
            MixedSearchAdapter.SearchItem item = resultItems.get(i);
            if (event.question.equals(item.question)) {
                resultAdapter.removeAt(i);
                break;
            }
        }
    }
}
