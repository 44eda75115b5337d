/*
 * Shows one user's profile header followed by a paged list of their trends, loaded with
 * ExpertInfo2Request into NewUserAdapter inside a ZoomRefreshLayout. initData reads the target uid
 * from the launching intent, then initView builds the views and starts the first load.
 * Pull-to-refresh and load-more from the layout both go through loadData. Paging state
 * (pageNumber, lastCreateTime, hasMore) is kept across requests and replaced by each successful
 * response. A SimpleEvent on the EventBus reloads the first page when UserManager reports a shop
 * match for this uid.
 */
package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IRefreshLayoutHeaderListener;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.ZoomRefreshLayout;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.share.ShareContent;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.TrendsModel;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.ExpertInfo2Request;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserInfoActivity extends BaseActivity implements View.OnClickListener, IRefreshLayoutHeaderListener {

    private ZoomRefreshLayout refreshLayout;
    private NewUserAdapter adapter;

    /**
     * Target profile uid, taken from the BUNDLE_UID extra; it stays 0 when the intent carries no
     * extras.
     */
    private int userId;
    /**
     * Together with lastCreateTime, this is the cursor copied from each successful response and
     * sent back as pn and precreatetime on the next load-more request.
     */
    private int pageNumber;
    /**
     * Passed negated to the adapter as its end-of-list flag.
     */
    public boolean hasMore = true;
    private long lastCreateTime = 0;
    private BaseTitleBar titleBar;

    ShareContent shareHelper;

    /**
     * Connects the refresh layout's gestures to loadData: a pull-down refresh restarts from the
     * first page, and load-more continues from the stored cursor. Scrolling only calls the empty
     * onScrollEnd.
     */
    private IVerticalRefreshListener verticalListener = new IVerticalRefreshListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            onScrollEnd();
        }

        @Override
        public void onRefresh() {
            loadData(true);
        }

        @Override
        public void onLoadComplete(boolean refreshSuccess) {
        }

        @Override
        public void onLoadMore() {
            loadData(false);
        }
    };

    private void onScrollEnd() {

    }

    /**
     * Builds either a first-page request (pn 0, precreatetime 0) or a next-page request from the
     * stored cursor, and both ask for 15 rows. Each call creates a new callback with its own empty
     * items list. parseData fills that list and onSuccess then hands it to the adapter.
     */
    private void loadData(final boolean isRefresh) {
        BaseRequest request;
        if (isRefresh) {
            request = new ExpertInfo2Request();
            request.addParam("uid", "" + userId);
            request.addParam("rn", "15");
            request.addParam("pn", "0");
            request.addParam("precreatetime", "0");
        } else {
            request = new ExpertInfo2Request(userId);
            request.addParam("uid", "" + userId);
            request.addParam("rn", "15");
            request.addParam("pn", "" + pageNumber);
            request.addParam("precreatetime", "" + lastCreateTime);
        }
        apiClient.send(request, new ApiCallback(false) {
            ArrayList<Object> items = new ArrayList<>();
            UserModel userModel;

            @Override
            public void parseData(JSONObject data, boolean isCachedData) throws JSONException {
                super.parseData(data, isCachedData);
                // The profile row is added before any trends so it leads the list, and it is only
                // added when its userId is positive.
                userModel = new UserModel(data.optJSONObject("userinfo"));
                if (userModel.userId > 0) {
                    items.add(userModel);
                }

                // optJSONArray returns null when "trends" is absent, and the loop then adds no
                // trends.
                JSONArray dynamic = data.optJSONArray("trends");
                for (int i = 0; dynamic != null && i < dynamic.length(); i++) {
                    TrendsModel item = new TrendsModel(dynamic.getJSONObject(i));
                    items.add(item);
                }
            }

            @Override
            public void onSuccess(String responseString, boolean isCachedData) {
                // On the right-hand side, preTime, pageNumber and hasMore resolve to ApiCallback's
                // own fields, not the activity's. They are copied into the activity's paging state
                // before errNo is checked.
                lastCreateTime = preTime;
                NewUserInfoActivity.this.pageNumber = pageNumber;
                NewUserInfoActivity.this.hasMore = hasMore;
                if (errNo == 0) {
                    // Hands the adapter isRefresh, the end-of-list flag (!hasMore), the layout and
                    // the collected rows in one call.
                    adapter.loadData(isRefresh, !hasMore, refreshLayout, items, isCachedData);
                    if (userModel.userId != UserManager.getInstance().getUserModel().userId) {
                    }
                    if (userModel != null) {
                        titleBar.setTitle(userModel.userName);
                        // The title bar's submit button opens ChatActivity with the profile's uid
                        // as BUNDLE_TOUID. The listener is set again on every successful load.
                        titleBar.setSubmitOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isFastClick())
                                    return;
                                Intent i = new Intent(NewUserInfoActivity.this, ChatActivity.class);
                                i.putExtra("BUNDLE_TOUID", userModel.userId);
                                startActivity(i);
                            }
                        });
                    }
                }
                hideLoading();
            }

            @Override
            public void onError(VolleyError e) {
                // On failure both the loading overlay and the pull-to-refresh spinner are cleared
                // before the base handler runs, so the layout does not stay in its refreshing
                // state.
                hideLoading();
                refreshLayout.setRefreshing(false);
                super.onError(e);
            }
        });
    }

    @Override
    public void onProgress(float progress, int distance) {
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_new_uesr_info);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setSubmitButtonText("咨询TA");
        refreshLayout = findViewById(R.id.user_recycleView);
        // The limit is three times 1784/1920 of the screen width. For example, on a 1080 px wide
        // screen 1080*1784/1920 = 1003.5, which is cast to 1003, and times 3 gives 3009 px.
        refreshLayout.setMaxScroll((int) (DensityUtils.getScreenWidth() * 1784f / 1920f) * 3);
        // setMaxScrollRefresh receives 60 dp converted to pixels for the current density.
        refreshLayout.setMaxScrollRefresh(DensityUtils.dpToPx(60.0F));
        refreshLayout.addHeaderListener(NewUserInfoActivity.this);
        adapter = new NewUserAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(verticalListener);

        shareHelper = new ShareContent();
        showLoading();
        // The first load starts here and sends userId, so it depends on initData having already
        // set that field.
        loadData(true);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getInt("BUNDLE_UID");
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick())
            return;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events only reach this instance
        // while it exists.
        EventBus.getDefault().register(NewUserInfoActivity.this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(NewUserInfoActivity.this);
        super.onDestroy();
    }

    @Subscribe
    public void onLoginRefreshEvent(SimpleEvent event) {
        if (UserManager.getInstance().isShopMatch(userId)) {
            loadData(true);
        }
    }
}
