/*
 * Shows the pool of paid questions, topped by the user's address, a row of crop chips and an
 * optional help tip. loadQuestions pages through payquestion/list: a refresh sends only rn, and a
 * load-more adds the page number and preTime saved from the previous response. onSuccess stores
 * those paging values, updates the help tip and then fills or clears the adapter. showCrops
 * rebuilds the chip row from the current user model, both at start and on each SimpleEvent. A
 * QuestionDeleteEvent removes the matching question from the list.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.baidumap.SelectAddressActivity;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.event.QuestionDeleteEvent;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.request.ArbitraryUrlRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.ui.UserCropActivity;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionPoolActivity extends BaseActivity {

    private PullRefreshLayout refreshLayout;
    private TextView addressText;
    private TextView helpText;
    private View helpRoot;
    private QuestionPoolAdapter adapter;
    private LinearLayout cropListLayout;
    /**
     * Page number and time cursor from the last response; a load-more sends them back, and a
     * refresh leaves them out.
     */
    private int pageNum = 0;
    private long preTime = 0;

    private void showHelpTip(final String tipTitle, final String tipUrl) {
        // A tip needs both a title and a URL; if either is empty the whole help row is hidden.
        if (!TextUtils.isEmpty(tipTitle) && !TextUtils.isEmpty(tipUrl)) {
            helpRoot.setVisibility(View.VISIBLE);
            helpText.setText(tipTitle);
            helpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QuestionPoolActivity.this, NongysWebViewActivity.class);
                    intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", tipUrl);
                    // Opens the web page with BUNDLE_TITLE set to true and an empty page title.
                    intent.putExtra("BUNDLE_TITLE", true);
                    intent.putExtra("BUNDLE_COMMON_WEBVIEW_TITLE", "");
                    QuestionPoolActivity.this.startActivity(intent);
                }
            });
        } else {
            helpRoot.setVisibility(View.GONE);
        }
    }

    private void loadQuestions(boolean refresh) {
        final ArbitraryUrlRequest request = new ArbitraryUrlRequest("https://api.service.example/payquestion/list");
        request.addParam("rn", "15");
        if (refresh) {
            // A refresh shows the spinner and omits pn and preTime, so the server starts from its
            // first page.
            refreshLayout.setRefreshing(true);
        } else {
            request.addParam("pn", "" + pageNum);
            request.addParam("preTime", "" + preTime);
        }
        apiClient.send(request, new ApiCallback() {
            ArrayList<QuestionModel> items = new ArrayList<QuestionModel>();
            String tipTitle = "";
            String tipUrl = "";
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Any network error stops the spinner.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String data, boolean success) {
                super.onSuccess(data, success);
                // this refers to the callback, so pageNumber and preTime here are the callback's
                // inherited fields, copied into the activity for the next load-more.
                pageNum = this.pageNumber;
                QuestionPoolActivity.this.preTime = this.preTime;
                showHelpTip(tipTitle, tipUrl);
                // refresh is the loadQuestions argument captured by the callback, while success is
                // the callback's own second argument; hasMore also comes from the callback.
                if (errNo == 0)
                    adapter.loadData(refresh, !hasMore, refreshLayout, items, success);
                else {
                    // A nonzero errNo stops the spinner and empties the list.
                    refreshLayout.setRefreshing(false);
                    adapter.clear();
                }
            }

            @Override
            public void parseData(JSONObject jsonData, boolean refresh) throws JSONException {
                super.parseData(jsonData, refresh);
                JSONArray listData = jsonData.optJSONArray("list");
                // optString returns "" for missing keys, which showHelpTip treats as having no
                // tip.
                tipTitle = jsonData.optString("tiptitle");
                tipUrl = jsonData.optString("tipurl");
                // listData comes from optJSONArray, so a response without "list" yields no items.
                int sz = listData == null ? 0 : listData.length();
                for (int i = 0; i < sz; i++) {
                    QuestionModel item = new QuestionModel(listData.getJSONObject(i));
                    items.add(item);
                }
            }
        });
    }

    private ArrayList<CropItemModel> crops = new ArrayList<>();
    private void showCrops() {
        UserModel user = UserManager.getInstance().getUserModel();
        addressText.setText(user.getAddressText());
        List<CropItemModel> cropList = user.cropList;
        // Both the copy and the chip row are cleared first, so rebuilding on every SimpleEvent
        // does not duplicate chips.
        crops.clear();
        cropListLayout.removeAllViews();
        if (cropList.size() > 0)crops.addAll(cropList);
        int sz = crops.size();
        for (int i = 0; i < sz; i++) {
            // Inflating with a null parent drops the layout params from the XML root, so explicit
            // wrap-content params are supplied below.
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.pool_biao_cardview, null);
            tv.setTextColor(getResources().getColor(R.color.master_text_color_2));
            tv.setBackgroundResource(R.drawable.biao_pool_shape_tv);
            tv.setText(crops.get(i).name);
            LinearLayout.LayoutParams lvp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each chip is followed by a 10 dp gap, converted to pixels for the current screen
            // density.
            lvp.rightMargin = DensityUtils.dpToPx(10.0F);
            cropListLayout.addView(tv,lvp);
        }
    }
    @Override
    protected boolean isSwipeBackEnabled() {
        // Swipe-back is turned off for this screen.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscribers only run while the
        // activity exists.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_question_pool);
        // titleBar is not declared here; it is an inherited field.
        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("抢单");
        titleBar.setBackButtonText("取消");
        titleBar.setSubmitButtonText("切换作物");
        // The submit button gets a label but stays hidden; switching crops goes through the crop
        // button instead.
        titleBar.hideSubmitButton();
        findViewById(R.id.crop_select_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionPoolActivity.this,
                        UserCropActivity.class);
                startActivity(intent);
            }
        });
        helpRoot = findViewById(R.id.help_root);
        helpText = findViewById(R.id.help);
        addressText = findViewById(R.id.pool_address_text);
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionPoolActivity.this, SelectAddressActivity.class);
                startActivity(intent);
            }
        });
        cropListLayout = findViewById(R.id.layout_lv);
        cropListLayout.setOrientation(LinearLayout.HORIZONTAL);
        refreshLayout = findViewById(R.id.listview);
        adapter = new QuestionPoolAdapter(this);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
        refreshLayout.setAdapter(adapter);
        titleBar.setGotoTop(refreshLayout);
        // The chip row is drawn from the stored user model before the first network load starts.
        showCrops();
        loadQuestions(true);
    }

    @Subscribe
    public void onLoginRefreshEvent(SimpleEvent event) {
        showCrops();
    }

    @Subscribe
    public void onUpdateList(QuestionDeleteEvent deleteEvent) {
        // Matches only when the event carries a question with the same qid; each match is removed
        // from the adapter.
        adapter.updateMatching(new RefreshAdapter.ItemMatcher<QuestionModel>() {
            @Override
            public boolean matches(int position, QuestionModel item) {
                return deleteEvent.question != null &&
                        deleteEvent.question.qid == item.qid;
            }

            @Override
            public void onMatched(int position, QuestionModel item) {
                super.onMatched(position, item);
                adapter.removeItem(item);
            }
        });
    }

    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads from the first page.
            loadQuestions(true);
        }

        @Override
        public void onLoadMore() {
            // Load-more sends the page number and preTime saved by the last successful response.
            loadQuestions( false);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int state) {

        }

        @Override
        public void onLoadComplete(final boolean hasMore) {

        }
    };
}
