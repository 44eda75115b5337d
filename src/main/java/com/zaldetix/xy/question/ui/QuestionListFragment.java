/*
 * Shows one question feed in a pull-to-refresh list, set up by a QuestionRequest whose key chooses
 * how it behaves ("local", "new", "crop", "friend"). initViews finds the list, builds the empty
 * view and the adapter, and wires the refresh listener. A pull calls loadData with a zero time,
 * and load-more passes the last preTime. loadData adds paging, location and type parameters and
 * parses the JSON list into EventModel or QuestionModel rows for the adapter. EventBus handlers,
 * registered in onCreate, refresh, prepend, update or remove rows, and saveLocation keeps the
 * shared LocalManager model matching the location that the server or the user supplies.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ConfigStore;
import com.zaldetix.xy.base.LocalManager;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.baidumap.LocationInfo;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.GoldPopup;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IRefreshLayoutHeaderListener;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.base.widget.select.SelectCityPopwindow;
import com.zaldetix.xy.base.widget.select.model.City;
import com.zaldetix.xy.base.widget.select.model.District;
import com.zaldetix.xy.base.widget.select.model.Province;
import com.zaldetix.xy.question.event.FollowEvent;
import com.zaldetix.xy.question.event.PlainEvent;
import com.zaldetix.xy.question.event.QuestionEvent;
import com.zaldetix.xy.question.event.QuestionHolder;
import com.zaldetix.xy.question.event.QuestionUpdateEvent;
import com.zaldetix.xy.question.event.ReplyEvent;
import com.zaldetix.xy.question.event.ReplyUpdateEvent;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.question.event.StringFlagEvent;
import com.zaldetix.xy.question.model.EventModel;
import com.zaldetix.xy.question.model.LocalModel;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.model.QuestionRequest;
import com.zaldetix.xy.user.ui.UserCropActivity;
import com.zaldetix.xy.user.ui.UserPopularListActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It implements ISelectCityListener so the city popup it opens reports the choice back through
 * onCitySelected.
 */
public class QuestionListFragment extends BaseFragment implements SelectCityPopwindow.ISelectCityListener {
    /**
     * Set only through newInstance; url, key, page, title and buildRequest are read throughout,
     * and title is rewritten when the saved location changes.
     */
    private QuestionRequest config;
    private PullRefreshLayout refreshLayout;
    private QuestionTrackingAdapter adapter;
    private View divider;
    /**
     * Read in initEmptyView from a pref that defaults to true; it is tested only for the "new"
     * key.
     */
    private boolean showGuide;
    /**
     * Created lazily and shared by the empty-view button and the PlainEvent handler, so both show
     * the same popup instance.
     */
    private SelectCityPopwindow cityPopup;
    /**
     * Created on the first network response that reports scores and reused for later ones.
     */
    private GoldPopup scoreTip;
    private long preTime = 0;   // 加载更多数据的时间戳
    /**
     * Starts true and is cleared after the first successful response that is not from the cache,
     * so onVisible starts a load only until the network has answered once.
     */
    private boolean hasMore = true;

    private IVerticalRefreshListener verticalRefreshListener = new IVerticalRefreshListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int i) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int i1) {

        }

        @Override
        public void onRefresh()
        {
            // The first page reads through the cache without forcing a refresh.
            loadData(0, true, false);
        }

        @Override
        public void onLoadMore() {
            // Load-more passes the cursor kept from the last response and turns caching off for
            // later pages.
            loadData(preTime, false, false);
        }

        @Override
        public void onLoadComplete(boolean hasMore) {
        }
    };

    private IRefreshLayoutHeaderListener headerRefreshListener = new IRefreshLayoutHeaderListener() {
        @Override
        public void onProgress(float v, int i) {

        }
    };

    /**
     * config must be set before initViews runs, because the empty view, the adapter and every load
     * read it.
     */
    public static QuestionListFragment newInstance(QuestionRequest config)
    {
        QuestionListFragment fragment = new QuestionListFragment();
        fragment.config = config;

        return fragment;
    }

    /**
     * A pretime of 0 means the first page: it turns the spinner on, and the error path tests the
     * same value to turn it off. Any other value is the cursor for the next page. cached and
     * forceRefresh go straight onto the request. If config.url is empty, no request is sent and
     * only the empty view, if one was set, is shown.
     */
    private void loadData(final long pretime, boolean cached, boolean forceRefresh) {
        if (TextUtils.isEmpty(config.url)) {
            // initEmptyView installs an empty view only for the local, crop and friend keys, so it
            // can be null here.
            if (refreshLayout.getEmptyView() != null) {
                refreshLayout.getEmptyView().setVisibility(View.VISIBLE);
            }
        } else {
            if (refreshLayout.getEmptyView() != null) {
                refreshLayout.getEmptyView().setVisibility(View.GONE);
            }

            BaseRequest request = config.buildRequest();
            request.setCacheEnabled(cached)
                    .setForceRefresh(forceRefresh);

            // Both branches ask for 15 rows, and only load-more adds precreatetime; after a
            // response with pretime 12345, the next onLoadMore sends rn=15 and
            // precreatetime=12345.
            if (pretime == 0) {
                refreshLayout.setRefreshing(true);
                request.addParam("rn", "" + 15);
            } else {
                request.addParam("rn", "" + 15);
                request.addParam("precreatetime", "" + pretime);
            }

            // Location and type parameters are added after paging, each only for the config.key it
            // applies to.
            applyLocationParams(request);
            applyTypeParams(request);

            // A new callback is made for each request, so items, moreItems, province and scores
            // belong to this call alone; parseData fills them and onSuccess reads them.
            getBaseActivity().apiClient.send(request, new ApiCallback() {
                // items holds rows parsed from the network and moreItems rows parsed from the
                // cache; parseData creates only the list that matches isCache.
                ArrayList<Object> items;
                ArrayList<Object> moreItems;

                String province;
                int scores = 0;

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);

                    // Only a first-page load turned the spinner on, so only it turns the spinner
                    // off here.
                    if (pretime == 0) {
                        refreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onSuccess(String response, boolean isCache) {
                    // pretime == 0 is passed as the first-page flag, and the last argument tells
                    // the adapter whether the rows came from the cache.
                    if (isCache) {
                        adapter.loadData(pretime == 0, 15, refreshLayout, moreItems, isCache, true);
                    } else {
                        adapter.loadData(pretime == 0, 15, refreshLayout, items, isCache, false);
                    }

                    // The key update is scheduled on the api client's handler, and only after a
                    // fresh network first page.
                    if (pretime == 0 && !isCache) {
                        adapter.scheduleKeyUpdate(getBaseActivity().apiClient.getHandler());
                    }

                    // The score popup appears only for network responses with a positive scores
                    // value, so a cached copy does not show it again.
                    if (scores > 0 && !isCache) {
                        if (scoreTip == null) {
                            scoreTip = new GoldPopup(getBaseActivity());
                        }

                        scoreTip.showGold(scores);
                    }

                    // If the server reports a province that differs from the saved one, it is
                    // saved with the stored coordinates; saveLocation does nothing unless
                    // config.key is "local".
                    if (LocalManager.getInstance().getLocalModel() != null
                            && !TextUtils.isEmpty(province) && !province.equals(LocalManager.getInstance().getLocalModel().text)) {
                        saveLocation(province, LocalManager.getInstance().getLocalModel().lat, LocalManager.getInstance().getLocalModel().lon);
                    }

                    if (!isCache) {
                        QuestionListFragment.this.hasMore = false;
                    }
                }

                @Override
                public void parseData(JSONObject response, boolean isCache) throws JSONException {
                    super.parseData(response, isCache);

                    // Only the list for this source is recreated, so a cached parse and a later
                    // network parse of the same call fill separate lists.
                    if (isCache) {
                        moreItems = new ArrayList<>();
                    } else {
                        items = new ArrayList<>();
                    }

                    // The province is taken only from network responses, so cached data never
                    // changes the saved location.
                    if (!isCache) {
                        province = response.optString("province");
                    }

                    // With errNo 0, preTime is taken from this response whether cached or not and
                    // becomes the next load-more cursor; any other errNo leaves the new list empty
                    // and preTime unchanged.
                    if (errNo == 0) {
                        QuestionListFragment.this.preTime = response.optLong("pretime");
                        scores = response.optInt("scores");

                        JSONArray jarr = response.optJSONArray("list");
                        if (jarr != null) {
                            for(int i = 0; i < jarr.length(); i++) {
                                JSONObject json = (JSONObject)jarr.get(i);

                                // Rows with item_type 2 are events; every other value, including 0
                                // when the field is missing, is parsed as a question.
                                if (json.optInt("item_type") == 2) {
                                    EventModel event = new EventModel(json);
                                    if (isCache) {
                                        moreItems.add(event);
                                    } else {
                                        items.add(event);
                                    }
                                } else {
                                    QuestionModel q = new QuestionModel(json);
                                    if (isCache) {
                                        moreItems.add(q);
                                    } else {
                                        items.add(q);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the local feed sends a location. The saved LocalManager model is used when its lat and
     * lon are non-zero and its text is non-empty. Otherwise the live LocationInfo province and
     * coordinates are sent and saved, and if those are incomplete too the request goes without
     * location and a short toast is shown.
     */
    private void applyLocationParams(BaseRequest request) {
        if ("local".equals(config.key)) {
            if (LocalManager.getInstance().getLocalModel() != null
                    && LocalManager.getInstance().getLocalModel().lon != 0 && LocalManager.getInstance().getLocalModel().lat != 0 && !TextUtils.isEmpty(LocalManager.getInstance().getLocalModel().text)) {
                request.addParam("district", LocalManager.getInstance().getLocalModel().text);
                request.addParam("lat", "" + LocalManager.getInstance().getLocalModel().lat);
                request.addParam("lon", "" + LocalManager.getInstance().getLocalModel().lon);
            } else {
                String text = LocationInfo.getInstance().province;
                double lat = LocationInfo.getInstance().latitude;
                double lon = LocationInfo.getInstance().longitude;

                // A zero coordinate counts as unknown, so a position whose lat or lon is exactly 0
                // is not used.
                if (lon != 0 && lat != 0 && !TextUtils.isEmpty(text)) {
                    request.addParam("district", text);
                    request.addParam("lat", "" + lat);
                    request.addParam("lon", "" + lon);

                    saveLocation(text, lat, lon);
                } else {
                    ToastHelper.getInstance().setText("获取定位失败")
                            .setShortDuration();
                }
            }
        }
    }

    /**
     * Only the new feed sends type, taken from config.page.
     */
    private void applyTypeParams(BaseRequest request) {
        if ("new".equals(config.key)) {
            request.addParam("type", "" + config.page);
        }
    }

    /**
     * Saves only for the local feed, and only when there is no model yet or the text, lat or lon
     * differ, with the numbers compared exactly. text must be non-null because equals is called on
     * it. The model goes into LocalManager at once, so a load started right after already uses it.
     * putAsync is given the api client's handler, and only when it completes is config.title
     * updated and a FollowEvent posted with this config.
     */
    private void saveLocation(final String text, final double lat, final double lon) {
        // 本地界面
        if ("local".equals(config.key) && (LocalManager.getInstance().getLocalModel() == null
                || !text.equals(LocalManager.getInstance().getLocalModel().text) || LocalManager.getInstance().getLocalModel().lat != lat || LocalManager.getInstance().getLocalModel().lon != lon)) {
            final LocalModel model = new LocalModel(text, lat, lon);
            LocalManager.getInstance().setLocalModel(model);
            ConfigStore.putAsync("KEY_LOCAL", model, getBaseActivity().apiClient.getHandler(), new ConfigStore.ResultCallback<LocalModel>() {
                @Override
                public void onCompleted(LocalModel entries) {
                    config.title = text;
                    EventBus.getDefault().post(new FollowEvent(config));
                }
            });
        }
    }

    /**
     * Must run after refreshLayout is found, because the local, crop and friend cases install the
     * empty view on it. Each of those three shows the divider and wires the button, and tapping
     * the button hides the divider again. The new key and any other key get no empty view.
     */
    private void initEmptyView() {
        View emptyView = findView(R.id.empty_view);

        showGuide = SharedPrefs.getInstance().getBoolean("KEY_QUESTION_GUIDE_MINE_CONFIG", true);

        final TextView title = emptyView.findViewById(R.id.title);
        TextView content = emptyView.findViewById(R.id.content);
        TextView button = emptyView.findViewById(R.id.button);
        divider = findView(R.id.xian_view);
        divider.setVisibility(View.GONE);

        switch (config.key) {
            case "local":
                title.setText("你没有开启定位服务");
                content.setText("强烈建议您 在系统设置中允许2131165217的定位权限或点击继续选择您的位置");

                button.setText("继续");
                divider.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares the lazily created popup with the PlainEvent handler; it opens
                        // with config.title as the current choice.
                        if (cityPopup == null) {
                            cityPopup = new SelectCityPopwindow(getBaseActivity(), QuestionListFragment.this, config.title, "", "", true, false, false);
                        }

                        cityPopup.show();
                        divider.setVisibility(View.GONE);
                    }
                });

                refreshLayout.setEmptyView(emptyView);
                break;
            case "crop":
                title.setText("您还没有关注作物");
                content.setText("请先关注作物 关注后将展示这些作物的问题");

                button.setText("继续");
                divider.setVisibility(View.VISIBLE);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseActivity(), UserCropActivity.class);
                        getBaseActivity().startActivity(intent);
                        divider.setVisibility(View.GONE);
                    }
                });
                refreshLayout.setEmptyView(emptyView);
                break;
            case "friend":
                title.setText("您还没有好友");
                content.setText("请先去关注一些网友 关注后将展示他们参与的问题");

                button.setText("继续");
                divider.setVisibility(View.VISIBLE);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseActivity(), UserPopularListActivity.class);
                        getBaseActivity().startActivity(intent);
                        divider.setVisibility(View.GONE);
                    }
                });
                refreshLayout.setEmptyView(emptyView);
                break;
            case "new":
                if (showGuide) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.question_list_fragment;
    }

    /**
     * Only the province is used; city and district are ignored. saveLocation updates LocalManager
     * synchronously, so the refresh right after sends the chosen province and its coordinates, as
     * long as lat and lng are non-zero.
     */
    @Override
    public void onCitySelected(Province province, City city, District district) {
        if ("local".equals(config.key)) {
            config.title = province.name;
            saveLocation(province.name, province.lat, province.lng);

            verticalRefreshListener.onRefresh();
        }
    }

    @Override
    public void onLocationSelected(String location, double latitude, double longitude) {
    }

    /**
     * Only the new feed takes a newly posted question; it is placed first and the list scrolls to
     * it.
     */
    @Subscribe
    public void addQuestionModel(QuestionHolder event) {
        if ("new".equals(config.key)) {
            adapter.prependItem(event.question);
            refreshLayout.scrollToPosition(0);
        }
    }

    /**
     * refreshLayout is assigned first because initEmptyView uses it; the adapter also gets config.
     */
    @Override
    protected void initViews() {
        refreshLayout = findView(R.id.listview);
        initEmptyView();
        refreshLayout.setPreLoad(10);

        adapter = new QuestionTrackingAdapter(getBaseActivity(), config);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(verticalRefreshListener);
        refreshLayout.addHeaderListener(headerRefreshListener);
    }

    /**
     * refreshLayout is null until initViews runs, and hasMore stops repeated loads once the
     * network has answered. This load turns on both cache and force refresh, while a pull uses the
     * cache alone.
     */
    @Override
    protected void onVisible() {
        super.onVisible();

        if (hasMore && refreshLayout != null) {
            loadData(0, true, true);
        }
    }

    //首页本地的标签点击消息
    @Subscribe
    public void mainFragmentTabModelChangeLocalEvent(PlainEvent event) {
        if ("local".equals(config.key)) {
            if (cityPopup == null) {
                cityPopup = new SelectCityPopwindow(getBaseActivity(), QuestionListFragment.this, config.title, "", "", true, false, false);
            }
            cityPopup.show();
        }
    }

    @Override
    public void onCreate(Bundle instance)
    {
        super.onCreate(instance);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Looks for the loaded question with the reply's qid. If found, it marks the question as
     * answered, stores the reply and posts a QuestionUpdateEvent, which updateQuestionModel in
     * this fragment turns into an adapter replacement.
     */
    @Subscribe
    public void onSubmitReply(final ReplyEvent event) {
        Object found = adapter.findItem(new RefreshAdapter.ItemMatcher<Object>() {
            @Override
            public boolean matches(int position, Object item) {
                return item instanceof QuestionModel && ((QuestionModel)item).qid == event.reply.qid;
            }
        });

        if (found != null) {
            QuestionModel q = (QuestionModel)found;
            q.canReply = false;
            q.myReply = event.reply;

            EventBus.getDefault().post(new QuestionUpdateEvent(q));
        }
    }

    /**
     * Same lookup as onSubmitReply, but only the stored reply changes; canReply is left as it is.
     */
    @Subscribe
    public void onSubmitUpdateReply(final ReplyUpdateEvent event) {
        Object found = adapter.findItem(new RefreshAdapter.ItemMatcher<Object>() {
            @Override
            public boolean matches(int position, Object item) {
                return item instanceof QuestionModel && ((QuestionModel)item).qid == event.reply.qid;
            }
        });

        if (found != null) {
            QuestionModel q = (QuestionModel)found;
            q.myReply = event.reply;

            EventBus.getDefault().post(new QuestionUpdateEvent(q));
        }
    }

    /**
     * Scrolls to the top and refreshes for the four known keys; other keys ignore the event. The
     * config check covers a fragment whose config was never set.
     */
    @Subscribe
    public void questionMainRefreshEvent(SimpleEvent event) {
        if (config != null) {
            switch (config.key) {
                case "local":
                case "new":
                case "friend":
                case "crop":
                    refreshLayout.scrollToPosition(0);
                    verticalRefreshListener.onRefresh();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Applies only to the list whose key equals the event content. It always scrolls to the top,
     * but refreshes only when checked is set.
     */
    @Subscribe
    public void questionMainRefreshEvent(StringFlagEvent event) {
        if (event.content.equals(config.key)) {
            refreshLayout.scrollToPosition(0);

            if (event.checked) {
                verticalRefreshListener.onRefresh();
            }
        }
    }

    /**
     * The adapter removes the event's question from whichever rows it holds.
     */
    @Subscribe
    public void removeQuestionModel(QuestionEvent event) {
        adapter.removeItem(event.question);
    }

    /**
     * The adapter swaps in the updated question; onSubmitReply and onSubmitUpdateReply post this
     * event too.
     */
    @Subscribe
    public void updateQuestionModel(QuestionUpdateEvent event) {
        adapter.replaceItem(event.question);
    }
}
