/*
 * Renders one card in a list as either a reply or a question, depending on the model type that
 * setInfo receives. In reply mode it fills the always-present reply card and hides the two
 * ViewStubs. In question mode it inflates those stubs the first time, then fills them. A single
 * onClick, behind a fast-click guard, routes each tap by comparing the clicked view with stored
 * references. Taps lead to network requests through the hosting BaseActivity's apiClient, calls to
 * the three host callbacks, or new activities. Request success handlers change the shared reply or
 * question model in place and then refresh the affected text.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.dialog.ConfirmPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.PicModelGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.callback.ReplyDetailCallback;
import com.zaldetix.xy.question.callback.ValueCallback;
import com.zaldetix.xy.question.event.QuestionEvent;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.model.ReplyModel;
import com.zaldetix.xy.question.model.RewardModel;
import com.zaldetix.xy.question.request.ReplyDislikeRequest;
import com.zaldetix.xy.question.request.ReplyLikeRequest;
import com.zaldetix.xy.question.request.RewardReplyRequest;
import com.zaldetix.xy.question.ui.QuestionBiaoAdapter;
import com.zaldetix.xy.question.ui.QuestionDetailListActivity;
import com.zaldetix.xy.question.ui.RewardListActivity;
import com.zaldetix.xy.share.ShareContent;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.DelQRequest;
import com.zaldetix.xy.user.request.DelRRequest;
import com.zaldetix.xy.user.ui.NewUserInfoActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyDetailExtraCardView extends BaseCardView implements View.OnClickListener, RewardPopWindow.IChangeRewardSumListener, SelectNumOfRewardPopWindow.SelectNumOfRewardListener {

    /**
     * Container for the reply layout; it is VISIBLE in reply mode and GONE in question mode.
     */
    private View replyCard;
    private TextView replyContent;
    private TextView disagreeText;
    private TextView replyTime;
    private TextView replyAddress;
    private View replyPicRoot;
    private ImageView replyPic;
    private View replyPicMore;

    private View replyDeleteButton;

    public View userNameRoot;
    private TextView userName;
    private TextView userSign;

    /**
     * Inflated only on the first question bind; askDeleteButton being null means this stub has not
     * been inflated yet.
     */
    private ViewStub questionCardStub;
    private TextView askContent;
    private View askDeleteButton;
    private PicModelGridView askPicGrid;
    public CircleImageView questionAvatar;
    private TextView askUsername;
    private TextView askAddress;
    private TextView askTime;
    private RelativeLayout ansBtnLayout;
    private TextView ansMyAns;
    private View ansLayout;

    /**
     * Also inflated lazily; replyCountText being null means this stub has not been inflated yet.
     */
    private ViewStub replyCountStub;
    private View requestOut;
    private TextView replyCountText;
    private TextView ansTitle;
    private TextView ansExpre;
    private RelativeLayout ansEmpty;

    private TextView zanText;
    public TextView replySpText;
    public TextView replyCountLabel;

    private View officialView;
    public RecyclerView answerTagList;

    private QuestionBiaoAdapter tagAdapter;

    private ConfirmPopupWindow confirmDialog;
    private ShareContent shareHelper;

    /**
     * setInfo assigns either reply or question and leaves the other field unchanged, so onClick
     * guards some branches with null checks.
     */
    public ReplyModel reply;
    private QuestionModel question;
    public CircleImageView replyAvatar;
    public TextView questionTitle;
    private TextView acceptText;
    private TextView payText;
    /**
     * Captured once in initViews so setInfo can restore the normal pay background after a gray one
     * was applied on an earlier bind of this reused view.
     */
    private Drawable payDefaultBackground;
    private RelativeLayout applyUsers;
    private LinearLayout applyUserList;
    private TextView applyUserTip;
    private TextView replyApplyText;

    /**
     * Created anew on each pay click that opens the reward window; onRewardSumChanged writes into
     * it, so it requires a pay click to have happened first.
     */
    private RewardPopWindow rewardPopWindow;

    /**
     * May be null: every use checks it, and when it is absent the comment-count tap falls back to
     * opening the question list activity.
     */
    private ReplyDetailCallback replyListener;

    private ReplyActionCallback cardActionListener;

    /**
     * Called without a null check after a successful like, so the constructor must receive a
     * non-null value whenever likes can happen.
     */
    private ValueCallback replyStateListener;

    /**
     * Only stores the three callbacks; the view references are bound later by the initViews
     * override.
     */
    public ReplyDetailExtraCardView(Context context,
                                    ReplyDetailCallback callback,
                                    ReplyActionCallback actionCallback,
                                    ValueCallback stateCallback) {
        super(context);
        this.replyListener = callback;
        this.cardActionListener = actionCallback;
        this.replyStateListener = stateCallback;
    }

    /**
     * Chooses the prompt and button text for the answer area by comparing the asker's id with the
     * logged-in user's id. It touches ans* views that exist only after the question stub is
     * inflated, which setInfo does before calling this. Example: the viewer is not the asker,
     * canReply is true and inviteCount is 3, so ansExpre reads "3人也想知道答案".
     */
    private void refreshQuestionState() {
        if (question != null) {
            int myId = UserManager.getInstance().getUserModel().userId;
            if (question.asker.userId == myId) {
                ansLayout.setVisibility(GONE);
                ansMyAns.setText("再次编辑");
                // The "too simple" prompt shows when the description or the tags are missing, and
                // the plain "your question" text shows otherwise.
                if (!question.hasDescription || !question.hasTags) {
                    ansTitle.setText("您的提问可能过于简单");
                    ansExpre.setText("为了方便其他用户回答您的问题\n请尽量详细的描述您的问题情况,并完善问题标签");
                } else {
                    ansTitle.setText("这是您的问题");
                    ansExpre.setText("您可以随时编辑以完善提问");
                }
            } else {
                ansLayout.setVisibility(VISIBLE);
                if (question.canReply) {
                    ansMyAns.setText("我来回答");
                    ansTitle.setText("您能回答这个问题么？");
                    ansExpre.setText(question.inviteCount + "人也想知道答案");
                } else {
                    ansMyAns.setText("编辑回答");
                    ansTitle.setText("您已经回答了该问题 ");
                    ansExpre.setText("您可以随时编辑以完善回答");
                }
            }
        }
    }

    /**
     * Rewrites the like counter and the disagree label from the current reply; it runs at bind
     * time and after every like or unlike response. Example: zanCount 5 gives "赞 | 5".
     */
    private void refreshReplyStats() {
        if (reply != null) {
            zanText.setText(String.format("赞 | %s", reply.zanCount));
            disagreeText.setText(reply.hasDisapproval ? "已反对" : "反对");
        }
    }

    /**
     * Shows the shared confirm window first, then sets its message and confirm action; the request
     * goes out only after the user confirms.
     */
    private void confirmDeleteReply() {
        if (reply != null) {
            confirmDialog.show();
            confirmDialog.setMessage("确认删除回答吗？")
                    .setCancelText("取消")
                    .setConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            // Without a BaseActivity context there is no apiClient, so the confirm
                            // tap only closes the window.
                            if (getContext() instanceof  BaseActivity) {
                                BaseActivity activity = (BaseActivity) getContext();
                                DelRRequest request = new DelRRequest();
                                request.addParam("id", "" + reply.id);
                                activity.apiClient.send(request, new ApiCallback() {
                                    @Override
                                    public void onSuccess(String s, boolean recycle) {
                                        super.onSuccess(s, recycle);

                                        // errNo is inherited from ApiCallback and read after
                                        // super.onSuccess has run; 0 counts as success, and on
                                        // success the host is told through onExtraCardShown with
                                        // this card.
                                        if (errNo == 0) {
                                            if (replyListener != null) {
                                                replyListener.onExtraCardShown(ReplyDetailExtraCardView.this);
                                            }
                                            ToastHelper.getInstance().setText("删除成功！").show();
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Same confirm-then-request flow as for a reply, but it sends the question's qid with
     * DelQRequest.
     */
    private void confirmDeleteQuestion() {
        if (question != null) {
            confirmDialog.show();
            confirmDialog.setMessage("确认删除问题吗？")
                    .setCancelText("取消")
                    .setConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            if (getContext() instanceof  BaseActivity) {
                                BaseActivity activity = (BaseActivity) getContext();
                                DelQRequest request = new DelQRequest();
                                request.addParam("id", "" + question.qid);
                                activity.apiClient.send(request, new ApiCallback() {
                                    @Override
                                    public void onSuccess(String s, boolean recycle) {
                                        super.onSuccess(s, recycle);
                                        // On success the host is notified and a QuestionEvent is
                                        // posted on the default EventBus, but both happen only
                                        // when replyListener is set; the toast appears either way.
                                        if (errNo == 0) {
                                            if (replyListener != null) {
                                                replyListener.onExtraCardHidden(ReplyDetailExtraCardView.this);
                                                EventBus.getDefault().post(new QuestionEvent(question));
                                            }
                                            ToastHelper.getInstance().setText("删除成功！").show();
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Sends a like for reply.id and, when the server accepts it, updates the local model instead
     * of reloading it.
     */
    private void likeReply() {
        ReplyLikeRequest request = new ReplyLikeRequest();
        request.addParam("replyid", "" + reply.id);

        ((BaseActivity) getContext()).apiClient.send(request, new ApiCallback() {
            // Filled from the istuijian flag in parseData; onSuccess copies it into
            // reply.isRecommended and otherwise leaves the default false.
            boolean recommended = false;
            @Override
            public Object getData() {
                return disagreeText;
            }

            @Override
            public void onSuccess(String s, boolean recycle) {
                super.onSuccess(s, recycle);
                // A like and a disapproval cannot both be set: accepting a like clears any
                // disapproval. Example: zanCount 4, hasDisapproval true and disapprovalCount 2
                // become 5, false and 1, and the host then hears about this card's position.
                if (errNo == 0) {
                    reply.isRecommended = recommended;
                    reply.hasZan = true;
                    reply.zanCount ++;
                    if (reply.hasDisapproval) {
                        reply.hasDisapproval = false;
                        reply.disapprovalCount --;
                    }
                    replyStateListener.onValueChanged(position);
                } else {
                    reply.hasZan = false;
                }
                refreshReplyStats();
            }

            @Override
            public void parseData(JSONObject json, boolean refreshCache) throws JSONException {
                super.parseData(json, refreshCache);
                recommended = json.optInt("istuijian") > 0;
            }

            @Override
            public void onFinish() {
                ToastHelper.getInstance().setText("点太快了哦!").show();
            }
        });
    }

    /**
     * Mirror of likeReply: it lowers zanCount on success and restores hasZan on failure, but it
     * leaves disapproval state alone and does not notify replyStateListener.
     */
    private void unlikeReply() {
        ReplyDislikeRequest request = new ReplyDislikeRequest();
        request.addParam("replyid", "" + reply.id);
        getBaseActivity().apiClient.send(request, new ApiCallback() {
            @Override
            public Object getData() {
                return disagreeText;
            }

            @Override
            public void onSuccess(String s, boolean recycle) {
                super.onSuccess(s, recycle);
                if (errNo == 0) {
                    reply.hasZan = false;
                    reply.zanCount --;
                } else {
                    reply.hasZan = true;
                }
                refreshReplyStats();
            }

            @Override
            public void onFinish() {
                ToastHelper.getInstance().setText("点太快了哦!").show();
            }
        });
    }

    /**
     * Binds the reply-card views that always exist; question-mode views come from stubs in
     * setInfo. Only userNameRoot, applyUsers, acceptText and payText get their click listener
     * here, and the rest are wired during each bind.
     */
    @Override
    protected void initViews() {
        replyCard = findView(R.id.reply_detail_card);

        replyDeleteButton = replyCard.findViewById(R.id.reply_detail_card_delete);
        replyTime = replyCard.findViewById(R.id.reply_detail_card_time);
        replyContent = replyCard.findViewById(R.id.reply_detail_card_content);
        replyPicRoot = replyCard.findViewById(R.id.reply_detail_card_pic_root);
        replyPic = replyPicRoot.findViewById(R.id.reply_detail_card_pic);
        replyPicMore = replyPicRoot.findViewById(R.id.reply_detail_card_pic_more);
        replyAvatar = replyCard.findViewById(R.id.reply_detail_card_av);
        zanText = replyCard.findViewById(R.id.reply_zan_text);
        disagreeText = replyCard.findViewById(R.id.reply_detail_disagree_text);
        replySpText = replyCard.findViewById(R.id.reply_detail_card_sp_text);
        replyAddress = replyCard.findViewById(R.id.reply_card_address);

        userNameRoot = replyCard.findViewById(R.id.user_card_name_root);
        userNameRoot.setOnClickListener(this);
        // Found through findView on the whole card rather than through replyCard, unlike the reply
        // views above.
        userName = findView(R.id.user_card_name);
        userSign = findView(R.id.user_card_name_sign);

        questionCardStub = findView(R.id.question_detail_card);
        replyCountStub = findView(R.id.ask_card_replycount_root);

        confirmDialog = new ConfirmPopupWindow(getBaseActivity());
        shareHelper = new ShareContent();

        applyUsers = findView(R.id.apply_users);
        applyUsers.setOnClickListener(this);
        applyUserList = findView(R.id.apply_user_list);
        applyUserTip = findView(R.id.apply_user_tip);
        acceptText = findView(R.id.reply_detail_card_accept);
        payText = findView(R.id.reply_detail_card_pay);
        // Read before any bind can gray the button, so it holds the layout's own background.
        payDefaultBackground = payText.getBackground();
        replyApplyText = findView(R.id.reply_detail_apply);
        acceptText.setOnClickListener(this);
        payText.setOnClickListener(this);
    }

    /**
     * Sends the chosen score string as given, together with the reply id.
     */
    @Override
    public void submitReward(String score) {
        RewardReplyRequest request=new RewardReplyRequest();
        request.addParam("rid",""+reply.id);
        request.addParam("score",score);

        getBaseActivity().apiClient.send(request,new ApiCallback(){
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String s, boolean recycle) {
                super.onSuccess(s, recycle);
                // Setting rewarded to 1 and graying the button is the state that onClick and
                // setInfo later read to block a second reward without a reload.
                if (errNo == 0) {
                    ToastHelper.getInstance().setText("打赏成功").show();
                    reply.rewarded=1;//已打赏之后刷新界面，更改打赏按钮的状态
                    payText.setBackgroundResource(R.drawable.btn_master_gray_pay);

                } else
                    ToastHelper.getInstance().setText("打赏失败!").show();
            }
        });
    }

    /**
     * Opens a separate number picker with this view as its listener.
     */
    @Override
    public void showRewardPicker() {
        SelectNumOfRewardPopWindow window = new SelectNumOfRewardPopWindow(getBaseActivity(), this);
        window.show();
    }

    /**
     * Passes the picked sum into the reward window opened by the last pay click.
     */
    @Override
    public void onRewardSumChanged(String number) {
        rewardPopWindow.setRewardSum(number);
    }


    @Override
    public int getLayoutId() {
        return R.layout.reply_detail_extra_card_view;
    }

    @Override
    protected String getRefreshNoMoreText() {
        return "";
    }

    /**
     * The fast-click check runs before any routing, so rapid repeat taps on any wired view are
     * dropped. Views from uninflated stubs are still null, and comparing them with the clicked
     * view never matches.
     */
    @Override
    public void onClick(View v) {
        Log.w("ReplyDetailExtraCardView:","ReplyDetailExtraCardView");
        if (ClickUtils.isFastClick()) return;
        if (v == askDeleteButton) {
            confirmDeleteQuestion();
        } else if (v == replyDeleteButton) {
            confirmDeleteReply();
        } else if (replySpText == v && reply != null) {
            if (replyListener != null) {
                replyListener.onReplyLoaded(reply);
            } else {
                Intent questionDetail = new Intent();
                questionDetail.setClass(getContext(), QuestionDetailListActivity.class);
                questionDetail.putExtra("BUNDLE_QID", reply.qid);
                getContext().startActivity(questionDetail);
            }
        } else if (zanText == v) {
            // The first check blocks rating one's own reply; otherwise the current hasZan flag
            // decides between an unlike and a like, and each is logged as a statistics event.
            if (UserManager.getInstance().isShopMatch(reply.replier.userId)) {
                ToastHelper.getInstance().setText("不能评价自己的回答").setShortDuration().show();
            } else if (reply.hasZan) {
                StatisticsUtils.onEvent("ques_detail_click_unzan");
                unlikeReply();
            } else {
                StatisticsUtils.onEvent("ques_detail_click_zan");
                likeReply();
            }
        } else if (v == disagreeText) {
            if (cardActionListener != null) {
                cardActionListener.onReplyLike(reply);
            }
        } else if (replyPic == v && reply != null) {
            // Passes all of the reply's picture models, although the card shows only the first
            // thumbnail, and the album opens at index 0.
            Intent picIntent = new Intent();
            picIntent.setClass(getContext(), AlbumActivity.class);
            picIntent.putParcelableArrayListExtra("BUNDLE_PICS", reply.getPicModels());
            picIntent.putExtra("BUNDLE_POSITION", 0);
            getContext().startActivity(picIntent);
        } else if (userNameRoot == v && reply != null) {
            Intent intent = new Intent();
            intent.setClass(getContext(), NewUserInfoActivity.class);
            intent.putExtra("BUNDLE_UID", reply.replier.userId);
            getContext().startActivity(intent);

        } else if ((askUsername == v || v == askTime) && question != null) {
            Intent intent = new Intent();
            intent.setClass(getContext(), NewUserInfoActivity.class);
            intent.putExtra("BUNDLE_UID", question.asker.userId);
            getContext().startActivity(intent);
        } else if (v == ansBtnLayout || v == ansMyAns) {
            cardActionListener.onDetailBound(this, question);
        } else if (v == acceptText) {
            cardActionListener.onReplyDelete(reply);
        } else if (v == payText) {
            UserModel user = UserManager.getInstance().getUserModel();
            if (reply.replier.userId == user.userId) {
                ToastHelper.getInstance().setText("哥，别闹！不带这么玩的！").show();
            } else if (reply.rewarded == 0) {
                rewardPopWindow = new RewardPopWindow(getBaseActivity(), this, reply.id, reply.replier);
                rewardPopWindow.show();
            } else ToastHelper.getInstance().setText("已经打赏过，不能重复打赏哦！").show();
        } else if (v == applyUsers) {
            Intent intent = new Intent();
            intent.setClass(getContext(), RewardListActivity.class);
            intent.putExtra("BUNDLE_RID", reply.id);
            getContext().startActivity(intent);
        }
    }

    /**
     * Binds either a reply or a question; this view can be reused for either type, so each branch
     * resets visibility it does not own.
     */
    @Override
    public void setInfo(Object info) {
        if (info instanceof ReplyModel) {
            reply = (ReplyModel) info;

            // Once a ViewStub is inflated, its setVisibility applies to the inflated layout, so
            // this also hides question content left over from an earlier question bind.
            questionCardStub.setVisibility(GONE);
            replyCountStub.setVisibility(GONE);
            replyCard.setVisibility(VISIBLE);

            boolean isAdmin = UserManager.getInstance().getUserModel().admin;
            // The delete button is shown only to admins, but its listener is attached in every
            // case.
            replyDeleteButton.setVisibility(isAdmin ? VISIBLE : GONE);
            replyDeleteButton.setOnClickListener(this);
            zanText.setOnClickListener(this);
            disagreeText.setOnClickListener(this);

            // Shows the edit time once the reply has been modified at least once, and the original
            // reply time otherwise.
            replyTime.setText(reply.modifyCount > 0 ? reply.getEditTimeText() : reply.getReplyTimeText());
            if (TextUtils.isEmpty(reply.getSpannableContent())) {
                replyContent.setVisibility(GONE);
            } else {
                replyContent.setVisibility(VISIBLE);
                // LinkMovementMethod is required for clickable spans inside the reply text to
                // respond to taps.
                replyContent.setMovementMethod(LinkMovementMethod.getInstance());
                replyContent.setText(reply.getSpannableContent());
                replyContent.setOnClickListener(this);
            }
            if (TextUtils.isEmpty(reply.replier.area)) {
                replyAddress.setVisibility(GONE);
            } else {
                replyAddress.setVisibility(VISIBLE);
                replyAddress.setText(reply.replier.area);
            }
            userName.setText(reply.replier.userName);
            userSign.setText(!TextUtils.isEmpty(reply.replier.express) ?
                    reply.replier.express : "暂无签名");

            // Visibility depends on picThumbs, but the image comes from picUrls.get(0), so a
            // non-empty thumbnail list requires at least one URL. The more indicator appears only
            // when there are two or more pictures.
            if (reply.picThumbs != null && reply.picThumbs.size() > 0) {
                replyPicRoot.setVisibility(VISIBLE);
                replyPicMore.setVisibility(reply.picThumbs.size() > 1 ? VISIBLE : GONE);
                ImageLoader.loadImage(replyPic, reply.picUrls.get(0));
                replyPic.setOnClickListener(this);
            } else {
                replyPicRoot.setVisibility(GONE);
            }
            reply.replier.loadAvatar(replyAvatar, true);
            refreshReplyStats();
            // The label prefix has three cases with the comment count appended. Example: the
            // viewer is not the replier, the host has no extra card enabled, and cmtCount is 7,
            // which gives "评论 7".
            if (UserManager.getInstance().isShopMatch(reply.replier.userId)) {
                replySpText.setText(String.format("继续回答 %s", reply.cmtCount));
            } else if (replyListener != null && replyListener.isExtraCardEnabled()) {
                replySpText.setText(String.format("追问 %s", reply.cmtCount));
            } else {
                replySpText.setText(String.format("评论 %s", reply.cmtCount));
            }
            replySpText.setOnClickListener(this);
            // In reply mode a tap on the card background also reaches onClick; question mode
            // removes this listener.
            innerView.setOnClickListener(this);
            UserModel user = UserManager.getInstance().getUserModel();
            // When the viewer posted the question, one of accept or pay is hidden depending on
            // isAnonymous. Both are set back to VISIBLE first, so hidden state does not carry over
            // when the view is rebound.
            acceptText.setVisibility(VISIBLE);
            payText.setVisibility(VISIBLE);
            if (user.userId == reply.poster.userId) {
                if (reply.isAnonymous) {
                    acceptText.setVisibility(GONE);
                } else payText.setVisibility(GONE);
            }
            // The gray background marks a reply that is already rewarded or is the viewer's own.
            // Otherwise the saved default is restored, because a recycled view may still show gray
            // from an earlier reply.
            if (reply.rewarded != 0 || reply.replier.userId == user.userId) {
                payText.setBackgroundResource(R.drawable.btn_master_gray_pay);
            } else {
                payText.setBackgroundDrawable(payDefaultBackground);
            }
            // Avatars are rebuilt on every bind, and removeAllViews keeps a rebind from stacking
            // duplicates. Example: 3 reward entries give "已有3人打赏" and three 32dp avatars, each
            // with an 8dp right margin.
            if (reply.rewardUsers.size() > 0) {
                applyUsers.setVisibility(VISIBLE);
                applyUserTip.setText("已有" + reply.rewardUsers.size() + "人打赏");
                applyUserList.removeAllViews();

                for (int i=0; i<reply.rewardUsers.size(); i++) {
                    RewardModel rewardModel = reply.rewardUsers.get(i);
                    CircleImageView avatar = new CircleImageView(getBaseActivity());
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            DensityUtils.dpToPx(32.0F), DensityUtils.dpToPx(32.0F));
                    param.setMargins(0, 0, DensityUtils.dpToPx(8.0F), 0);
                    avatar.setLayoutParams(param);
                    applyUserList.addView(avatar);
                    UserModel userModel = rewardModel.toUserModel();
                    userModel.loadAvatar(avatar, true);
                }
            } else {
                applyUsers.setVisibility(GONE);
                applyUserList.removeAllViews();
            }
            // isGood above zero shows the extra label; zero or negative values hide it.
            if (reply.isGood > 0) {
                replyApplyText.setVisibility(VISIBLE);
            } else {
                replyApplyText.setVisibility(GONE);
            }
            Log.w("getItemCount-position:",position+"");
            Log.w("getItemCount-count:",itemCount+"");

        } else if (info instanceof QuestionModel) {
            question = (QuestionModel) info;
            replyCard.setVisibility(GONE);

            // Runs once per view instance: it inflates the question stub, finds its children and
            // sets up the horizontal tag list with its adapter.
            if (askDeleteButton == null) {
                questionCardStub.inflate();
                answerTagList = findView(R.id.biao_recyler);
                LinearLayoutManager manager=new LinearLayoutManager(getBaseActivity());
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                answerTagList.setLayoutManager(manager);
                tagAdapter=new QuestionBiaoAdapter(getBaseActivity());
                answerTagList.setAdapter(tagAdapter);

                askDeleteButton = findView(R.id.ask_card_delete);
                askTime = findView(R.id.ask_card_time);
                questionTitle = findView(R.id.ask_card_title);

                askContent = findView(R.id.ask_card_content);
                askPicGrid = findView(R.id.ask_card_pic);
                // The question's picture grid is laid out in 6 columns.
                askPicGrid.setColumnCount(6);

                questionAvatar = findView(R.id.question_detail_card_av);
                askUsername = findView(R.id.question_detail_card_username);
                askAddress = findView(R.id.ask_card_address);

                ansEmpty=findView(R.id.ans_empty);
                ansLayout=findView(R.id.ans_layout);
                ansTitle=findView(R.id.ans_title);
                ansExpre=findView(R.id.ans_expre);
                ansBtnLayout=findView(R.id.ans_btn_layout);
                ansMyAns=findView(R.id.ans_my_ans);

                ansMyAns.setOnClickListener(this);
                ansBtnLayout.setOnClickListener(this);

            }
            // Removes the reply-mode background listener so taps on a question card do nothing
            // unless they hit a wired child.
            innerView.setOnClickListener(null);

            questionCardStub.setVisibility(VISIBLE);
            // The adapter is cleared first so a rebind does not duplicate items; tags come first,
            // followed by cropItems.
            tagAdapter.clear();
            tagAdapter.addAll(question.tags);
            tagAdapter.addAll(question.cropItems);

            // This must run after the stub inflation above, because it writes to the ans* views
            // found there.
            refreshQuestionState();

            boolean isAdmin = UserManager.getInstance().getUserModel().admin;
            askDeleteButton.setVisibility(isAdmin ? VISIBLE : GONE);
            askDeleteButton.setOnClickListener(this);

            // LinkMovementMethod lets clickable spans in the title text respond to taps.
            questionTitle.setMovementMethod(LinkMovementMethod.getInstance());
            questionTitle.setText(question.getTitleText());

            // Both the time and the username open the asker's profile through onClick.
            askTime.setText(question.modifyCount > 0 ? question.getEditTimeText()
                    : question.getAskTimeText());
            askTime.setOnClickListener(this);

            question.asker.loadAvatar(questionAvatar, true);
            askUsername.setText(question.asker.userName);
            askUsername.setOnClickListener(this);

            // An empty description hides the content view, although the text is still set.
            askContent.setVisibility(TextUtils.isEmpty(question.content) ? GONE : VISIBLE);
            askContent.setText(question.content);

            if (TextUtils.isEmpty(question.address)) {
                askAddress.setVisibility(GONE);
            } else {
                askAddress.setVisibility(VISIBLE);
                askAddress.setText(question.address);
            }

            // Visibility depends on picThumbs, while the grid is filled from getPicModels.
            if (question.picThumbs != null && question.picThumbs.size() > 0) {
                askPicGrid.setVisibility(VISIBLE);
                askPicGrid.setPics(question.getPicModels());
            } else {
                askPicGrid.setVisibility(GONE);
            }

            // This second stub has its own flag, so it too is inflated only once per view.
            if (replyCountText == null) {
                replyCountStub.inflate();
                replyCountText = findView(R.id.ask_card_replycount_text);
                officialView = findView(R.id.ask_card_guanfang);
                requestOut = findView(R.id.request_out);
                replyCountLabel = findView(R.id.ask_card_replycount_label);
            }
            replyCountStub.setVisibility(VISIBLE);
            replyCountText.setText("" + question.replyCount);

            requestOut.setVisibility(question.replyCount == 0 ? GONE : VISIBLE);

            // Zero replies shows the empty-state prompt and hides the count, its label and
            // requestOut; any other count does the reverse. Example: replyCount 0 makes ansEmpty
            // VISIBLE and replyCountText GONE. The official marker follows isOfficial in both
            // cases.
            if (question.replyCount == 0) {
                replyCountStub.setVisibility(VISIBLE);
                ansEmpty.setVisibility(VISIBLE);
                requestOut.setVisibility(GONE);
                replyCountText.setVisibility(GONE);
                replyCountLabel.setVisibility(GONE);
                officialView.setVisibility(question.isOfficial ? VISIBLE : GONE);
            }else {
                ansEmpty.setVisibility(GONE);
                replyCountStub.setVisibility(VISIBLE);
                replyCountText.setVisibility(VISIBLE);
                replyCountLabel.setVisibility(VISIBLE);
                replyCountText.setText("" + question.replyCount);
                officialView.setVisibility(question.isOfficial ? VISIBLE : GONE);
            }
        }
    }
}
