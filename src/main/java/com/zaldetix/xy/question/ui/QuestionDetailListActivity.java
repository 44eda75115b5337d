/*
 * Shows one question with its replies in a pull-to-refresh list and turns the user's actions on
 * them into other screens or server requests. loadQuestionDetail fetches the question with the
 * first page of replies, and a refresh repeats it. Load-more calls loadReplies, which pages with
 * the preReplyTime cursor and the adapter's item count. The question field is the shared state: it
 * is set while a detail response is parsed, replaced by EventBus events, and read by most
 * handlers, many of which do nothing until it is loaded. EventBus registration starts in onCreate
 * and ends in onDestroy.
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
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.dialog.ConfirmPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.guide.GuideStep;
import com.zaldetix.xy.base.widget.guide.GuideTarget;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter.ItemMatcher;
import com.zaldetix.xy.feedback.ui.FeedBackQuestionDoneActivity;
import com.zaldetix.xy.feedback.ui.FeedBackQuestionUnDoneActivity;
import com.zaldetix.xy.question.callback.ReplyDetailCallback;
import com.zaldetix.xy.question.callback.ValueCallback;
import com.zaldetix.xy.question.event.CountHolder;
import com.zaldetix.xy.question.event.IntPairEvent;
import com.zaldetix.xy.question.event.QuestionTagsEvent;
import com.zaldetix.xy.question.event.QuestionUpdateEvent;
import com.zaldetix.xy.question.event.ReplyEvent;
import com.zaldetix.xy.question.event.ReplyUpdateEvent;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.model.ReplyModel;
import com.zaldetix.xy.question.request.AddFavoriteRequest;
import com.zaldetix.xy.question.request.DeleteFavoriteRequest;
import com.zaldetix.xy.question.request.QuestionDetailRequest;
import com.zaldetix.xy.question.request.ReplyListRequest;
import com.zaldetix.xy.question.request.SubmitAdoptRequest;
import com.zaldetix.xy.question.request.SubmitDeleteQuestionRequest;
import com.zaldetix.xy.question.widget.AskExpertPopupWindow;
import com.zaldetix.xy.question.widget.LovePopupWindow;
import com.zaldetix.xy.question.widget.QuestionDetailPopupWindow;
import com.zaldetix.xy.question.widget.ReplyActionCallback;
import com.zaldetix.xy.question.widget.ReplyDetailExtraCardView;
import com.zaldetix.xy.share.ShareContent;
import com.zaldetix.xy.share.SharePopupWindow;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.ui.EditUserInfoActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is built with this activity passed for all four of its callback arguments, so the
 * value, reply-detail and reply-action callbacks below are driven by the list cards rather than
 * called from inside this class.
 */
public class QuestionDetailListActivity extends BaseSlideActivity implements View.OnClickListener, ValueCallback, ReplyDetailCallback, ReplyActionCallback {
    /**
     * Set from the launch extras and applied to the feedback bar on every onResume.
     */
    private boolean showFeedback = false;
    private View feedBackRoot;

    private ReplyDetailExtraAdapter adapter;

    PullRefreshLayout recyclerLayout;
    private View shareRoot;
    private TextView favButton;
    private View favRoot;
    private TextView feedbackDoneBtn;
    private TextView feedbackUndoneBtn;
    /**
     * Question id from the launch extras, 0 when no extras are given; the detail request, the
     * reply paging, the feedback screens and the share-row link all use it.
     */
    private int questionId;
    private QuestionModel question;

    private BaseTitleBar titleBar;
    private LovePopupWindow moreDialog;
    private boolean showInformation;
    private ConfirmPopupWindow dialog;
    public boolean enabled = false;

    /**
     * Copied from showInformation when the view is built; when true, shareData is filled as soon
     * as the first detail response succeeds.
     */
    private boolean prepareShareData = false;
    /**
     * Paging cursor sent with each reply-page request; it is replaced by every detail response and
     * by each reply page that holds at least one reply.
     */
    private long preReplyTime = System.currentTimeMillis();
    /**
     * Becomes true only once a detail load succeeds with a live question, and tells onDestroy
     * there is a per-question preference to reset.
     */
    private boolean inviteChecked = false;

    @Override
    protected void initData() {
        super.initData();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing id stays 0, and both boolean flags default to false, so a launch without
            // extras requests question 0 and shows no feedback bar.
            questionId = extras.getInt("BUNDLE_QID", 0);
            showFeedback = extras.getBoolean("BUNDLE_FEEDBACK", false);
            showInformation = extras.getBoolean("BUNDLE_SHOW_INFORMATION", false);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ask_detail);
        shareData = new ShareContent();
        titleBar = findViewById(R.id.title_bar);
        titleBar.showBackButton();
        titleBar.bindActivity(this);
        titleBar.setTitle("提问");
        titleBar.showTitleMenuBtn();
        titleBar.setMenuIcon(R.drawable.icon_more);
        moreDialog = new LovePopupWindow(this);
        titleBar.setTitleMenuBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });

        feedBackRoot = findViewById(R.id.ask_detail_feedback_root);
        shareRoot = findViewById(R.id.ask_detail_ask_share_root);
        favButton = findViewById(R.id.ask_detail_ask_fav);
        favRoot = findViewById(R.id.ask_detail_ask_fav_root);
        recyclerLayout = findViewById(R.id.shop_cmt_listview);
        titleBar.setGotoTop(recyclerLayout);
        // Asks the list to start loading more when 10 items remain.
        recyclerLayout.setPreLoad(10);
        // Registers canScrollListener, which reports drags on the tag list inside the top card to
        // the layout.
        recyclerLayout.addCanScrollListener(canScrollListener);
        adapter = new ReplyDetailExtraAdapter(this, this, this, this);
        recyclerLayout.setAdapter(adapter);
        recyclerLayout.setOnVerticalRefreshListener(refreshListener);
        feedbackDoneBtn = findViewById(R.id.ask_detail_feedback_done_btn);
        feedbackDoneBtn.setOnClickListener(this);
        feedbackUndoneBtn = findViewById(R.id.ask_detail_feedback_undone_btn);
        feedbackUndoneBtn.setOnClickListener(this);

        // The loading view stays up until the detail request succeeds or fails, and both paths
        // hide it.
        showLoading();
        loadQuestionDetail(questionId, 15);
        // Copied after the request is sent, so a later reset of showInformation in
        // showInvitationGuide does not change this value.
        prepareShareData = showInformation;
    }

    /**
     * Built in initView; it is filled in place before each share popup and, when prepareShareData
     * is set, after the first detail load.
     */
    ShareContent shareData;

    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh reloads the question and the first page of replies, replacing the list.
            loadQuestionDetail(questionId, 15);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onLoadMore() {
            // The offset is the adapter's item count, which includes the question item at position
            // 0, and the cursor is the latest preReplyTime.
            loadReplies(questionId, 15, adapter.getItemCount(), preReplyTime);
        }

        @Override
        public void onLoadComplete(boolean noMore) {

        }
    };

    private PullRefreshLayout.IJustifyCanScrollListener canScrollListener = new PullRefreshLayout.IJustifyCanScrollListener() {
        @Override
        public boolean canScroll() {
            // Returns true only when the top item is visible, its card has a tag list, and that
            // list is being dragged; every other case returns false.
            if (recyclerLayout.getLayoutManager().findFirstVisibleItemPosition() == 0) {
                ReplyDetailExtraCardView card = (ReplyDetailExtraCardView) recyclerLayout.findCardViewAt(0);
                if (card != null && card.answerTagList != null) {
                    if (card.answerTagList.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                        return true;
                    }
                }
            }
            return false;
        }
    };

    @Override
    public void onReplyLoaded(ReplyModel reply) {
        if (reply != null) {
            StatisticsUtils.onEvent("ques_detail_click_comment");
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_RID", reply.id);
            intent.putExtra("BUNDLE_QID", reply.qid);
            intent.putExtra("BUNDLE_RUID", reply.replier.userId);
            intent.putExtra("BUNDLE_FROM_QUESTION_DETAIL", true);
            intent.putExtra("BUNDLE_REPLYER_NAME", reply.replier.userName);
            // The asker id falls back to 0 when the question has not loaded yet.
            intent.putExtra("BUNDLE_ASKER_ID", question != null ? question.asker.userId : 0);
            intent.putExtra("BUNDLE_TITLE", CommentListActivity.TYPE_COMMENT);
            intent.setClass(QuestionDetailListActivity.this, CommentListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onReplyLike(ReplyModel bean) {
        // Does nothing until the question has loaded, because the asker id is read without a
        // fallback.
        if (bean != null && question != null) {
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_RID", bean.id);
            intent.putExtra("BUNDLE_QID", bean.qid);
            intent.putExtra("BUNDLE_RUID", bean.replier.userId);
            intent.putExtra("BUNDLE_REPLYER_NAME", bean.replier.userName);
            intent.putExtra("BUNDLE_ASKER_ID", question.asker.userId);
            intent.putExtra("BUNDLE_TITLE", CommentListActivity.TYPE_DISAPPROVAL);
            intent.setClass(QuestionDetailListActivity.this, CommentListActivity.class);
            // Passes the reply's hasDisapproval flag under the generic boolean key.
            intent.putExtra("BUNDLE_BOOLEAN", bean.hasDisapproval);
            startActivity(intent);
        }
    }

    @Override
    public void onReplyDelete(ReplyModel bean) {
        // Despite its name, this handler confirms and sends an adopt request for the reply, not a
        // delete.
        final int replyId = bean.id;
        dialog = new ConfirmPopupWindow(QuestionDetailListActivity.this);
        // The popup is shown first and its texts and listener are set afterwards.
        dialog.show();
        dialog.setTitle("是否采纳为最佳答案？")
                .setMessage("你只能采纳一个哦！采纳后不能撤销。").setConfirmText("确认").setCancelText("取消").setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SubmitAdoptRequest request = new SubmitAdoptRequest();
                request.addParam("rid", replyId + "");
                apiClient.send(request, new ApiCallback(){
                    @Override
                    public void onSuccess(String result, boolean fromCache) {
                        super.onSuccess(result, fromCache);
                        // On success, with a loaded question, it shows a toast and closes the
                        // screen, so a fresh load is needed to see the adopted state.
                        if (question != null && errNo == 0) {
                            ToastHelper.getInstance().setText("采纳成功").show();
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onExtraCardShown(ReplyDetailExtraCardView cardView) {
        // Takes the card's reply out of the list and lowers replyCount to match, never below zero;
        // a question with replyCount 0 keeps 0.
        QuestionDetailListActivity.this.adapter.removeItem(cardView.reply);
        if (question != null && question.replyCount > 0) {
            question.replyCount--;
        }
    }

    @Override
    public void onExtraCardHidden(ReplyDetailExtraCardView cardView) {
        finish();
    }

    @Override
    public boolean isExtraCardEnabled() {
        // False until the question loads; after that, the answer comes from the user manager's
        // match against the asker's id.
        return question != null && UserManager.getInstance().isShopMatch(question.asker.userId);
    }

    @Override
    public void onDetailBound(ReplyDetailExtraCardView cardView, QuestionModel model) {
        // Binding the detail card starts the same answer-or-edit flow as tapping answer.
        answerQuestion();
    }

    @Override
    public void onValueChanged(int position) {
        // The guide runs only while this preference is unset, and complete sets it.
        if (!SharedPrefs.getInstance().getBoolean("KEY_GUIDE_MAIN_QUESTION_GUANZHU_CONFIG", false)) {
            // A null item at position sends the guide to position 0 instead.
            final int guidePosition = (ReplyModel) adapter.getItem(position) == null ? 0 : position;
            new GuideStep() {
                View targetView;

                @Override
                protected void startStep() {
                    // targetView is assigned inside getItemView during startStep, and createTarget
                    // reads it later. This order has to be kept.
                    recyclerLayout.scrollToPositionWithTask(guidePosition, 5.0F, new PullRefreshLayout.ScrollTask<ReplyDetailExtraCardView>(this) {
                        @Override
                        protected View getItemView(ReplyDetailExtraCardView cardView) {
                            targetView = cardView.userNameRoot;
                            return targetView;
                        }
                    });
                }

                @Override
                public void complete(boolean finished) {
                    // The flag is written whether or not finished is true, so skipping the guide
                    // also hides it for good.
                    super.complete(finished);
                    // the guide is shown only once
                    SharedPrefs.getInstance().putBoolean("KEY_GUIDE_MAIN_QUESTION_GUANZHU_CONFIG", true);
                }

                @Override
                protected GuideTarget createTarget() {
                    return new GuideTarget(targetView, "您可以点击进入这名网友的个人页面,并关注他.");
                }
            }.attach(this);
        }
    }

    /**
     * Runs after each successful detail load, but acts only for users with a shop and only while
     * showInformation is still set.
     */
    private void showInvitationGuide() {
        if (!UserManager.getInstance().hasShop())
            return;

        if (showInformation) {
            adapter.updateMatching(new ItemMatcher<Object>() {
                @Override
                public boolean matches(int position, Object item) {
                    // Matches the reply posted by the current user, by replier id.
                    return item instanceof ReplyModel && ((ReplyModel) item).replier.userId == UserManager.getInstance().getUserModel().userId;
                }

                @Override
                public void onMatched(int position, Object item) {
                    // Cleared on the first match, so the prompt is considered at most once per
                    // screen.
                    showInformation = false;
                    // Prompts only when the user's name starts with the given prefix or has no
                    // portrait.
                    if (((ReplyModel) item).replier.userName.startsWith("编号") || TextUtils.isEmpty(((ReplyModel) item).replier.portrait)) {
                        long last = SharedPrefs.getInstance().getLong("KEY_ASK_QUESTION", 0);
                        long current = System.currentTimeMillis();
                        // 14 * 24 * 3600 * 1000L is 1,209,600,000 ms, 14 days; with no saved time,
                        // last is 0 and the prompt shows at once.
                        if (current - last >= 14 * 24 * 3600 * 1000l) {
                            // The time is saved before the popup opens, so even a cancelled prompt
                            // waits another 14 days.
                            SharedPrefs.getInstance().putLong("KEY_ASK_QUESTION", current);
                            final QuestionDetailPopupWindow dialog = new QuestionDetailPopupWindow(QuestionDetailListActivity.this);
                            dialog.show();
                            dialog.setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setClass(QuestionDetailListActivity.this, EditUserInfoActivity.class);
                                    startActivity(intent);

                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Chooses one of four paths: the asker edits, a shop user answers or edits their reply, anyone
     * else goes to login; nothing happens before the question loads.
     */
    private void answerQuestion() {
        if (question != null) {
            StatisticsUtils.onEvent("ques_detail_click_answer");
            int currentUserId = UserManager.getInstance().getUserModel().userId;
            if (question.asker.userId == currentUserId) {
                // When editable is false the asker only sees a toast.
                if (question.editable) {
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_QUESTION_EDIT_MODEL", question);
                    intent.setClass(QuestionDetailListActivity.this, SubmitQuestionEditActivity.class);
                    startActivity(intent);
                } else {
                    ToastHelper.getInstance().setText("此问题创建较久或回答者较多，无法再次编辑").show();
                }
            } else if (UserManager.getInstance().hasShop()) { //回复问题
                // Once canReply is false, as onSubmitReply sets after a post, the same screen
                // opens with the user's existing reply to edit.
                if (question.canReply) {
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_QID", questionId);
                    intent.putExtra("BUNDLE_RUID", UserManager.getInstance().getUserModel().userId);
                    intent.putExtra("BUNDLE_TITLE", question.title);
                    intent.setClass(QuestionDetailListActivity.this, SubmitAnswerActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_QID", questionId);
                    intent.putExtra("BUNDLE_RUID", UserManager.getInstance().getUserModel().userId);
                    intent.putExtra("BUNDLE_TITLE", question.title);
                    intent.putExtra("BUNDLE_ASK_EDIT_MODEL", question.myReply);//操作回复过的问题
                    intent.setClass(QuestionDetailListActivity.this, SubmitAnswerActivity.class);
                    startActivity(intent);
                }

            } else {
                UserManager.getInstance().startLoginDefault();
            }
        }
    }

    private void deleteQuestion() {
        // The list holds the question item plus replies, so a count of 1 means the question alone.
        if (adapter.getItemCount() > 1) {//大于一个说明有人回复，不能删除
            AskExpertPopupWindow askExpertDialog = new AskExpertPopupWindow(QuestionDetailListActivity.this, "专家已回答，无法删除");
            askExpertDialog.show();
            askExpertDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askExpertDialog.dismiss();
                }
            });
        } else {
            dialog = new ConfirmPopupWindow(QuestionDetailListActivity.this);
            dialog.show();
            dialog.setTitle("您确认要删除吗？").setConfirmText("确认").setCancelText("取消").setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SubmitDeleteQuestionRequest request = new SubmitDeleteQuestionRequest();
                    // question.qid is read when confirm is tapped; the menu that leads here opens
                    // only after the question has loaded.
                    request.addParam("id", question.qid + "");
                    apiClient.send(request, new ApiCallback() {
                        @Override
                        public void onSuccess(String result, boolean fromCache) {
                            super.onSuccess(result, fromCache);
                            // On success it shows a toast and closes the screen.
                            if (question != null && errNo == 0) {
                                ToastHelper.getInstance().setText("删除成功").show();
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }

    private void loadReplies(int id, final int pageSize, int offset, long prereplytime) {
        ReplyListRequest request = new ReplyListRequest(id, pageSize, prereplytime, offset);
        apiClient.send(request, new ApiCallback() {
            // Filled while the response is parsed and handed to the adapter in onSuccess.
            final ArrayList<Object> items = new ArrayList<>();

            @Override
            public void parseData(JSONObject json, boolean fromCache) throws JSONException {
                super.parseData(json, fromCache);
                JSONArray replies = json.optJSONArray("replies");
                // An empty page keeps the old cursor, so the next load-more repeats it.
                if (replies.length() > 0) {
                    preReplyTime = json.optLong("prereplytime");
                }
                for (int i = 0; i < replies.length(); ++i) {
                    ReplyModel bean = new ReplyModel(replies.optJSONObject(i));
                    // Replies inherit the question's anonymous flag and asker as poster when the
                    // question is loaded.
                    if (question != null) {
                        bean.isAnonymous = question.anonymous;
                        bean.poster = question.asker;
                    }
                    items.add(bean);
                }
            }

            @Override
            public void onSuccess(String body, boolean cached) {
                super.onSuccess(body, cached);
                if (errNo == 0) {
                    // A short page ends paging: with pageSize 15 and 9 replies returned,
                    // noMoreData is true.
                    boolean noMoreData = items.size() < pageSize;
                    // The first argument false makes this an append rather than a replace.
                    adapter.loadData(false, noMoreData, recyclerLayout, items, cached);
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }
        });
    }

    /**
     * pageSize goes into the request only; the end-of-list test in onSuccess uses a fixed 16.
     */
    private void loadQuestionDetail(int id, final int pageSize) {
        QuestionDetailRequest request = new QuestionDetailRequest(id, pageSize);
        apiClient.send(request, new ApiCallback() {
            ArrayList<Object> items = new ArrayList<>();

            @Override
            public void onSuccess(String body, boolean cached) {
                super.onSuccess(body, cached);
                // A non-zero errNo closes the screen, and so does a question parsed with qid 0,
                // after a deleted-question toast.
                if (errNo != 0) {
                    finish();
                } else if (question == null || question.qid == 0) {
                    ToastHelper.getInstance().setText("问题已删除！").show();
                    finish();
                } else {
                    inviteChecked = true;
                    // With EventBus's default posting mode this also reaches updateQuestionModel
                    // here, which swaps the question into the adapter before the list loads.
                    EventBus.getDefault().post(new QuestionUpdateEvent(question));
                    // Shows or hides the feedback bar from the question; a later onResume sets it
                    // again from the launch extra.
                    feedBackRoot.setVisibility(question.feedbackEnabled ? View.VISIBLE : View.GONE);
                    // Items hold the question plus replies; both callers pass 15, so a full page
                    // is 16 items and fewer means the last page.
                    boolean noMoreData = items.size() < 16;
                    // The first argument true makes the adapter replace the whole list.
                    adapter.loadData(true, noMoreData, recyclerLayout, items, cached);
                    showInvitationGuide();
                    // The share row reacts only after a successful load, so its handler always
                    // sees a question.
                    shareRoot.setOnClickListener(QuestionDetailListActivity.this);
                    hideLoading();

                    if (prepareShareData) {
                        shareData.title = question.title;
                        shareData.summary = question.content;
                        shareData.timelineTitle = question.title;
                        if (!TextUtils.isEmpty(question.content)) {
                            // Appends the content after a comma: title A and content B give the
                            // timeline title "A,B".
                            shareData.timelineTitle += String.format(",%s", question.content);
                        }
                        shareData.setTargetUrl("http://share.example/question/page/detail?qid=" + questionId);
                        if (question != null && question.picUrls.size() > 0) {
                            shareData.imageUrl = question.picUrls.get(0);
                        }
                    }
                }
            }

            @Override
            public void parseData(JSONObject json, boolean cached) throws JSONException {
                super.parseData(json, cached);
                // The cursor is reset on every detail response, including a pull-to-refresh.
                preReplyTime = json.optLong("prereplytime");
                // The question field is replaced here, before onSuccess runs its checks.
                question = new QuestionModel(json.optJSONObject("question"));
                // Reads the per-question flag that onDestroy resets to false when the screen
                // closes.
                question.invitationChecked = (SharedPrefs.getInstance().getBoolean(("invitationChecked" + question.qid), false));
                items.add(question);
                JSONArray replies = json.optJSONArray("replies");
                bestReply = new ReplyModel(json.optJSONObject("bestReply"));

                // With no replies array the list holds only the question.
                if (replies == null) return;

                for (int i = 0; i < replies.length(); ++i) {
                    ReplyModel bean = new ReplyModel(replies.optJSONObject(i));
                    bean.isAnonymous = question.anonymous;
                    bean.poster = question.asker;
                    items.add(bean);
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                hideLoading();
                // Stops the pull-to-refresh indicator so a failed refresh does not hang.
                recyclerLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view == feedbackDoneBtn) {
            // The screen is finished before the feedback screen is started, so back does not
            // return here.
            finish();
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_QID", questionId);
            intent.setClass(this, FeedBackQuestionDoneActivity.class);
            startActivity(intent);
        } else if (view == feedbackUndoneBtn) {
            finish();
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_QID", questionId);
            intent.setClass(this, FeedBackQuestionUnDoneActivity.class);
            startActivity(intent);
        } else if (shareRoot == view) {
            // shareData is rebuilt on every tap, so it always reflects the current question.
            if (question != null) {
                shareData.title = question.title;
                shareData.summary = question.content;
                shareData.timelineTitle = question.title;
                if (!TextUtils.isEmpty(question.content)) {
                    shareData.timelineTitle += String.format(",%s", question.content);
                }
                shareData.setTargetUrl("http://share.example/question/page/detail?qid=" + questionId);
                if (question != null && question.picUrls.size() > 0) {
                    shareData.imageUrl = question.picUrls.get(0);
                }

                SharePopupWindow sharePopupWindow = new SharePopupWindow(this, shareData);
                sharePopupWindow.setType(SharePopupWindow.SharePopupWindowType.question);
                sharePopupWindow.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribers below receive events from here until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        if (inviteChecked) {
            // Resets the flag that parseData read for this question; inviteChecked is set only
            // after a question with a non-zero qid loaded.
            SharedPrefs.getInstance().putBoolean("invitationChecked" + question.qid, false);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        feedBackRoot.setVisibility(showFeedback ? View.VISIBLE : View.GONE);
    }

    private ReplyModel bestReply;

    public void showMoreMenu() {
        if (question != null) {
            // Users without a shop go to login instead of seeing the menu.
            if (!UserManager.getInstance().hasShop()) {
                UserManager.getInstance().startLoginDefault();
            } else {
                StatisticsUtils.onEvent("ques_detail_more");
                moreDialog.show();
                // Passes the current favourite state and whether the viewer asked the question.
                moreDialog.updateFavState(question.favorited, question.asker.userId == UserManager.getInstance().getUserModel().userId);
                moreDialog.setFavClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.onEvent("ques_detail_more_fav");
                        moreDialog.dismiss();
                        // Chooses by the state at tap time; the flag flips only when the server
                        // call succeeds.
                        if (question.favorited) {
                            unfavoriteQuestion();
                        } else {
                            favoriteQuestion();
                        }
                    }
                });
                moreDialog.setShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.onEvent("ques_detail_more_share");
                        moreDialog.dismiss();
                        if (question != null) {
                            shareData.title = question.title;
                            shareData.summary = question.content;
                            // Unlike the share row, the menu share uses the title alone for the
                            // timeline title and builds the URL from question.qid rather than the
                            // questionId extra.
                            shareData.timelineTitle = shareData.title;
                            shareData.setTargetUrl("http://share.example/question/page/detail?qid=" + question.qid);
                            if (question != null && question.picUrls.size() > 0) {
                                shareData.imageUrl = question.picUrls.get(0);
                            }

                            SharePopupWindow sharePopupWindow = new SharePopupWindow(QuestionDetailListActivity.this, shareData);
                            sharePopupWindow.setType(SharePopupWindow.SharePopupWindowType.question);
                            sharePopupWindow.show();
                        }
                    }
                });
                moreDialog.setDeleteClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreDialog.dismiss();
                        deleteQuestion();
                    }
                });
                // Keeps the title bar drawn above the popup.
                titleBar.bringToFront();
            }
        }
    }

    /**
     * 收藏问题
     */
    public void favoriteQuestion() {
        AddFavoriteRequest request = new AddFavoriteRequest();
        // The question id is sent as articleid; callers reach this only from the menu, after the
        // question has loaded.
        request.addParam("articleid", "" + question.qid);
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);
                if (question != null && errNo == 0) {
                    // Updates the local flag only after success, so a failed call leaves the menu
                    // state unchanged.
                    question.favorited = true;
                    ToastHelper.getInstance().setText("收藏成功").show();
                }
            }
        });
    }

    /**
     * 取消收藏
     */
    public void unfavoriteQuestion() {
        DeleteFavoriteRequest request = new DeleteFavoriteRequest();
        request.addParam("articleid", "" + question.qid);
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onSuccess(String result, boolean fromCache) {
                super.onSuccess(result, fromCache);
                if (errNo == 0 && question != null) {
                    question.favorited = false;
                    ToastHelper.getInstance().setText("取消成功").show();
                }
            }
        });
    }

    @Subscribe
    public void updateQuestionModel(QuestionUpdateEvent event) {
        // Replaces the shared question and its list item; loadQuestionDetail and onSubmitReply
        // post this event too, so this runs after their posts.
        question = event.question;
        adapter.replaceItem(event.question);
    }

    @Subscribe
    public void onSubmitReply(ReplyEvent event) {
        // Assumes the question has loaded when a reply event arrives.
        QuestionDetailListActivity.this.question.replyCount += 1;
        // Marks the question replied, so answerQuestion then opens the edit path with myReply.
        QuestionDetailListActivity.this.question.canReply = false;
        question.myReply = event.reply;
        EventBus.getDefault().post(new QuestionUpdateEvent(question));
        // Inserts the new reply at position 1, just below the question item.
        adapter.insertItem(1, event.reply);
        // DensityUtils.dpToPx(100) turns 100 dp into pixels for the header listeners at position
        // 1.
        recyclerLayout.notifyHeaderListeners(1, DensityUtils.dpToPx(100.0F));
    }

    @Subscribe
    public void onSubmitUpdateReply(ReplyUpdateEvent event) {
        // The adapter swaps in the updated reply.
        adapter.replaceItem(event.reply);
    }

    @Subscribe
    public void onChangeUpdateZan(final CountHolder event) {
        adapter.updateMatching(new ItemMatcher<Object>() {
            @Override
            public boolean matches(int position, Object item) {
                // Finds the reply whose id equals the event's replyCount field.
                return item instanceof ReplyModel && ((ReplyModel) item).id == event.replyCount;
            }

            @Override
            public void onMatched(int position, Object item) {
                ((ReplyModel) item).zanCount = event.followCount;
                ((ReplyModel) item).hasDisapproval = event.likeCount > 0;
                ((ReplyModel) item).hasZan = event.viewCount > 0;
            }
        });
    }

    @Subscribe
    public void cropUpdate(QuestionTagsEvent event) {
        // A null crop list keeps the current one, while tags are replaced even when null.
        if (event.cropItems != null) {
            question.cropItems = event.cropItems;
        }
        question.tags = event.tags;
        // Position 0 is the question item.
        adapter.notifyItemChanged(0);
    }

    @Subscribe
    public void pinglunCountUpdateEvent(final IntPairEvent event) {
        adapter.updateMatching(new ItemMatcher<Object>() {
            @Override
            public boolean matches(int position, Object item) {
                // Finds the reply whose id equals the event's pageSize field; onMatched then
                // stores pageIndex as its comment count.
                return item instanceof ReplyModel && ((ReplyModel) item).id == event.pageSize;
            }

            @Override
            public void onMatched(int position, Object item) {
                ((ReplyModel) item).cmtCount = event.pageIndex;
            }
        });
    }
}
