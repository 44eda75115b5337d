/*
 * Shows one of twelve list kinds of questions or replies in a pull-to-refresh list, chosen by the
 * BUNDLE_TYPE extra for the user in BUNDLE_UID. initData stores both values, and initView builds
 * the views and starts the first load; loadQuestions depends on those values, so they must be set
 * before that load. Pull-to-refresh and reaching the end both call loadQuestions, which picks the
 * request and title for listType and a paging cursor. The cursor is either the number of items
 * already loaded or the "pretime" value saved from the last response. EventBus subscribers,
 * registered from onCreate to onDestroy, keep the loaded questions in step with reply, update and
 * delete events.
 */
package com.zaldetix.xy.question.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.baidumap.LocationInfo;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.event.QuestionEvent;
import com.zaldetix.xy.question.event.QuestionUpdateEvent;
import com.zaldetix.xy.question.event.ReplyEvent;
import com.zaldetix.xy.question.event.ReplyUpdateEvent;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.request.AdoptReplyListRequest;
import com.zaldetix.xy.question.request.AdoptedReplyListRequest;
import com.zaldetix.xy.question.request.CircleRequest;
import com.zaldetix.xy.question.request.ExpertQuestionListRequest;
import com.zaldetix.xy.question.request.FollowQuestionListRequest;
import com.zaldetix.xy.question.request.InterestedRequest;
import com.zaldetix.xy.question.request.LocationRequest;
import com.zaldetix.xy.question.request.UserGoodListRequest;
import com.zaldetix.xy.question.request.VisitedRequest;
import com.zaldetix.xy.question.widget.QuestionCardView;
import com.zaldetix.xy.question.widget.QuestionEditFlowBar;
import com.zaldetix.xy.user.UserManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListActivity extends BaseSlideActivity implements QuestionEditFlowBar.Callback {

    private PullRefreshLayout refreshLayout;
    private QuestionEditFlowBar flowBar;
    private BaseTitleBar titleBar;
    /**
     * Selects the switch branch in loadQuestions; values 0 to 11 are handled, and any other value
     * closes the screen.
     */
    private int listType;
    /**
     * In case 0 it is compared with the logged-in user's id to choose between the two titles.
     */
    private int userId;

    private QuestionAdapter adapter;
    /**
     * Server-supplied paging time, overwritten by every response, used as the cursor for cases 5
     * to 8.
     */
    private long preTime;

    private void loadQuestions(final int rn, final boolean refresh) {
        // Stays 0 on refresh; on load-more it becomes either an offset or preTime, depending on
        // the branch.
        long cursor = 0;
        BaseRequest request;
        switch (listType) {
            case 0:
                // The same list gets a different title depending on whether the viewed user is the
                // logged-in user.
                int currentUserId = UserManager.getInstance().getUserModel().userId;
                titleBar.setTitle(currentUserId == userId ? "我的提问" : "他的提问");
                // Offset paging: with 30 items loaded, a load-more asks for items from offset 30.
                cursor = refresh ? 0 : adapter.getItemCount();
                request = new ExpertQuestionListRequest(rn, cursor, userId);
                break;
            case 1:
                titleBar.setTitle("");
                cursor = !refresh ? adapter.getItemCount() : cursor;
                // Cases 1, 2 and 3 share a request class; cases 2 and 3 send identical requests
                // (third argument 1) and differ only in title, while case 1 sends 0.
                request = new UserGoodListRequest(rn, cursor, 0, userId);
                break;
            case 2:
                titleBar.setTitle("");
                cursor = !refresh ? adapter.getItemCount() : cursor;
                request = new UserGoodListRequest(rn, cursor, 1, userId);
                break;

            case 3:
                titleBar.setTitle("热门问题");
                cursor = !refresh ? adapter.getItemCount() : cursor;
                request = new UserGoodListRequest(rn, cursor, 1, userId);
                break;

            case 4:
                titleBar.setTitle("我的提问");
                cursor = !refresh ? adapter.getItemCount() : cursor;
                // Same request as case 0, but the title is fixed whoever userId is.
                request = new ExpertQuestionListRequest(rn, cursor, userId);
                break;
            // the following lists page by the server's previous creation time
            case 5:
                titleBar.setTitle("附近问题");
                cursor = !refresh ? preTime : cursor;
                request = new LocationRequest();
                request.addParam("district", LocationInfo.getInstance().street);
                request.addParam("lat", "" + LocationInfo.getInstance().latitude);
                request.addParam("lon", "" + LocationInfo.getInstance().longitude);
                // These branches always ask for 15 items and do not use the rn argument.
                request.addParam("rn", "15");
                request.addParam("precreatetime", ""+cursor);
                break;
            case 6:
                titleBar.setTitle("问答浏览记录");
                cursor = !refresh ? preTime : cursor;
                request = new VisitedRequest();
                request.addParam("rn","15");
                request.addParam("precreatetime", "" + cursor);
                break;
            case 7:
                titleBar.setTitle("关注作物的问题");
                cursor = !refresh ? preTime : cursor;
                request = new InterestedRequest();
                request.addParam("rn","15");
                request.addParam("precreatetime", "" + cursor);
                break;
            case 8:
                titleBar.setTitle("粉丝的提问");
                cursor = !refresh ? preTime : cursor;
                request = new CircleRequest();
                request.addParam("rn","15");
                request.addParam("precreatetime", "" + cursor);
                break;
            case 9:
                titleBar.setTitle("我关注的问题");
                cursor = !refresh ? adapter.getItemCount() : cursor;
                // Unlike the other offset-paged lists, this request takes no userId.
                request = new FollowQuestionListRequest(rn, cursor);
                break;

            case 10:
                titleBar.setTitle("采纳的回答");
                cursor = !refresh ? adapter.getItemCount() : cursor;
                // Cases 10 and 11 take the cursor before rn, the reverse of the other request
                // constructors.
                request = new AdoptedReplyListRequest(cursor, rn, userId);
                break;
            case 11:
                titleBar.setTitle("被采纳的回答");
                cursor = !refresh ? adapter.getItemCount() : cursor;
                request = new AdoptReplyListRequest(cursor, rn, userId);
                break;
            default:
                // An unknown list type closes the screen without sending any request.
                finish();
                return;
        }
        // a zero cursor marks a fresh load
        final long prt = cursor;
        apiClient.send(request, new ApiCallback() {
            // Each request gets its own list; parseData fills it and onSuccess hands it to the
            // adapter.
            ArrayList<QuestionModel> items = new ArrayList<QuestionModel>();

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Only a fresh load stops the pull-to-refresh spinner; the loading indicator is
                // hidden in every case.
                if (prt == 0) {
                    refreshLayout.setRefreshing(false);
                }
                hideLoading();
            }

            @Override
            public void onSuccess(String data, boolean refresh) {
                // Passes whether this was a fresh load, the page size 15, the layout and the
                // parsed items.
                adapter.loadData(prt == 0, 15, refreshLayout, items);
                hideLoading();
            }

            @Override
            public void parseData(JSONObject jsonData, boolean refresh) throws JSONException {
                super.parseData(jsonData, refresh);
                // optLong gives 0 when "pretime" is absent, which makes the next load-more for
                // cases 5 to 8 send cursor 0.
                QuestionListActivity.this.preTime = jsonData.optLong("pretime");
                JSONArray listData = jsonData.optJSONArray("list");
                if (listData != null)
                    for (int i = 0; i < listData.length(); i++) {
                        // Each element of "list" must be a JSON object; it becomes one
                        // QuestionModel, in server order.
                        QuestionModel item = new QuestionModel((JSONObject)listData.get(i));
                        items.add(item);
                    }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_question_user_list);
        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        refreshLayout = findViewById(R.id.listview);
        // Links the title bar to the list so the title bar can return the list to the top.
        titleBar.setGotoTop(refreshLayout);
        adapter = new QuestionAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        titleBar.setTitle("");
        titleBar.hideSubmitButton();
        flowBar = findViewById(R.id.question_flow_bar);
        flowBar.setCallBack(this);
        initFlowBar();
        // First page is loaded as a refresh with 15 items per request.
        loadQuestions(15, true);
    }

    /**
     * The copy/delete bar stays hidden until a card asks for it.
     */
    private void initFlowBar() {
        flowBar.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt without a default returns 0 when a key is missing, so a missing type falls
            // into case 0.
            userId = bundle.getInt("BUNDLE_UID");
            listType = bundle.getInt("BUNDLE_TYPE");
        }
    }

    @Override
    public void onCopy(QuestionCardView qview) {
    }

    @Override
    public void onDelete(QuestionCardView qview) {
        // The card view carries out the deletion itself.
        qview.deleteQuestion();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscribers below only run while
        // the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
	
    @Override
    protected void onResume() {
        super.onResume();
    }
	
    @Subscribe
    public void onSubmitReply(final ReplyEvent event) {
        // Finds the loaded question that the submitted reply belongs to, matching on qid.
        Object item = adapter.findItem(new RefreshAdapter.ItemMatcher<QuestionModel>() {
            @Override
            public boolean matches(int position, QuestionModel item) {
                return item instanceof QuestionModel && item.qid == event.reply.qid;
            }
        });
        if (item != null) {
            QuestionModel question = (QuestionModel) item;
            // After a reply is submitted, the question no longer offers a reply and keeps the new
            // reply. The posted QuestionUpdateEvent also reaches updateQuestionModel here, which
            // replaces the adapter item.
            question.canReply = false;
            question.myReply = event.reply;
            EventBus.getDefault().post(new QuestionUpdateEvent(question));
        }
    }

    @Subscribe
    public void onSubmitUpdateReply(final ReplyUpdateEvent event) {
        Object item = adapter.findItem(new RefreshAdapter.ItemMatcher<QuestionModel>() {
            @Override
            public boolean matches(int position, QuestionModel item) {
                return item instanceof QuestionModel && item.qid == event.reply.qid;
            }
        });
        if (item != null) {
            QuestionModel question = (QuestionModel) item;
            // An edited reply replaces myReply but leaves canReply unchanged.
            question.myReply = event.reply;
            EventBus.getDefault().post(new QuestionUpdateEvent(question));
        }
    }

    @Subscribe
    public void removeQuestionModel(QuestionEvent deleteEvent) {
        // Removes the question named in the event from the loaded items.
        adapter.removeItem(deleteEvent.question);
    }
	
    @Subscribe
    public void updateQuestionModel(QuestionUpdateEvent updateEvent) {
        // Swaps the matching loaded item for the updated question so its card redraws.
        adapter.replaceItem(updateEvent.question);
    }
	
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

        @Override
        public void onRefresh() {
            // Pull-to-refresh starts again from a zero cursor.
            loadQuestions(15, true);
        }

        @Override
        public void onLoadMore() {
            // Load-more continues from the item count or preTime, depending on listType.
            loadQuestions(15, false);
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
