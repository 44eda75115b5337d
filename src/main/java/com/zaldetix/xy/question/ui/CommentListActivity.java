/*
 * Shows the comments or the disapprovals attached to one reply, loaded page by page from the
 * server, and lets the user add one of their own. The launch extras fix the reply, the asker and
 * the mode, and each successful response can replace the question id and the disapproval state.
 * Local comment events keep the list current: they insert new items, remove deleted ones and
 * update the submit bar. A toolbar menu flips the sort order, which reloads from the first page. A
 * one-time guide popup is anchored to the first visible card and is remembered in shared
 * preferences.
 */
package com.zaldetix.xy.question.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.question.event.CommentEvent;
import com.zaldetix.xy.question.event.CommentListEvent;
import com.zaldetix.xy.question.event.CountHolder;
import com.zaldetix.xy.question.event.IntPairEvent;
import com.zaldetix.xy.question.model.CommentModel;
import com.zaldetix.xy.question.request.QuestionCommentsRequest;
import com.zaldetix.xy.question.widget.CommentCardView;
import com.zaldetix.xy.question.widget.CommentListPopupWindow;
import com.zaldetix.xy.question.widget.GuidePopupWindow;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseSlideActivity implements View.OnClickListener {
    /**
     * Sent as the rn parameter and also passed to the adapter's loadData as the page length.
     */
    private static int PAGE_SIZE = 30;

    /**
     * The title doubles as the mode: only an exact TYPE_COMMENT means comment mode. Any other
     * title, including TYPE_DISAPPROVAL, sends disapproval=1 and uses the disapproval submit
     * rules.
     */
    public static String TYPE_COMMENT = "评论";
    public static String TYPE_DISAPPROVAL = "反对";

    /**
     * Sent unchanged as the order parameter; the menu's change entry toggles between these two
     * values.
     */
    public static String SORT_ASC = "asc";
    public static String SORT_DESC = "desc";
    private String replyerName;
    public String title;
    public int replyId;//对应的回复id
    public int questionId;//对应的题目id
    private int replyerId;//回复者的id
    private PullRefreshLayout refreshLayout;
    private int askerId;

    /**
     * Cursor taken from the "time" field of the latest response and sent as pretime by load-more.
     * A request with 0 asks for the first page and makes the adapter replace its contents.
     */
    private int pageTime;
    private int isFollow;
    private int hasZan;
    /**
     * Filled in parseData but applied to questionId and isDisapprovalMode only in onSuccess, and
     * only when errNo is 0.
     */
    private int serverQuestionId;
    private int serverHasDisapproval;
    private int zanCount;
    private CommentListAdapter adapter;
    private TextView submitTextView;
    private View submitView;
    private TextView emptyView;

    /**
     * Holds comments appended locally in ascending order, so a later page that returns the same
     * comment can drop the local copy before adding the server's.
     */
    private ArrayList<CommentModel> comments = new ArrayList<>();
    private boolean fromQuestionDetail = false;
    private CommentListPopupWindow commentMenu;
    private boolean guideShown = false;
    private String order = SORT_DESC;
    /**
     * Also overwritten by the server's hasdisapproval on each successful load and by CountHolder
     * events. When true in disapproval mode, the submit bar is hidden.
     */
    private boolean isDisapprovalMode;//是否已经反对过

    @Override
    protected void initData() {
        // Without extras every id stays 0; missing keys fall back to 0, false or TYPE_COMMENT.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            replyId = extras.getInt("BUNDLE_RID", 0);
            questionId = extras.getInt("BUNDLE_QID", 0);
            replyerId = extras.getInt("BUNDLE_RUID", 0);//回复者id
            fromQuestionDetail = extras.getBoolean("BUNDLE_FROM_QUESTION_DETAIL", false);
            replyerName = extras.getString("BUNDLE_REPLYER_NAME");
            askerId = extras.getInt("BUNDLE_ASKER_ID", 0);
            title = extras.getString("BUNDLE_TITLE", TYPE_COMMENT);
            isDisapprovalMode = extras.getBoolean("BUNDLE_BOOLEAN", false);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_comment_list);
        commentMenu = new CommentListPopupWindow(this);
        // Once this preference is stored, the guide is never shown again, even on later screens.
        guideShown = SharedPrefs.getInstance().getBoolean("KEY_GUIDE_PINGLUN_TA", false);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);

        titleBar.setTitle(title);
        titleBar.bindActivity(this);
        titleBar.showButtons();
        titleBar.setMenuIcon(R.drawable.icon_more);
        titleBar.setTitleMenuBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeated taps so the popup is not shown twice.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                commentMenu.show();
                commentMenu.hideNotification();
                // The menu state is refreshed on every open because the order may have changed
                // since the last one.
                commentMenu.setSortOrder(order);
                // The detail entry is offered only when the screen was not launched from question
                // detail. It opens with the current questionId, which a successful load may have
                // replaced with the server's qid.
                commentMenu.setDetailVisible(!fromQuestionDetail);
                if (!fromQuestionDetail) {
                    commentMenu.setDetailClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommentListActivity.this, QuestionDetailListActivity.class);
                            intent.putExtra("BUNDLE_QID", questionId);
                            startActivity(intent);
                            commentMenu.dismiss();
                        }
                    });
                }
                commentMenu.setChangeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: with desc, a tap sets asc and reloads from cursor 0, so the
                        // list is rebuilt in ascending order.
                        if (order.equals(SORT_DESC)) {
                            order = SORT_ASC;
                        } else {
                            order = SORT_DESC;
                        }
                        commentMenu.setSortOrder(order);
                        commentMenu.dismiss();
                        loadComments(0);
                    }
                });
            }
        });
        submitTextView = findViewById(R.id.submit_text_edit);
        submitView = findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        refreshLayout = findViewById(R.id.list);
        adapter = new CommentListAdapter(CommentListActivity.this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments(0);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 0 is RecyclerView's idle state, so the guide is retried whenever scrolling
                // stops.
                if (newState == 0) {
                    showGuide();
                }
            }

            @Override
            public void onLoadComplete(boolean hasMore) {

            }

            @Override
            public void onLoadMore() {
                // Uses the activity field, which holds the cursor from the last response.
                loadComments(pageTime);
            }
        });
        refreshLayout.setRefreshing(true);
        emptyView = findViewById(R.id.empty);
        refreshLayout.setEmptyView(emptyView);
        emptyView.setOnClickListener(this);
        loadComments(0);
    }

    /**
     * The empty text depends on whether the user is the replyer. In comment mode the bar is always
     * shown, labelled for the replyer, the asker or anyone else. In disapproval mode it is hidden
     * once the user has disapproved.
     */
    private void updateSubmitView() {//更新最下面一栏显示
        if (UserManager.getInstance().isShopMatch(replyerId)) {
            emptyView.setText("暂无记录，您可以继续回答（补充）用户的问题");
        } else {
            emptyView.setText("暂无记录，请分享您的观点");
        }
        if (title.equals(TYPE_COMMENT)) {
            submitView.setVisibility(View.VISIBLE);
            if (UserManager.getInstance().isShopMatch(replyerId)) {
                submitTextView.setText("继续回答");
            } else {
                if (UserManager.getInstance().isShopMatch(askerId)) {
                    submitTextView.setText("我要追问");
                } else {
                    submitTextView.setText("我要评论");
                }
            }
        } else {
            if (isDisapprovalMode) {//已经反对过
                submitView.setVisibility(View.GONE);
            } else {
                submitView.setVisibility(View.VISIBLE);
                submitTextView.setText("我要反对");
            }
        }
    }

    /**
     * Builds the request from the page size, order, cursor, reply id and mode flag. Through
     * parseData and onSuccess it merges the parsed page into the adapter, updates the paging and
     * server state, then refreshes the guide and the submit bar.
     */
    public void loadComments(final int pageTime) {
        QuestionCommentsRequest request = new QuestionCommentsRequest();
        request.addParam("rn", "" + PAGE_SIZE);
        request.addParam("order", order);
        request.addParam("pretime", "" + pageTime);
        request.addParam("rid", "" + replyId);
        if (title.equals(TYPE_COMMENT)) {
            request.addParam("disapproval", "0");
        } else {
            request.addParam("disapproval", "1");
        }
        apiClient.send(request, new ApiCallback() {
            ArrayList<CommentModel> loaded = new ArrayList<>();
            private ArrayList<CommentModel> existing = new ArrayList<>();

            @Override
            public void onStart() {
                super.onStart();
                // The pull spinner shows only for a first-page load, not for load-more.
                refreshLayout.setRefreshing(pageTime == 0);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (pageTime == 0) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void parseData(JSONObject data, boolean hasMore) throws JSONException {
                super.parseData(data, hasMore);
                // The explicit outer qualifier is needed because the parameter shadows the field;
                // inside this callback a bare pageTime means the requested cursor.
                CommentListActivity.this.pageTime = data.optInt("time");
                isFollow = data.optInt("isfollow");
                hasZan = data.optInt("haszan");
                serverQuestionId = data.optInt("qid");//通过回复id获取问题id
                serverHasDisapproval = data.optInt("hasdisapproval");//是否已经反对过

                zanCount = data.optInt("zancount");
                JSONArray items = data.optJSONArray("data");
                if (items != null) {
                    int len = items.length();
                    for (int i = 0; i < len; ++i) {
                        CommentModel model = new CommentModel(items.optJSONObject(i));
                        // Tagging each model with the reply id lets addCommentModel filter events
                        // meant for this list.
                        model.type = replyId;
                        //本地已追加过的评论，先移除旧条目
                        if (comments.contains(model)) {
                            // The copy is collected here and removed from the adapter only in
                            // onSuccess, so a failed response leaves the adapter untouched.
                            existing.add(model);
                            comments.remove(model);
                        }
                        loaded.add(model);
                    }
                }
            }

            @Override
            public void onSuccess(String msg, boolean hasMore) {
                super.onSuccess(msg, hasMore);
                if (errNo == 0) {
                    // The launch id is kept when the server returns no positive qid.
                    questionId = serverQuestionId > 0 ? serverQuestionId : questionId;
                    isDisapprovalMode = serverHasDisapproval > 0;
                    // Stale local copies must go before loadData, or the server's copy would
                    // appear twice.
                    adapter.removeItems(existing);
                    adapter.loadData(pageTime == 0, PAGE_SIZE, refreshLayout, loaded);
                    // Only in comment mode, and only while more pages remain, the new item count
                    // and the reply id are broadcast to other subscribers.
                    if (adapter.getHasMore()) {
                        if (title.equals(TYPE_COMMENT)) {
                            IntPairEvent changePosition = new IntPairEvent(adapter.getItemCount(), replyId);
                            EventBus.getDefault().post(changePosition);
                        }
                    }
                    //判断是否显示guide
                    apiClient.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGuide();
                        }
                    }, 100L);
                    updateSubmitView();
                }

            }
        });
    }

    private void showGuide() {
        if (!guideShown) {
            // The guide always anchors to the first visible card's name view.
            int index = refreshLayout.getLayoutManager().findFirstVisibleItemPosition();
            CommentCardView card = (CommentCardView) refreshLayout.findCardViewAt(index);
            if (card != null) {
                int[] location = new int[2];
                card.getLocationInWindow(location);
                new GuidePopupWindow(CommentListActivity.this).show(card.getNameTextView(), 10);
                guideShown = true;
                SharedPrefs.getInstance().putBoolean("KEY_GUIDE_PINGLUN_TA", true);
            }
        }
    }

    @Subscribe
    public void addCommentModel(CommentEvent event) {//评论事件发生时
        // Ignores comments for other replies, which share the same event type.
        if (event.comment.type == replyId) {
            if (SORT_ASC.equals(order)) {
                // Only ascending appends are recorded, since only they can reappear in a later
                // page at the end of the list.
                comments.add(event.comment);
                adapter.appendItem(event.comment);
                refreshLayout.scrollToPosition(adapter.getItemCount() - 1);
            } else {
                adapter.prependItem(event.comment);
                refreshLayout.scrollToPosition(0);
            }
            if (adapter.getHasMore()) {
                if (title.equals(TYPE_COMMENT)) {
                    IntPairEvent changeCheckbox = new IntPairEvent(adapter.getItemCount(), replyId);
                    EventBus.getDefault().post(changeCheckbox);
                }
            }
        }
    }

    @Subscribe
    public void onChangeUpdate(CountHolder holder) {
        // A positive count is read as an existing disapproval, which hides the submit bar in
        // disapproval mode.
        this.isDisapprovalMode = holder.likeCount > 0;
        updateSubmitView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregistering in onDestroy, so the subscribers receive
        // events only while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void removeSnippetModel(CommentListEvent event) {//删除评论事件
        // Removes the item that matches the deleted comment from the adapter; the comments list is
        // not changed.
        adapter.removeItem(event.comment);
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Only the submit bar acts here, even though the empty view also uses this listener.
        if (submitView == view) {
            // Users without a shop are sent to login instead of the submit screen.
            if (!UserManager.getInstance().hasShop()) {
                UserManager.getInstance().startLoginDefault();
            } else {
                // Outside comment mode, replyers cannot disapprove of their own answer.
                if (!title.equals(TYPE_COMMENT) && UserManager.getInstance().isShopMatch(replyerId)) {
                    ToastHelper.getInstance().setText("不能评价自己的回答").setShortDuration().show();
                } else {
                    // Passes the current ids, name and mode so the submit screen posts against the
                    // same reply.
                    Intent submitIntent = new Intent(this, SubmitCommentActivity.class);
                    submitIntent.putExtra("BUNDLE_RID", replyId);
                    submitIntent.putExtra("BUNDLE_QID", questionId);
                    submitIntent.putExtra("BUNDLE_REPLYER_NAME", replyerName);
                    submitIntent.putExtra("BUNDLE_ASKER_ID", askerId);
                    submitIntent.putExtra("BUNDLE_TITLE", title);
                    startActivity(submitIntent);
                }
            }
        }
    }
}
