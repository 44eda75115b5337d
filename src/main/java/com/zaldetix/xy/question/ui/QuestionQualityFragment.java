/*
 * Shows a paged, pull-to-refresh list of recommended question and answer entries and keeps it in
 * step with events. Pull-to-refresh and the load in onVisible call loadQuestions with time 0,
 * while load-more passes preTime, the "pretime" cursor saved from the last parsed page; each
 * request asks for 15 items, and parseData fills a cache list or a network list that onSuccess
 * hands to the adapter. hasMore gates the load in onVisible and turns false after any response not
 * served from cache. EventBus subscribers, registered from onCreate to onDestroy, refresh the list
 * on request or patch like and comment data in matching items, and onValueChanged shows a one-time
 * guide pointing at an avatar.
 */
package com.zaldetix.xy.question.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.guide.GuideStep;
import com.zaldetix.xy.base.widget.guide.GuideTarget;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter.ItemMatcher;
import com.zaldetix.xy.question.callback.ValueCallback;
import com.zaldetix.xy.question.event.CountHolder;
import com.zaldetix.xy.question.event.IntPairEvent;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.question.event.StringFlagEvent;
import com.zaldetix.xy.question.model.QuestionQualityModel;
import com.zaldetix.xy.question.request.AndroidRecommendRequest;
import com.zaldetix.xy.question.widget.QuestionQualityCardView;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答Fragment
 */
public class QuestionQualityFragment extends BaseFragment implements View.OnClickListener, ValueCallback {

    /**
     * Null until initViews runs; onVisible and the SimpleEvent handler check for that before using
     * it.
     */
    PullRefreshLayout refreshLayout;

    private QuestionQualityAdapter adapter;


    /**
     * Paging cursor taken from "pretime" in the last successful response; 0 means start from the
     * first page.
     */
    private long preTime = 0;
    /**
     * Starts true so the first onVisible loads; cleared after the first network answer, so later
     * visits do not reload by themselves.
     */
    private boolean hasMore = true;
    /**
     * Read from shared preferences in checkMainCodeShown; it keeps the value read before any write
     * done there.
     */
    private boolean mainCodeShown;


    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh always restarts at time 0 with the cache allowed and no forced refresh.
            loadQuestions(0, true, false);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onLoadComplete(boolean hasMore) {

        }

        @Override
        public void onLoadMore() {
            // Load-more continues from the saved cursor, so it follows the order the server's
            // pretime values give.
            loadQuestions(preTime, false, false);
        }
    };

    private void loadQuestions(long time, boolean useCache, boolean userChange) {
        AndroidRecommendRequest request = new AndroidRecommendRequest();
        // Time 0 is the first page: only then is the spinner turned on here, and no precreatetime
        // is sent.
        if (time == 0) {
            refreshLayout.setRefreshing(true);
            request.addParam("rn", "15");
        } else {
            request.addParam("rn", "15");
            request.addParam("precreatetime", time + "");
        }


        // useCache lets the stored answer be delivered as well, and userChange forces a fresh
        // network fetch; onVisible passes true for both.
        request.setCacheEnabled(useCache).setForceRefresh(userChange);
        getBaseActivity().apiClient.send(request,
                new ApiCallback() {
                    // Separate lists because a cached and a network answer for the same request
                    // can each be parsed, and each must reach the adapter with its own items.
                    ArrayList<QuestionQualityModel> list;
                    ArrayList<QuestionQualityModel> cacheList;

                    int scores = 0;

                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        // Only a first-page failure turns the spinner off here; load-more errors
                        // leave the refresh layout as it is.
                        if (time == 0) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(String response, boolean fromCache) {
                        // time == 0 tells the adapter whether this is the first page; the list
                        // matching the answer's source is passed together with that source flag.
                        if (fromCache) {
                            adapter.loadData(time == 0, 15, refreshLayout, cacheList, fromCache, true);
                        } else {
                            adapter.loadData(time == 0, 15, refreshLayout, list, fromCache, false);
                        }
                        if (!fromCache) {
                            // Cached answers leave hasMore alone, so only a real network answer
                            // stops onVisible from loading again.
                            QuestionQualityFragment.this.hasMore = false;
                        }
                    }

                    @Override
                    public void parseData(JSONObject response, boolean fromCache) throws JSONException {
                        super.parseData(response, fromCache);
                        // A new list per parse keeps items from an earlier answer from being
                        // delivered twice.
                        if (fromCache) {
                            cacheList = new ArrayList<>();
                        } else {
                            list = new ArrayList<>();
                        }

                        if (errNo == 0) {
                            // Example: pretime 42 in this answer makes the next load-more send
                            // precreatetime "42".
                            QuestionQualityFragment.this.preTime = response.optLong("pretime");
                            scores = response.optInt("scores");
                            JSONArray dataArray = response.optJSONArray("list");
                            QuestionQualityModel m = null;
                            for (int i = 0; i < dataArray.length(); i++) {
                                m = new QuestionQualityModel(dataArray.optJSONObject(i));
                                if (fromCache) {
                                    cacheList.add(m);
                                } else {
                                    list.add(m);
                                }
                            }
                        }
                    }
                });
    }

    public static QuestionQualityFragment newInstance(Context context) {
        QuestionQualityFragment fragment = new QuestionQualityFragment();
        // The context is attached right away, before the fragment is added anywhere.
        fragment.onAttachContext(context);
        return fragment;
    }

    private void checkMainCodeShown() {
        // The flag is only ever set to true here, and only when the user has a shop; otherwise it
        // stays false.
        mainCodeShown = SharedPrefs.getInstance().getBoolean("KEY_MAIN_CODE", false);
        if (!mainCodeShown) {
            if (UserManager.getInstance().hasShop()) {
                SharedPrefs.getInstance().putBoolean("KEY_MAIN_CODE", true);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main_question;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;

    }

    @Override
    public void onValueChanged(int position) {
        // The guide shows on each call until the user has completed it with next, which stores
        // this flag.
        boolean check = SharedPrefs.getInstance().getBoolean("KEY_GUIDE_MAIN_QUESTION_GUANZHU_CONFIG", false);
        if (!check) {
            int pos = position;
            {
                QuestionQualityModel m = adapter.getItem(position);
                // The guide targets the given row only when its itemType is 1; otherwise it falls
                // back to row 0, for example position 3 with type 2 gives 0.
                if (m.itemType != 1) {
                    pos = 0;
                }
            }

            final int targetPosition = pos;
            GuideStep guide = new GuideStep() {

                View targetView;

                @Override
                protected void startStep() {
                    // Scrolls to the target row and, through getItemView, records that card's
                    // avatar as the view to highlight.
                    refreshLayout.scrollToPositionWithTask(targetPosition, 5.0F, new PullRefreshLayout.ScrollTask<QuestionQualityCardView>(this) {

                        @Override
                        protected View getItemView(QuestionQualityCardView itemView) {
                            // createTarget reads targetView, so the target is built from whatever
                            // view this call stored.
                            targetView = itemView.avatar;
                            return targetView;
                        }
                    });
                }

                @Override
                public void complete(boolean next) {
                    super.complete(next);
                    // Only a completion with next marks the guide as seen; any other ending lets
                    // it show again.
                    if (next) {
                        SharedPrefs.getInstance().putBoolean("KEY_GUIDE_MAIN_QUESTION_GUANZHU_CONFIG", true);
                    }
                }

                @Override
                protected GuideTarget createTarget() {
                    return new GuideTarget(targetView, "您可以点击进入这名网友的个人页面,并关注他.");
                }
            };

            guide.attach(getBaseActivity());
        }
    }


    @Override
    protected void initViews() {
        super.initViews();

        refreshLayout = findView(R.id.listview);
        // The value 10 is passed to the refresh layout as its preload setting.
        refreshLayout.setPreLoad(10);

        adapter = new QuestionQualityAdapter(getBaseActivity(), this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        // Runs after the adapter and listener are set, once per view creation.
        checkMainCodeShown();

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Loads only when views exist and the first network answer has not yet arrived, forcing a
        // fresh fetch while allowing cached data.
        if(hasMore && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            loadQuestions(0, true, true);
        }
    }

    @Subscribe
    public void onChangeUpdateZan(final CountHolder holder) {
        // The adapter applies onMatched to each item for which matches returns true, so every card
        // showing the reply is updated.
        adapter.updateMatching(new ItemMatcher<QuestionQualityModel>() {
            @Override
            public boolean matches(int position, QuestionQualityModel element) {
                // The reply id to match travels in holder.replyCount. followCount, likeCount and
                // viewCount supply the like count, the disapproval flag and the zan flag.
                return element.reply != null && element.reply.id == holder.replyCount;
            }

            @Override
            public void onMatched(int index, QuestionQualityModel element) {
                if (element.reply != null) {
                    element.reply.zanCount = holder.followCount;
                    // A positive likeCount marks disapproval and a positive viewCount marks a zan,
                    // as the comment in matches describes.
                    element.reply.hasDisapproval = holder.likeCount > 0;
                    element.reply.hasZan = holder.viewCount > 0;
                }
            }
        });
    }

    // EventBus
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the handlers below receive events for
        // the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //主页快速刷新
    @Subscribe
    public void questionMainRefreshEvent(SimpleEvent event) {
        //主页刷新事件
        if (refreshLayout != null) {
            // Jumps to the top first, then runs the same path as a pull-to-refresh.
            refreshLayout.scrollToPosition(0);
            refreshListener.onRefresh();
        }
    }

    //主页快速刷新
    @Subscribe
    public void questionMainRefreshEvent(StringFlagEvent event) {
        //主页刷新事件
        if (event.content.equals("sp")) {
            refreshLayout.scrollToPosition(0);
            // Only events whose content is "sp" act here; checked decides whether the jump to the
            // top also reloads.
            if (event.checked) {
                refreshListener.onRefresh();
            }
        }
    }

    //评论数更新
    @Subscribe
    public void pinglunCountUpdateEvent(final IntPairEvent event) {
        adapter.updateMatching(new ItemMatcher<QuestionQualityModel>() {
            @Override
            public boolean matches(int position, QuestionQualityModel element) {
                // The reply id travels in event.pageSize and the new comment count in
                // event.pageIndex; for example pageSize 12 and pageIndex 5 set reply 12's cmtCount
                // to 5.
                return element.reply != null && element.reply.id == event.pageSize;
            }

            @Override
            public void onMatched(int index, QuestionQualityModel element) {
                if (element.reply != null) {
                    element.reply.cmtCount = event.pageIndex;
                }
            }
        });
    }
}
