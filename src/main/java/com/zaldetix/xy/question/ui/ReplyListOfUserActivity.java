/*
 * Shows a paged list of answer cards from one of several sources, chosen by an integer type passed
 * in the extras, with pull-to-refresh and load-more. initData reads the user id and the type,
 * initView builds the list and asks for the first page, and loadReplies picks the request and
 * title for the type and feeds the parsed cards to the adapter. The activity also listens on
 * EventBus for comment-count updates and patches matching cards in place. Through ValueCallback it
 * may show a one-time guide that points at a card's avatar.
 */
package com.zaldetix.xy.question.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.guide.GuideStep;
import com.zaldetix.xy.base.widget.guide.GuideTarget;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.callback.ValueCallback;
import com.zaldetix.xy.question.event.IntPairEvent;
import com.zaldetix.xy.question.model.QuestionQualityModel;
import com.zaldetix.xy.question.request.ExpertReplyListRequest;
import com.zaldetix.xy.question.request.FollowReplyListRequest;
import com.zaldetix.xy.question.request.UserHotReplyListRequest;
import com.zaldetix.xy.question.request.UserReplyListRequest;
import com.zaldetix.xy.question.widget.QuestionQualityCardView;
import com.zaldetix.xy.user.UserManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyListOfUserActivity extends BaseSlideActivity implements ValueCallback{
    private BaseTitleBar titleBar;
    private int userId;
    private int replyType;

    PullRefreshLayout refreshLayout;

    private QuestionQualityAdapter2 adapter;

    /**
     * Only refresh and load-more do any work. A refresh reloads from offset 0, and load-more asks
     * for 15 more starting at the adapter's current item count, so the offset equals the number of
     * cards already shown.
     */
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onRefresh() {
            loadReplies(0, 15);
        }

        @Override
        public void onLoadMore() {
            loadReplies(adapter.getItemCount(), 15);
        }

        @Override
        public void onLoadComplete(boolean success) {

        }
    };

    /**
     * Types 0 and 3 send requests without a user id, while types 1 and 2 pass userId. The title is
     * set again on every load, and for type 1 it depends on whether userId matches the signed-in
     * user's id.
     */
    private void loadReplies(final int offset, final int count) {
        BaseRequest req = null;
        if (replyType == 0) {
            titleBar.setTitle("我的回答");
            req = new UserReplyListRequest(offset, count);
        } else if(replyType == 1) {
            titleBar.setTitle(UserManager.getInstance().getUserModel().userId == userId ? "我的回答" : "他的回答");
            req = new ExpertReplyListRequest(offset, count, userId);
        } else if(replyType == 2) {
            titleBar.setTitle("热门回答");
            req = new UserHotReplyListRequest(offset, count,userId);
        } else if(replyType == 3) {
            titleBar.setTitle("我关注的回答");
            req = new FollowReplyListRequest(offset, count);
        } else {
            // An unknown type returns before any request, so a loading indicator shown by
            // initView is never hidden.
            return;
        }

        apiClient.send(req, new ApiCallback() {
            ArrayList<QuestionQualityModel> models = new ArrayList<>();
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Only a first-page load runs under the pull spinner, so only that load stops it
                // here.
                if (offset == 0) {
                    refreshLayout.setRefreshing(false);
                }
                hideLoading();
            }

            @Override
            public void onSuccess(String jsonString, boolean fromCache) {

                // offset == 0 tells the adapter that this page starts the list; the requested
                // count is passed along with the models parsed for this page.
                adapter.loadData(offset == 0, count, refreshLayout, models);
                hideLoading();
            }

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);
                JSONArray jsonArray = data.optJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        QuestionQualityModel model = new QuestionQualityModel(jsonArray.optJSONObject(i));
                        models.add(model);
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_user_reply);
        // Registration is paired with the unregister in onDestroy; a second initView would
        // register twice.
        EventBus.getDefault().register(this);
        titleBar = findViewById(R.id.title_bar);
        titleBar.showButtons();
        titleBar.bindActivity(this);
        refreshLayout = findViewById(R.id.shop_cmt_listview);
        titleBar.setGotoTop(refreshLayout);

        adapter = new QuestionQualityAdapter2(this, this);

        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        showLoading();
        loadReplies(0, 15);
    }

    @Override
    public void onValueChanged(int newValue) {
        // The preference flag is set only in complete, so every call made before the guide is
        // completed builds and attaches a new step.
        if (!SharedPrefs.getInstance().getBoolean("KEY_GUIDE_MAIN_QUESTION_GUANZHU_CONFIG", false)) {
            final QuestionQualityModel model = adapter.getItem(newValue);
            // newValue is used as an adapter position. If that card's itemType is not 1, the guide
            // points at the first card instead: position 4 with type 1 stays 4, and with any other
            // type it becomes 0.
            final int targetPosition = model.itemType == 1 ? newValue : 0;
            // One-time guide that scrolls to a card and highlights its avatar
            GuideStep step = new GuideStep() {
                View targetView;
                @Override
                protected void startStep() {
                    // The scroll task returns the card's avatar, and getItemView also stores it in
                    // targetView. createTarget reads that field, so it relies on the scroll having
                    // reached the card first.
                    refreshLayout.scrollToPositionWithTask(targetPosition, 5.0F, new PullRefreshLayout.ScrollTask<QuestionQualityCardView>(this) {
                        @Override
                        protected View getItemView(QuestionQualityCardView itemView) {
                            targetView = itemView.avatar;
                            return targetView;
                        }
                    });
                }

                @Override
                public void complete(boolean finish) {
                    super.complete(finish);
                    // Stored after the base completion so the guide is not offered again on any
                    // later value change.
                    SharedPrefs.getInstance().putBoolean("KEY_GUIDE_MAIN_QUESTION_GUANZHU_CONFIG", true);
                }

                @Override
                protected GuideTarget createTarget() {
                    return new GuideTarget(targetView, "您可以点击进入这名网友的个人页面,并关注他.");
                }
            };
            step.attach(this);
        }

    }

    @Override
    protected void initData() {
        // Without extras both fields stay 0, which selects type 0; getInt also returns 0 for a
        // missing key.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            userId = b.getInt("BUNDLE_UID");
            replyType = b.getInt("BUNDLE_TYPE");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event's pageSize is compared with a card's reply id, and its pageIndex is written as
     * that reply's comment count. Both matches and onMatched skip cards that have no reply.
     */
    @Subscribe
    public void pinglunCountUpdateEvent(final IntPairEvent event) {

        RefreshAdapter.ItemMatcher<QuestionQualityModel> matcher = new RefreshAdapter.ItemMatcher<QuestionQualityModel>() {

            @Override
            public boolean matches(int position, QuestionQualityModel m) {
                return m.reply != null && m.reply.id == event.pageSize;
            }

            @Override
            public void onMatched(int position, QuestionQualityModel item) {
                if (item.reply != null) {
                    item.reply.cmtCount = event.pageIndex;
                }
            }
        };

        adapter.updateMatching(matcher);
    }
}
