/*
 * Hosts the question tabs: initViews finds the title bar, search button, tab strip and pager,
 * builds a MainFragmentPagerAdapter from the tab view's titles and starts the ad request, while
 * onVisible attaches that adapter to the pager and tab view. The fragment registers with EventBus
 * in onCreate and unregisters in onDestroy; between those calls, CollectEvent tab clicks either
 * switch pages or re-post a StringFlagEvent, and FollowEvent updates are passed to the tab view.
 * The ad request's parseData is the only place adList is assigned, and joinAdTitles reads it after
 * a successful response.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.question.event.CollectEvent;
import com.zaldetix.xy.question.event.FollowEvent;
import com.zaldetix.xy.question.event.StringFlagEvent;
import com.zaldetix.xy.question.widget.MainFragmentTabView;
import com.zaldetix.xy.search.request.AdListRequest;
import com.zaldetix.xy.search.ui.SearchListActivity;
import com.zaldetix.xy.search.word.SearchWord;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FRAGMENT for QUESTION list with tabs at the top
 */
public class MainFragment extends BaseFragment {

    private MainFragmentPagerAdapter pagerAdapter;
    private BaseTitleBar titleBar3;
    private ImageView searchButton;
    public MainFragmentTabView tabView;
    private PDViewPager viewPager;
    private ArrayList<SearchWord> adList;
    /**
     * Cleared the first time onVisible attaches the adapter, so later visible calls don't reattach
     * it or jump back to page 0.
     */
    private boolean needsSetup = true;

    /**
     * Returns new instance of MainFragment.
     *
     * @param context the context
     * @return the new {@link MainFragment} instance
     */
    public static MainFragment newInstance(Context context) {
        MainFragment fragment = new MainFragment();
        fragment.onAttachContext(context);
        return fragment;
    }

    private void loadAdList() {
        AdListRequest request = new AdListRequest();
        getTaskExecutor().send(request, new ApiCallback() {
            @Override
            public void onSuccess(String res, boolean dropError) {
                // Only a zero errNo leads to joinAdTitles; any other value leaves the parsed list
                // unread here.
                if (errNo == 0) {
                    joinAdTitles();
                }
            }

            @Override
            public void parseData(JSONObject obj, boolean isCache) throws JSONException {
                super.parseData(obj, isCache);

                // optJSONArray returns null when "ad" is missing or not an array, so the loop
                // below then adds nothing.
                JSONArray adArray = obj.optJSONArray("ad");
                // A fresh list replaces adList on every parse, so words from an earlier response
                // are dropped; a non-object array entry reaches SearchWord as the null that
                // optJSONObject returns.
                adList = new ArrayList<>();
                for (int i = 0; adArray != null && i < adArray.length(); i++) {
                    SearchWord searchWord = new SearchWord(adArray.optJSONObject(i));
                    adList.add(searchWord);
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }
        });

    }

    private void joinAdTitles() {
        // Returns early when nothing was parsed, so the loop below always has at least one entry.
        if (adList == null || adList.size() == 0) {
            return;
        }
        StringBuffer titles = new StringBuffer();
        int size = adList.size();
        for (int i = 0; i < size; i++) {
            titles.append(adList.get(i).word);
            // The separator goes only between entries: words "a", "b" and "c" give "a | b | c",
            // with nothing after the last.
            if (i + 1 < size) {
                titles.append(" | ");
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar3 = findView(R.id.title_bar);
        titleBar3.bindActivity(getActivity());
        titleBar3.setTitle("问答");
        titleBar3.showButtons();
        searchButton = findView(R.id.search);
        tabView = findView(R.id.tab);

        viewPager = findView(R.id.pager);
        // The limit equals the number of tabs, so with five titles every tab's fragment is kept
        // once created instead of being torn down on swipe.
        viewPager.setOffscreenPageLimit(tabView.getTitles().size());
        viewPager.setPagingEnabled(true);
        viewPager.setFadeEnabled(false);
        // Built here but attached to the pager only in onVisible.
        pagerAdapter = new MainFragmentPagerAdapter(getChildFragmentManager(), viewPager, tabView.getTitles());
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is started when ClickUtils.isFastClick returns true.
                if (!ClickUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SearchListActivity.class);
                    startActivity(intent);

                }
            }
        });
        loadAdList();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (viewPager != null && tabView != null) {
            // pagerAdapter is set only in initViews, so this check keeps setup from running before
            // the views exist; needsSetup is cleared first so the block runs once.
            if (pagerAdapter != null && needsSetup) {
                needsSetup = false;
                viewPager.setAdapter(pagerAdapter);
                tabView.setViewPager(viewPager);
                viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Switches to the clicked tab, or posts a {@link StringFlagEvent} for it
     * when it is already the current one.
     *
     * @param event the tab click event
     */
    @Subscribe
    public void mainFragmentTabCardViewClickEvent(CollectEvent event) {
        // The tab view and pager are both moved so their selections stay in step; a click on the
        // page already shown posts the item's key with false instead.
        int index = tabView.trackTabClick(event.questionItem);
        if (index != viewPager.getCurrentItem()) {
            tabView.setCurrentIndex(index);
            viewPager.setCurrentItem(index);
        } else {
            EventBus.getDefault().post(new StringFlagEvent(event.questionItem.key, false));
        }
    }

    /**
     * Passes the updated tab model to the tab view.
     *
     * @param event the event
     */
    @Subscribe
    public void mainFragmentTabModelUpdateEvent(FollowEvent event) {
        tabView.selectTab(event.questionItem);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so both @Subscribe handlers receive events for
        // the fragment's whole life, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
