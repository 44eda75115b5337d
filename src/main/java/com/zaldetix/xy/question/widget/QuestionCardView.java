/*
 * Binds one list entry into the same card, whether the entry is a question or an event. A
 * QuestionModel fills the question layout: address, title, reply count, first picture, content and
 * the user's crop buttons. An EventModel hides that layout and shows an event layout that is
 * inflated from a ViewStub the first time it is needed. onClick routes taps to the question detail
 * screen, the picture album, the answer flow, crop management or an event web view, or posts a
 * refresh StringFlagEvent keyed by the constructor's tab. questionModel and eventModel hold the
 * last bound item of each kind, and the click handlers read them.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.event.StringFlagEvent;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.model.EventModel;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.model.QuestionRequest;
import com.zaldetix.xy.question.request.DeleteQuestionRequest;
import com.zaldetix.xy.question.ui.QuestionDetailListActivity;
import com.zaldetix.xy.question.ui.SubmitAnswerActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.ui.UserCropActivity;
import com.zaldetix.xy.user.widget.CropButtonView;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QuestionCardView extends BaseCardView implements View.OnClickListener {
    private View cardRoot;
    private TextView titleView;
    private TextView contentView;
    private View picRoot;
    private ImageView picView;
    private View picMore;

    private View firstMargin;

    private TextView replyCountText;
    private TextView replyCountLabel;
    private TextView addressView;

    //活动
    private ViewStub eventStub;
    /**
     * The event views stay null until the first EventModel is bound and the stub is inflated;
     * eventTitle doubles as the flag that inflation has happened.
     */
    private View eventRoot;
    private TextView eventTitle;
    private TextView eventContent;
    private View eventPicRoot;
    private ImageView eventPic;
    private View eventPicMore;
    private EventModel eventModel;

    private QuestionModel questionModel;
    private View refreshView;

    private View cropHeader;
    private LinearLayout cropsLayout;

    /**
     * The tab this card belongs to, set only by the QuestionRequest constructor. Its key decides
     * whether the crop header shows and is the payload of the refresh event, so the refresh button
     * needs this constructor.
     */
    private QuestionRequest tabModel;

    public QuestionCardView(Context context) {
        super(context);
    }

    public QuestionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionCardView(Context context, QuestionRequest tabModel) {
        super(context);
        this.tabModel = tabModel;
    }

    /**
     * Chooses the answer flow for the current user. The asker is sent to the question detail list.
     * Another user with a shop starts a new answer when canReply is set, or edits their existing
     * reply when myReply exists; if neither holds, nothing happens. A user without a shop is sent
     * to the default login.
     */
    private void answerQuestion() {
        if (questionModel == null)
            return;

        // Requires UserManager to have a user model, since its userId is read directly.
        int userId = UserManager.getInstance().getUserModel().userId;
        if (questionModel.asker.userId == userId) {
            //自己提问
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_QID", questionModel.qid);
            intent.setClass(getContext(), QuestionDetailListActivity.class);
            getContext().startActivity(intent);
        } else {
            if (UserManager.getInstance().hasShop()) {
                if (questionModel.canReply) {
                    //他人提问，且本人有权解答
                    Intent intent = new Intent();
                    intent.putExtra("BUNDLE_QID", questionModel.qid);
                    intent.putExtra("BUNDLE_RUID", UserManager.getInstance().getUserModel().userId);

                    intent.putExtra("BUNDLE_TITLE", questionModel.title);
                    intent.setClass(getBaseActivity(), SubmitAnswerActivity.class);
                    getBaseActivity().startActivity(intent);
                } else if (questionModel.myReply != null) {
                    //他人提问，且有编辑回答的权限
                    Intent intent = new Intent();
                    intent.setClass(getContext(), SubmitAnswerActivity.class);
                    intent.putExtra("BUNDLE_QID", questionModel.qid);
                    intent.putExtra("BUNDLE_RUID", UserManager.getInstance().getUserModel().userId);
                    intent.putExtra("BUNDLE_TITLE", questionModel.title);
                    intent.putExtra("BUNDLE_ASK_EDIT_MODEL", questionModel.myReply);
                    getContext().startActivity(intent);
                }
            } else {
                UserManager.getInstance().startLoginDefault();
            }
        }
    }

    /**
     * The crop header appears only on the first card (position 0) of the tab whose key is "crop".
     * The layout is emptied before it is refilled, so a reused card does not stack buttons from an
     * earlier bind.
     */
    private void refreshCrops() {
        cropHeader.setVisibility(position == 0 && tabModel != null && "crop".equals(tabModel.key) ? View.VISIBLE : View.GONE);
        cropsLayout.removeAllViews();
        UserModel um = UserManager.getInstance().getUserModel();
        if (null != um) {
            List<CropItemModel> mycrops = new ArrayList<>();
            mycrops.addAll(um.cropList);
            // The copy is used only for the emptiness test. The loop walks um.cropList itself and
            // adds one CropButtonView per crop, with its close button hidden.
            if (mycrops.size() > 0) {
                for (CropItemModel cropItem : um.cropList) {
                    CropButtonView cropButton = new CropButtonView(getContext());
                    cropButton.hideCloseButton();
                    cropButton.setInfo(cropItem);
                    cropsLayout.addView(cropButton.getInnerView());
                }
            }
        }
    }

    /**
     * Fills the label from replyCount, so a replyCount of 5 gives "5个回答".
     */
    private void updateReplyCount() {
        replyCountLabel.setText(String.format("%s个回答", questionModel.replyCount));
    }

    @Override
    protected void initViews() {
        cropHeader = findView(R.id.cropHeader);
        cropHeader.setOnClickListener(this);
        cropsLayout = findView(R.id.crops);
        cardRoot = findView(R.id.question_card_view);

        addressView = findView(R.id.ask_card_address);
        titleView = findView(R.id.ask_card_title);
        contentView = findView(R.id.ask_card_content);
        picRoot = findView(R.id.ask_card_pic_root);
        picMore = findView(R.id.ask_card_pic_more);
        replyCountLabel = findView(R.id.ask_card_replycount_label);
        picView = findView(R.id.ask_card_pic);
        // This listener opens the question detail until setInfo binds a question with pictures.
        // That bind replaces it with this card's onClick, so picture taps then open the album
        // instead.
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtils.isFastClick()) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), QuestionDetailListActivity.class);
                    intent.putExtra("BUNDLE_QID", questionModel.qid);
                    getContext().startActivity(intent);
                }
            }
        });

        replyCountText = findView(R.id.ask_card_replycount_text);
        replyCountText.setOnClickListener(this);

        firstMargin = findView(R.id.ask_card_first_margin);
        eventStub = findView(R.id.event_card_view);
        refreshView = findView(R.id.card_refresh);
        refreshView.setOnClickListener(this);
    }

    public void setRefreshVisible(boolean visible) {
        refreshView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideFirstMargin() {
        firstMargin.setVisibility(View.GONE);
    }

    public void hideFirstMarginAlt() {
        firstMargin.setVisibility(View.GONE);
    }

    /**
     * Sends a DeleteQuestionRequest with the qid as a string and shows a loading dialog while the
     * request runs. Both callbacks only hide the loading again, so this card and its data stay as
     * they were.
     */
    public void deleteQuestion() {
        if (questionModel == null)
            return;

        final DeleteQuestionRequest request = new DeleteQuestionRequest();
        request.addParam("qid", questionModel.qid + "");
        getBaseActivity().showLoading("删除中...");
        getBaseActivity().apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                getBaseActivity().hideLoading();
            }

            @Override
            public void onSuccess(String s, boolean b) {
                super.onSuccess(s, b);
                getBaseActivity().hideLoading();

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_question;
    }

    public QuestionModel getQuestionModel() {
        return this.questionModel;
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickUtils reports as too fast are dropped before any branch runs; the
        // branches are then tested in order against the tapped view.
        if (ClickUtils.isFastClick())
            return;
        else {
            // eventRoot and eventPic stay null until an event has been bound, so this branch can
            // match only on a card that has shown an event.
            if (view == eventRoot || view == eventPic) {
                if (eventModel == null) {
                    return;
                }
                // A picture tap opens the album at the first of the event's pictures. Any other
                // tap on the event opens its url in NongysWebViewActivity, passing the title, the
                // description and, when present, the first thumbnail.
                if(view == eventPic){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), AlbumActivity.class);
                    intent.putParcelableArrayListExtra("BUNDLE_PICS", eventModel.getPicModels());
                    intent.putExtra("BUNDLE_POSITION", 0);
                    getContext().startActivity(intent);

                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", eventModel.url);
                intent.putExtra("BUNDLE_COMMON_WEBVIEW_SHOWTITLE", true);
                intent.putExtra("BUNDLE_COMMON_WEBVIEW_TITLE", eventModel.title);
                intent.putExtra("BUNDLE_COMMON_WEBVIEW_CONTENT", eventModel.description);
                // picThumbs is null-checked here, as in setInfo.
                if (eventModel.picThumbs != null && eventModel.picThumbs.size() > 0) {
                    intent.putExtra("BUNDLE_COMMON_WEBVIEW_IMAGE", eventModel.picThumbs.get(0));
                }
                intent.setClass(getContext(), NongysWebViewActivity.class);
                getContext().startActivity(intent);
            } else if (view == cardRoot || view == titleView) {
                //进到问题详情
                StatisticsUtils.onEvent("question_list_to_detail");
                Intent intent = new Intent();
                intent.putExtra("BUNDLE_QID", questionModel.qid);
                intent.setClass(getContext(), QuestionDetailListActivity.class);
                getContext().startActivity(intent);
            } else if (view == refreshView) {
                // Asks the tab identified by tabModel.key to reload, so tabModel must have been
                // given to the constructor.
                EventBus.getDefault().post(new StringFlagEvent(tabModel.key, true));
            } else if (view == picView) {
                if (questionModel == null)
                    return;

                StatisticsUtils.onEvent("question_list_show_image");
                Intent intent = new Intent();
                intent.setClass(getContext(), AlbumActivity.class);
                intent.putParcelableArrayListExtra("BUNDLE_PICS", questionModel.getPicModels());
                intent.putExtra("BUNDLE_POSITION", 0);
                getContext().startActivity(intent);
            } else if (view == replyCountText) {
                if (questionModel == null)
                    return;
                StatisticsUtils.onEvent("question_list_to_answer");
                answerQuestion();
            } else if (view == cropHeader) {
                //跳转到作物管理
                StatisticsUtils.onEvent("question_list_tab_plt_chg");
                Intent cropManageIntent = new Intent(getBaseActivity(), UserCropActivity.class);
                getBaseActivity().startActivity(cropManageIntent);
            }
        }
    }

    @Override
    public void setInfo(Object obj) {
        if (obj instanceof QuestionModel) {
            // Crops are rebuilt on every question bind, since a reused card may now sit at a
            // different position.
            refreshCrops();

            cardRoot.setVisibility(View.VISIBLE);
            // A ViewStub passes setVisibility on to its inflated layout, so this hides an event
            // layout left over from an earlier bind; before inflation, GONE leaves the stub
            // uninflated.
            eventStub.setVisibility(View.GONE);
            questionModel = (QuestionModel) obj;

            if (TextUtils.isEmpty(questionModel.address)) {
                addressView.setVisibility(View.GONE);
            } else {
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(questionModel.address);
            }
            titleView.setText(questionModel.title);
            updateReplyCount();

            // The asker check comes first, so an asker whose question also has canReply set still
            // gets the view-answers label.
            if (questionModel.asker.userId == UserManager.getInstance().getUserModel().userId) {
                replyCountText.setText("查看回答");
            } else if (questionModel.canReply) {
                replyCountText.setText("我来回答");
            } else {
                replyCountText.setText("编辑回答");
            }

            // With pictures, empty content is made INVISIBLE so it still takes its space next to
            // the picture; without pictures it is GONE and the card collapses. Pictures after the
            // first are only hinted at by picMore, so 3 urls show the first image plus the marker.
            if (questionModel.picUrls != null && questionModel.picUrls.size() > 0) {
                picRoot.setVisibility(View.VISIBLE);
                picView.setOnClickListener(this);
                picMore.setVisibility(questionModel.picUrls.size() > 1 ? View.VISIBLE : View.GONE);
                ImageLoader.displayImage(picView, questionModel.picUrls.get(0));

                if (TextUtils.isEmpty(questionModel.content)) {
                    contentView.setVisibility(View.INVISIBLE);
                    contentView.setText(questionModel.content);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(questionModel.content);
                }
            } else {
                picRoot.setVisibility(View.GONE);
                if (TextUtils.isEmpty(questionModel.content)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(questionModel.content);
                }
            }
            // The listener is attached after binding, so a tap anywhere on the card opens the
            // question detail.
            cardRoot.setOnClickListener(this);
        } else if (obj instanceof EventModel) {
            cardRoot.setVisibility(View.GONE);
            // ViewStub.inflate may run only once, so inflation and the view lookups happen on the
            // first event bind only, and the cached views are reused afterwards.
            if (eventTitle == null) {
                eventStub.inflate();
                eventRoot = findView(R.id.event_card_rootview);
                eventTitle = findView(R.id.event_card_title);
                eventContent = findView(R.id.event_card_content);
                eventPicRoot = findView(R.id.event_card_pic_root);
                eventPic = findView(R.id.event_card_pic);
                eventPicMore = findView(R.id.event_card_pic_more);
            }
            // After inflation, this makes the event layout visible again when the card previously
            // showed a question.
            eventStub.setVisibility(View.VISIBLE);

            eventModel = (EventModel) obj;
            eventTitle.setText(eventModel.title);
            eventContent.setText(eventModel.description);
            eventRoot.setOnClickListener(this);

            // The question branch's picture and content rules apply here too. The first thumbnail
            // is shown, eventPicMore appears for two or more thumbnails, and an empty description
            // is INVISIBLE beside a picture but GONE without one.
            if (eventModel.picThumbs != null && eventModel.picThumbs.size() > 0) {
                eventPicRoot.setVisibility(View.VISIBLE);
                eventPic.setOnClickListener(this);

                eventPicMore.setVisibility(eventModel.picThumbs.size() > 1 ? View.VISIBLE : View.GONE);

                ImageLoader.displayImage(eventPic, eventModel.picThumbs.get(0));

                if (TextUtils.isEmpty(eventModel.description)) {
                    eventContent.setVisibility(View.INVISIBLE);
                    eventContent.setText(eventModel.description);
                } else {
                    eventContent.setVisibility(View.VISIBLE);
                    eventContent.setText(eventModel.description);
                }
            } else {
                eventPicRoot.setVisibility(View.GONE);
                if (TextUtils.isEmpty(eventModel.description)) {
                    eventContent.setVisibility(View.GONE);
                } else {
                    eventContent.setVisibility(View.VISIBLE);
                    eventContent.setText(eventModel.description);
                }
            }
        }
    }

}
