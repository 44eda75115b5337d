/*
 * A feed card that draws one QuestionQualityModel in a layout picked by its itemType: a reply to a
 * question with pictures and like, disapprove and comment controls; a horizontal list of events,
 * articles or ads; or a single article-ad header. setInfo stores the model and switches which
 * sub-layouts are visible, and it relies on the views that initViews has already looked up.
 * onClick routes taps either to other activities, passing ids from the model as extras, or to like
 * and unlike requests sent through the host BaseActivity's api client. The request callbacks
 * change the shared model's reply counters and then redraw them through updateCounts. A successful
 * like also reports the card's position to the ValueCallback.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.article.ui.ArticleActivity;
import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.BaseRelativeLayout;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.ExpandTextView;
import com.zaldetix.xy.base.widget.PicModelGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.callback.ValueCallback;
import com.zaldetix.xy.question.model.ADModel;
import com.zaldetix.xy.question.model.AriclerAdModel;
import com.zaldetix.xy.question.model.EventModel;
import com.zaldetix.xy.question.model.QuestionQualityModel;
import com.zaldetix.xy.question.request.ReplyDislikeRequest;
import com.zaldetix.xy.question.request.ReplyLikeRequest;
import com.zaldetix.xy.question.ui.ADListAdapter;
import com.zaldetix.xy.question.ui.CommentListActivity;
import com.zaldetix.xy.question.ui.EventArticleAdapter;
import com.zaldetix.xy.question.ui.EventListAdapter;
import com.zaldetix.xy.question.ui.QuestionDetailListActivity;
import com.zaldetix.xy.share.ShareContent;
import com.zaldetix.xy.user.UserManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card registers itself as the click listener of its own child views and as the expand
 * listener of the reply text, all inside initViews.
 */
public class QuestionQualityCardView extends BaseCardView implements View.OnClickListener,
    ExpandTextView.ExpandListener {

    public TextView title;

    public View toolsRoot;
    /**
     * Holds the reply layout for itemType 1; every other branch of setInfo hides it.
     */
    private View quLayout;
    /**
     * detailLayout and altDetailLayout are two alternative title blocks, and showQuestionTitle
     * shows exactly one of them. detailArea opens the question detail when tapped and is also
     * handed to the collapsible reply text in setInfo.
     */
    private View detailLayout, detailArea;
    private TextView detailTitle;
    public TextView altTitle;
    private TextView altDetailTitle;
    private View altDetailLayout;
    public CircleImageView avatar;
    private TextView userName;
    private TextView expertise;
    public ExpandTextView content;
    private TextView address;
    private TextView likeText, commentText, disagreeText;


    private RelativeLayout moreLayout;

    private TextView commentsText;
    private TextView sourceText;
    private TextView tagText;
    private TextView nameText;
    private LinearLayout headerLayout;
    private LinearLayout listLayout;
    private TextView mainUserTitle;
    private TextView mainUserMore;
    private CircleImageView mainUserPhoto;
    private RecyclerView questionList;
    private ShareContent shareHelper;
    private PicModelGridView picGrid;
    private ImageView itemImage,replyPic, replyLeft, replyRight;
    private BaseRelativeLayout picRoot;
    private View replyPicMore;
    /**
     * Replaced on every setInfo call; the click handlers and request callbacks read it, so they
     * assume a model has been bound.
     */
    private QuestionQualityModel model;
    /**
     * Only the callback constructor sets this; the success path of addLike calls it.
     */
    private ValueCallback listener;
    /**
     * Assigned only in the itemType 5 branch, so it keeps the last article ad bound; the header
     * and image clicks that use it are null-checked.
     */
    private AriclerAdModel adModel;

    public QuestionQualityCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionQualityCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This is the only constructor that stores a ValueCallback; the two attribute-set constructors
     * leave listener null.
     */
    public QuestionQualityCardView(Context context, ValueCallback callback) {
        super(context);
        listener = callback;

    }

    /**
     * Redraws only the like count and the disapproval label from model.reply; it runs on bind and
     * after each like or unlike response.
     */
    private void updateCounts() {
        likeText.setText(String.format("赞 | %s", model.reply.zanCount));
        disagreeText.setText(model.reply.hasDisapproval ? "已反对" : "反对");
    }

    /**
     * When showDetail is true, the question text goes into the detailLayout views, otherwise into
     * the alternative views. In both cases the secondary line is hidden when the question content
     * is empty. setInfo passes true whenever the question has pictures to show.
     */
    private void showQuestionTitle(boolean showDetail) {
        if (showDetail) {
            altDetailLayout.setVisibility(GONE);
            detailLayout.setVisibility(VISIBLE);
            title.setText(model.question.title);
            if (!TextUtils.isEmpty(model.question.content)) {
                detailTitle.setVisibility(VISIBLE);
                detailTitle.setText(model.question.content);
            } else {
                detailTitle.setVisibility(GONE);
            }
        } else {
            altDetailLayout.setVisibility(VISIBLE);
            detailLayout.setVisibility(GONE);
            altTitle.setText(model.question.title);
            if (!TextUtils.isEmpty(model.question.content)) {
                altDetailTitle.setVisibility(VISIBLE);
                altDetailTitle.setText(model.question.content);
            } else {
                altDetailTitle.setVisibility(GONE);
            }

        }
    }

    /**
     * Sends a like for the bound reply, keyed by its id as the "replyid" parameter, and settles
     * the local counters only when the response arrives.
     */
    private void addLike() {
        // hasZan is set before sending, so a second tap while the request is pending takes the
        // removeLike branch in onClick. A non-zero errNo in onSuccess sets it back to false.
        model.reply.hasZan = true;
        ReplyLikeRequest replyLikeRequest = new ReplyLikeRequest();
        replyLikeRequest.addParam("replyid", "" + model.reply.id);
        ((BaseActivity) getContext()).apiClient.send(replyLikeRequest, new ApiCallback() {

            // Starts false and is set in parseData from the response's "istuijian" field;
            // onSuccess copies whatever value it holds into the reply.
            boolean recommended = false;

            @Override
            public Object getData() {
                return disagreeText;
            }

            @Override
            public void onSuccess(String response, boolean success) {
                super.onSuccess(response, success);

                // An errNo of 0 counts as success. A like also cancels an existing disapproval,
                // e.g. zanCount 5, hasDisapproval true and disapprovalCount 2 become 6, false and
                // 1.
                if (errNo == 0) {
                    model.reply.isRecommended = recommended;
                    model.reply.hasZan = true;
                    model.reply.zanCount += 1;
                    if (model.reply.hasDisapproval) {
                        model.reply.hasDisapproval = false;
                        model.reply.disapprovalCount -= 1;
                    }
                    // Only a successful like notifies the owner, passing the card position
                    // inherited from BaseCardView.
                    listener.onValueChanged(QuestionQualityCardView.this.position);
                } else {
                    model.reply.hasZan = false;
                }
                updateCounts();
            }

            @Override
            public void parseData(JSONObject result, boolean success) throws JSONException {
                super.parseData(result, success);
                // Any positive value marks the reply as recommended; a missing field reads as 0
                // through optInt, leaving it false.
                recommended = result.optInt("istuijian") > 0;
            }

            @Override
            public void onError(VolleyError error) {
                ToastHelper.getInstance().setText("点太快了哦!").show();
            }
        });
    }

    /**
     * Withdraws the like on the bound reply. Unlike addLike, it changes no local state until the
     * response arrives.
     */
    private void removeLike() {
        ReplyDislikeRequest replyDislikeRequest = new ReplyDislikeRequest();
        replyDislikeRequest.addParam("replyid", "" + model.reply.id);
        getBaseActivity().apiClient.send(replyDislikeRequest, new ApiCallback() {
            @Override
            public Object getData() {
                return disagreeText;
            }

            @Override
            public void onSuccess(String response, boolean success) {
                super.onSuccess(response, success);

                // On success the like is removed and the count drops by one, e.g. 6 becomes 5. On
                // failure hasZan stays true so the reply still shows as liked.
                if (errNo == 0) {
                    model.reply.hasZan = false;
                    model.reply.zanCount -= 1;
                } else {
                    model.reply.hasZan = true;
                }
                updateCounts();
            }

            @Override
            public void onError(VolleyError error) {
                ToastHelper.getInstance().setText("点太快了哦!").show();
            }
        });
    }

    /**
     * Steps through the question's pictures for the left and right arrows. It does nothing when
     * there is no question or no pictures, and otherwise loads whichever URL switchPic returns for
     * that direction into replyPic.
     */
    private void setRefreshImageView(boolean left) {
        if (model.question == null || model.question.pics == null || model.question.pics.size() <= 0) {
            return;
        }
        String url = model.question.switchPic(left);
        ImageLoader.loadImage(replyPic, url);
    }

    @Override
    protected void initViews() {
        quLayout = findView(R.id.layout_qu);
        detailArea = findView(R.id.layout_detail);
        detailArea.setOnClickListener(this);
        toolsRoot = findView(R.id.tools_root);
        detailLayout = findView(R.id.view_detail_layout);
        title = findView(R.id.ask_qu_title);
        detailTitle = findView(R.id.ask_qu_detail_title);
        altDetailLayout = findView(R.id.view_detail_layout1);
        altTitle = findView(R.id.ask_qu_title1);
        altDetailTitle = findView(R.id.ask_qu_detail_title1);
        avatar = findView(R.id.question_card_av);
        userName = findView(R.id.ask_title);
        expertise = findView(R.id.ask_expree);
        content = findView(R.id.ask_content);
        // Lets the reply text report expand and collapse changes back to onExpandChanged, which
        // stores them on the model.
        content.setiExpandTextViewInterface(this);
        address = findView(R.id.ask_address);
        likeText = findView(R.id.ask_zan);
        likeText.setOnClickListener(this);
        disagreeText = findView(R.id.ask_disagree_text);
        disagreeText.setOnClickListener(this);
        commentText = findView(R.id.ask_crop_text);
        listLayout = findView(R.id.list_layout);
        picRoot = findView(R.id.reply_pic_root);
        mainUserPhoto = findView(R.id.main_user_photo);
        mainUserTitle = findView(R.id.main_user_title);
        mainUserMore = findView(R.id.main_user_more);
        replyPic = findView(R.id.reply_pic);
        replyPic.setOnClickListener(this);
        replyPicMore = findView(R.id.reply_pic_more);
        mainUserMore.setOnClickListener(this);
        questionList = findView(R.id.question_list);
        // The shared list for events, articles and ads scrolls horizontally; setInfo swaps its
        // adapter per item type.
        LinearLayoutManager manager = new LinearLayoutManager(getBaseActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        questionList.setLayoutManager(manager);
        shareHelper = new ShareContent();
        headerLayout = findView(R.id.linearlayout_heard_view);
        headerLayout.setOnClickListener(this);
        // The article-ad header views sit inside quest_layout, so they are looked up on that
        // container rather than through findView.
        View questLayout = findView(R.id.quest_layout);
        nameText = questLayout.findViewById(R.id.name_text_view);
        tagText = questLayout.findViewById(R.id.tag_text_view);
        sourceText = questLayout.findViewById(R.id.source_text_view);
        commentsText = questLayout.findViewById(R.id.comments_text_view);
        itemImage = questLayout.findViewById(R.id.image_item_view);
        itemImage.setOnClickListener(this);

        picGrid = findView(R.id.main_card_pic);
        moreLayout = findView(R.id.more_layout_view);
        replyLeft = findView(R.id.reply_left);
        replyLeft.setOnClickListener(this);
        replyRight = findView(R.id.reply_right);
        replyRight.setOnClickListener(this);
    }

    @Override
    public void onExpandChanged(boolean b) {
        if (model != null) {
            model.enabled = b;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_question_cardview;
    }

    @Override
    public void onClick(View v) {


        if (v == mainUserMore) {
            Intent articleActivity = new Intent(getBaseActivity(), ArticleActivity.class);
            getBaseActivity().startActivity(articleActivity);
        } else if (v == detailArea) {
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_QID", model.question.qid);
            intent.setClass(getContext(), QuestionDetailListActivity.class);
            getContext().startActivity(intent);
        } else if (v == likeText) {
            // Rates no reply whose replier matches the current user: it shows a short toast and
            // returns before any request is sent.
            if (UserManager.getInstance().isShopMatch(model.reply.replier.userId))  {
                ToastHelper.getInstance().setText("不能评价自己的回答").setShortDuration().show();
                return;
            }

            // Toggles the like according to the local hasZan flag, which addLike sets before its
            // request completes.
            if (model.reply.hasZan) {
                removeLike();
            } else {
                addLike();
            }
        } else if (v == disagreeText) {
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_RID", model.reply.id);
            intent.putExtra("BUNDLE_QID", model.reply.qid);
            intent.putExtra("BUNDLE_RUID", model.reply.replier.userId);
            intent.putExtra("BUNDLE_REPLYER_NAME", model.reply.replier.userName);
            // The asker id is added only when the question is present; the reply-side extras are
            // always sent.
            if (model.question != null) {
                intent.putExtra("BUNDLE_ASKER_ID", model.question.asker.userId);
            }
            intent.putExtra("BUNDLE_TITLE", CommentListActivity.TYPE_DISAPPROVAL);
            // The disapproval screen also receives whether the reply is already disapproved; the
            // comment branch below sends the same extras without this flag and with the comment
            // type.
            intent.putExtra("BUNDLE_BOOLEAN", model.reply.hasDisapproval);
            intent.setClass(getContext(), CommentListActivity.class);
            getContext().startActivity(intent);
        } else if (v == commentText) {
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_RID", model.reply.id);
            intent.putExtra("BUNDLE_QID", model.reply.qid);
            intent.putExtra("BUNDLE_RUID", model.reply.replier.userId);
            intent.putExtra("BUNDLE_REPLYER_NAME", model.reply.replier.userName);
            if (model.question != null) {
                intent.putExtra("BUNDLE_ASKER_ID", model.question.asker.userId);
            }
            intent.putExtra("BUNDLE_TITLE", CommentListActivity.TYPE_COMMENT);
            intent.setClass(getContext(), CommentListActivity.class);
            getContext().startActivity(intent);
        } else if (replyPic == v && model.question != null) {
            Intent intent = new Intent();
            intent.setClass(getContext(), AlbumActivity.class);
            intent.putParcelableArrayListExtra("BUNDLE_PICS", model.question.getPicModels());
            intent.putExtra("BUNDLE_POSITION", model.question.picIndex);
            getContext().startActivity(intent);
        } else if (v == headerLayout && adModel != null) {
            Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
            intent.putExtra("id", adModel.id);
            getContext().startActivity(intent);
        } else if (v == itemImage && adModel != null) {
            Intent intent = new Intent();
            intent.setClass(getContext(), AlbumActivity.class);
            intent.putParcelableArrayListExtra("BUNDLE_PICS", adModel.getPics());
            // An article ad always opens its album at the first picture.
            intent.putExtra("BUNDLE_POSITION", 0);
            getContext().startActivity(intent);
        } else if (v == replyLeft){
            setRefreshImageView(true);
        } else if (v == replyRight){
            setRefreshImageView(false);
        }

    }


    @Override
    public void setInfo(Object model) {
        this.model = ((QuestionQualityModel) model);
        switch (this.model.itemType) {
            case 1:
                this.listLayout.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
                quLayout.setVisibility(View.VISIBLE);
                updateCounts();
                this.model.reply.replier.loadAvatar(avatar, true);

                // Without an expertise string, the second line shows the reply time; with one, the
                // time is left out.
                if (TextUtils.isEmpty(this.model.reply.replier.express)) {
                    userName.setText(this.model.reply.replier.userName);
                    expertise.setText(this.model.reply.getReplyTimeText());
                } else {
                    userName.setText(this.model.reply.replier.userName);
                    expertise.setText(this.model.reply.replier.express);
                }
                if (this.model.question != null) {
                    // getPicType decides the picture area. 0 means none, 1 a single image, 2 and 3
                    // a grid of that many columns, and 4 a single switchable image with arrows and
                    // the more indicator. Any other value hides everything, like 0.
                    switch (this.model.question.getPicType()) {
                        case 0:
                            picRoot.setVisibility(View.GONE);
                            picGrid.setVisibility(View.GONE);
                            replyPicMore.setVisibility(GONE);
                            showQuestionTitle(false);
                            break;
                        case 1:
                            picRoot.setVisibility(View.VISIBLE);
                            moreLayout.setVisibility(View.GONE);
                            picGrid.setVisibility(View.GONE);
                            replyPicMore.setVisibility(GONE);
                            // Type 1 always shows the first picture, whatever the current
                            // picIndex.
                            ImageLoader.loadImage(replyPic, ((PicModel) this.model.question.getPicModels().get(0)).srcLink);
                            showQuestionTitle(true);
                            break;
                        case 2:
                            picRoot.setVisibility(View.GONE);
                            replyPicMore.setVisibility(GONE);
                            picGrid.setVisibility(View.VISIBLE);
                            picGrid.setColumnCount(2);
                            picGrid.setPics(this.model.question.getPicModels());
                            showQuestionTitle(true);
                            break;
                        case 3:
                            picRoot.setVisibility(View.GONE);
                            moreLayout.setVisibility(View.GONE);
                            replyPicMore.setVisibility(GONE);
                            picGrid.setVisibility(View.VISIBLE);
                            picGrid.setColumnCount(3);
                            picGrid.setPics(this.model.question.getPicModels());
                            showQuestionTitle(true);
                            break;
                        case 4:
                            picRoot.setVisibility(View.VISIBLE);
                            moreLayout.setVisibility(View.VISIBLE);
                            picGrid.setVisibility(View.GONE);
                            replyPicMore.setVisibility(VISIBLE);
                            // Type 4 shows the picture at picIndex, so a rebound card keeps the
                            // picture the arrows last selected.
                            ImageLoader.loadImage(replyPic, ((PicModel) this.model.question.getPicModels().get(this.model.question.picIndex)).srcLink);
                            showQuestionTitle(true);
                            break;
                        default:
                            picRoot.setVisibility(View.GONE);
                            moreLayout.setVisibility(View.GONE);
                            picGrid.setVisibility(View.GONE);
                            replyPicMore.setVisibility(GONE);
                            showQuestionTitle(false);
                    }
                } else {
                    picRoot.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                    picGrid.setVisibility(View.GONE);
                    showQuestionTitle(false);
                }
                // The reply text is trimmed and collapsed to 4 lines unless the model's stored
                // expand flag says otherwise.
                content.setCollapsibleText(this.model.reply.content.trim(), 4, this.model.enabled, detailArea);
                if (!TextUtils.isEmpty(this.model.reply.replier.area)) {
                    address.setText(this.model.reply.replier.area);
                } else {
                    // The fallback label is used when the replier's area is empty.
                    address.setText("暂无位置");
                }
                commentText.setText(String.format("评论 %s", this.model.reply.cmtCount));
                // The comment label gets its click listener here rather than in initViews, so it
                // opens comments only after a type 1 bind.
                commentText.setOnClickListener(this);
                break;
            case 2:
                // The event, article and ad branches differ only in icon, title, the visibility of
                // the more link and the adapter. Each bind builds a fresh adapter filled from the
                // model's list.
                quLayout.setVisibility(View.GONE);
                this.listLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                ArrayList<EventModel> eventModelArrayList = this.model
                        .events;
                mainUserPhoto.setImageResource(R.drawable.icon_event);
                mainUserTitle.setText("活动");
                mainUserMore.setVisibility(View.INVISIBLE);
                EventListAdapter eventListAdapter = new EventListAdapter(getBaseActivity());
                eventListAdapter.addAll(eventModelArrayList);
                questionList.setAdapter(eventListAdapter);
                break;
            case 3:
                quLayout.setVisibility(View.GONE);
                this.listLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                ArrayList<ArticleModel> articleModels = this.model.articles;
                mainUserPhoto.setImageResource(R.drawable.icon_artcile);
                mainUserTitle.setText("致富经");
                // Only the article list shows the more link; in onClick it opens ArticleActivity.
                mainUserMore.setVisibility(View.VISIBLE);
                EventArticleAdapter eventArticleAdapter = new EventArticleAdapter
                        (getBaseActivity());
                eventArticleAdapter.addAll(articleModels);
                questionList.setAdapter(eventArticleAdapter);
                break;
            case 4:
                quLayout.setVisibility(View.GONE);
                this.listLayout.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                ArrayList<ADModel> adModels = this.model.ads;
                mainUserPhoto.setImageResource(R.drawable.icon_ad);
                mainUserTitle.setText("广告");
                mainUserMore.setVisibility(View.INVISIBLE);
                ADListAdapter adListAdapter = new ADListAdapter(getBaseActivity());
                adListAdapter.addAll(adModels);
                questionList.setAdapter(adListAdapter);
                break;
            case 5:
                quLayout.setVisibility(View.GONE);
                this.listLayout.setVisibility(View.GONE);
                // With no article ad the header is hidden. Otherwise the title, optional tag,
                // comment count and optional image are filled in, and the image is hidden when its
                // URL is empty.
                adModel = this.model.articleAd;
                if (adModel != null) {
                    headerLayout.setVisibility(View.VISIBLE);
                    nameText.setText(adModel.title);
                    if (!TextUtils.isEmpty(this.model.getTagText())) {
                        tagText.setVisibility(View.VISIBLE);
                        tagText.setText(this.model.getTagText());
                    } else {
                        tagText.setVisibility(View.GONE);
                    }
                    sourceText.setText("致富经");
                    commentsText.setText(String.format("评论 %s", adModel.commentCount));
                    if (!TextUtils.isEmpty(adModel.imageUrl)) {
                        itemImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(itemImage, adModel.imageUrl);
                    } else {
                        itemImage.setVisibility(View.GONE);
                    }
                } else {
                    headerLayout.setVisibility(View.GONE);
                }


                break;
            default:
                // Unknown item types leave the card with all three containers hidden.
                headerLayout.setVisibility(View.GONE);
                quLayout.setVisibility(View.GONE);
                this.listLayout.setVisibility(View.GONE);
                break;
        }
    }


}
