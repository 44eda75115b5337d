/*
 * Renders one chat message as a card and, on tap, refreshes that message's event state from the
 * server. setInfo picks the layout from the model's event code and from whether the sender uid
 * matches the logged-in user. The user's own messages go to the right column and the other party's
 * to the left. Event codes other than 0, 1, 5 and 6 become a centered notice in scriptText.
 * Tapping a message frame or the notice calls requestChatDetail, which stores the returned state
 * in the model, re-runs setInfo and then reports the matching action to the ChatActionCallback.
 * chatModel and currentUser are written only by setInfo and are read by both the click path and
 * the response handler.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.ChatModel;
import com.zaldetix.xy.question.request.PayQuestionEventStateRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionChatCardView extends BaseCardView implements View.OnClickListener {

    /**
     * Right-column views show messages whose uid equals the logged-in user's id; the left-column
     * fields below mirror them for the other party.
     */
    private TextView rightText;

    private ImageView rightImage;

    private ImageView rightIcon;

    private CircleImageView rightAvatar;

    private CircleImageView rightAvatarImage;

    private RelativeLayout rightLayout;

    private TextView leftText;

    private ImageView leftImage;

    private ImageView leftIcon;

    private CircleImageView leftAvatar;

    private CircleImageView leftAvatarImage;

    private RelativeLayout leftLayout;

    /**
     * The plain frames hold a picture message and the top frames hold text, event and order
     * bubbles; setInfo shows at most one of each pair per side.
     */
    private View rightFrame;

    private View leftFrame;

    /**
     * Centered notice line, visible only for event codes outside 0, 1, 5 and 6.
     */
    private TextView scriptText;

    private ImageView leftOrderImage;

    private ImageView rightOrderImage;

    /**
     * Bound by setInfo; its eventCode is overwritten with the state returned by requestChatDetail
     * before the card is re-rendered.
     */
    private ChatModel chatModel;

    /**
     * Only the constructor that takes a callback sets this; cards built from XML keep it null, so
     * every action and JSON callback is skipped for them.
     */
    private ChatActionCallback listener;

    /**
     * Re-read from UserManager on each setInfo; it decides the column for each message and whether
     * the action callbacks fire.
     */
    private UserModel currentUser;

    private View leftOrderFrame;

    private View rightOrderFrame;

    /**
     * The "Un" background and order views are shown for text and event 1/5 bubbles, and the plain
     * ones for event 6 order bubbles; each branch swaps them explicitly.
     */
    private View rightTextBg;

    private View rightUnTextBg;

    private View leftTextBg;

    private View leftUnTextBg;

    private View leftUnOrderImage;

    private View rightUnOrderImage;

    private RelativeLayout leftTopFrame;

    private RelativeLayout rightTopFrame;

    public QuestionChatCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionChatCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The only constructor that wires a listener for chat actions.
     */
    public QuestionChatCardView(Context context, ChatActionCallback listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Concatenates the three parts and styles just the middle one, e.g. first of 12 characters and
     * highlight of 4 give spans over [12, 16); first and highlightText must be non-null because
     * their lengths set the span bounds.
     */
    private void setHighlightText(String first,String highlightText,String last){
        SpannableStringBuilder ssb = new SpannableStringBuilder(String.format("%s%s%s",first,highlightText,last));
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.parseColor("#7BC200"));
        ssb.setSpan(colorSpan,first.length(),first.length()+highlightText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes the 16 a dip value, so the highlighted words scale with screen
        // density, not with the user's font setting.
        AbsoluteSizeSpan sizeSpan=new AbsoluteSizeSpan(16,true);
        ssb.setSpan(sizeSpan,first.length(),first.length()+highlightText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        scriptText.setText(ssb);
    }

    /**
     * Asks the server for the current state of this message by its id; called only from onClick,
     * after chatModel has been bound, so chatModel and currentUser are non-null here.
     */
    private void requestChatDetail() {
        PayQuestionEventStateRequest request = new PayQuestionEventStateRequest();
        request.addParam("msgid", "" + chatModel.id);
        getBaseActivity().apiClient.send(request, new ApiCallback() {
            // Filled by parseData from the response; if parseData has not stored them, state stays
            // 0 and lastEvent stays null.
            int state = 0;
            JSONObject lastEvent;

            @Override
            public void onSuccess(String data, boolean isFromCache) {
                super.onSuccess(data, isFromCache);
                // The state is written into the model before setInfo runs, so the redraw and the
                // checks below see the fresh eventCode.
                chatModel.eventCode = state;
                if (listener != null) {
                    // The raw last event is handed on even when errNo reports a failure, because
                    // this call comes before the errNo check.
                    listener.onJsonReceived(lastEvent);
                }
                // Re-rendering also refreshes currentUser, which the switch below compares
                // against.
                setInfo(chatModel);
                // Actions fire only on a zero error number; on an error the card is redrawn and
                // nothing else happens.
                if (errNo != 0) {
                    return;
                }
                // Event 0 reports only picture messages; events 1, 5 and 11 need eventCode 0 and a
                // message sent by the other party; event 6 always reports. For example, event 1
                // from the other party with state 0 calls onIndexSelected, while state 1 calls
                // nothing.
                switch (chatModel.event) {
                    case 0:
                        if (chatModel.picThumbs.size() > 0) {
                            if (listener != null) {
                                listener.onChatSent(chatModel);
                            }
                        }
                        break;
                    case 1:
                        if (chatModel.eventCode == 0
                                && chatModel.uid != currentUser.userId) {
                            if (listener != null) {
                                listener.onIndexSelected(chatModel.id);
                            }
                        }
                        break;
                    case 5:
                        if (chatModel.eventCode == 0
                                && chatModel.uid != currentUser.userId) {
                            if (listener != null) {
                                listener.onAddressPicked(chatModel.id, chatModel.address);
                            }
                        }
                        break;
                    case 6:
                        if (listener != null) {
                            listener.onTextEntered(chatModel.id, chatModel.eventExtra1);
                        }
                        break;
                    case 11:
                        if (chatModel.eventCode == 0
                                && chatModel.uid != currentUser.userId) {
                            if (listener != null) {
                                listener.onReset();
                            }
                        }
                        break;
                }
            }

            @Override
            public void parseData(JSONObject data, boolean isFromcache) throws JSONException {
                super.parseData(data, isFromcache);
                state = data.optInt("state");
                lastEvent = data.optJSONObject("lastevent");
            }
        });
    }

    @Override
    protected void initViews() {
        rightTopFrame = findView(R.id.chat_right_top_frame);
        rightTopFrame.setOnClickListener(this);
        rightLayout = findView(R.id.chat_right_layout);
        rightFrame = findView(R.id.chat_right_frame);
        rightFrame.setOnClickListener(this);
        rightText = findView(R.id.chat_right_tv);
        rightImage = findView(R.id.chat_right_image);
        rightIcon = findView(R.id.icon_right_image);
        rightOrderImage = findView(R.id.chat_right_order_image);
        rightTextBg = findView(R.id.chat_right_tvbg);
        rightUnTextBg = findView(R.id.chat_right_untvbg);
        rightUnOrderImage = findView(R.id.chat_right_un_orderimage);
        rightOrderFrame = findView(R.id.chat_right_orderimage);
        rightAvatar = findView(R.id.chat_right_av);
        rightAvatarImage = findView(R.id.image_right_av);
        leftTextBg = findView(R.id.chat_left_tvbg);
        leftUnTextBg = findView(R.id.chat_left_untvbg);
        leftUnOrderImage = findView(R.id.chat_left_unorderimage);
        leftOrderFrame = findView(R.id.chat_left_orderimage);
        leftTopFrame = findView(R.id.chat_left_top_frame);
        leftTopFrame.setOnClickListener(this);
        leftLayout = findView(R.id.chat_left_layout);
        leftText = findView(R.id.chat_left_tv);
        leftImage = findView(R.id.chat_left_image);
        scriptText = findView(R.id.chat_detail_script_text);
        scriptText.setOnClickListener(this);
        leftFrame = findView(R.id.chat_left_frame);
        leftFrame.setOnClickListener(this);
        leftAvatar = findView(R.id.chat_left_av);
        leftAvatarImage = findView(R.id.image_left_av);
        leftIcon = findView(R.id.icon_left_address);
        leftOrderImage = findView(R.id.chat_left_order_image);
        // The inner view is registered too, but onClick acts only on the top frames, picture
        // frames and scriptText, so taps elsewhere on the card do nothing.
        getInnerView().setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_chat_question;
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any request is sent.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // A card that has never been bound has no message id to ask about.
        if (chatModel == null) {
            return;
        }
        if (view == rightTopFrame || view == rightFrame || view == leftTopFrame || view == scriptText || view == leftFrame) {
            requestChatDetail();
        }
    }

    @Override
    public void setInfo(Object data) {
        // Data of any other type is ignored and leaves the card as it was.
        if (data instanceof ChatModel) {
            chatModel = (ChatModel) data;
            currentUser = UserManager.getInstance().getUserModel();
            // When the user is the replier, the replier's avatar goes on the right; otherwise the
            // asker's does, so the right column always shows the side the current user is assumed
            // to be on.
            if (currentUser.userId == chatModel.replier.userId) {
                chatModel.replier.loadAvatar(rightAvatar, true);
                chatModel.replier.loadAvatar(rightAvatarImage, true);
                chatModel.asker.loadAvatar(leftAvatar, true);
                chatModel.asker.loadAvatar(leftAvatarImage, true);
            } else {
                chatModel.asker.loadAvatar(rightAvatar, true);
                chatModel.asker.loadAvatar(rightAvatarImage, true);
                chatModel.replier.loadAvatar(leftAvatar, true);
                chatModel.replier.loadAvatar(leftAvatarImage, true);
            }

            // Event 0 is an ordinary message: a picture shows only its first thumbnail in the
            // picture frame, and text goes in a bubble.
            if (chatModel.event == 0) {
                scriptText.setVisibility(View.GONE);
                if (chatModel.uid == currentUser.userId) {
                    leftTopFrame.setVisibility(View.GONE);
                    leftFrame.setVisibility(View.GONE);
                    if (chatModel.picThumbs.size() > 0) {
                        rightTopFrame.setVisibility(View.GONE);
                        rightFrame.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(rightImage, chatModel.picThumbs.get(0));
                    } else {
                        rightTopFrame.setVisibility(View.VISIBLE);
                        // Padding is set on every render because setInfo runs again on the same
                        // view after each refresh, and the event 1/5 branch uses a larger top
                        // inset.
                        rightLayout.setPadding(DensityUtils.dpToPx(5), DensityUtils.dpToPx(3), 0, 0);
                        rightUnTextBg.setVisibility(View.VISIBLE);
                        rightUnOrderImage.setVisibility(View.VISIBLE);
                        rightTextBg.setVisibility(View.GONE);
                        rightOrderFrame.setVisibility(View.GONE);
                        rightOrderImage.setVisibility(View.GONE);
                        rightIcon.setVisibility(View.GONE);
                        rightFrame.setVisibility(View.GONE);
                        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        // LinkMovementMethod makes the link spans from getLinkedContent respond to
                        // taps inside the bubble.
                        rightText.setMovementMethod(LinkMovementMethod.getInstance());
                        rightText.setText(chatModel.getLinkedContent());
                    }
                } else {
                    rightTopFrame.setVisibility(View.GONE);
                    rightFrame.setVisibility(View.GONE);
                    if (chatModel.picThumbs.size() > 0) {
                        leftTopFrame.setVisibility(View.GONE);
                        leftFrame.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(leftImage, chatModel.picThumbs.get(0));
                    } else {
                        leftTopFrame.setVisibility(View.VISIBLE);
                        leftLayout.setPadding(0, DensityUtils.dpToPx(3), DensityUtils.dpToPx(5), 0);
                        leftUnTextBg.setVisibility(View.VISIBLE);
                        leftUnOrderImage.setVisibility(View.VISIBLE);
                        leftTextBg.setVisibility(View.GONE);
                        leftOrderFrame.setVisibility(View.GONE);
                        leftOrderImage.setVisibility(View.GONE);
                        leftIcon.setVisibility(View.GONE);
                        leftFrame.setVisibility(View.GONE);
                        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        leftText.setMovementMethod(LinkMovementMethod.getInstance());
                        leftText.setText(chatModel.getLinkedContent());
                    }
                }
            } else if (chatModel.event == 1
                    || chatModel.event == 5) {
                // Events 1 and 5 share one bubble layout with an icon and fixed text; only the
                // icon and wording differ by event and side.
                scriptText.setVisibility(View.GONE);
                rightFrame.setVisibility(View.GONE);
                leftFrame.setVisibility(View.GONE);
                leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if (chatModel.uid == currentUser.userId) {
                    rightTopFrame.setVisibility(View.VISIBLE);
                    // An 18dp top inset, against 3dp for text and order bubbles, leaves room for
                    // the icon shown beside the text.
                    rightLayout.setPadding(DensityUtils.dpToPx(5), DensityUtils.dpToPx(18), 0, 0);
                    rightUnTextBg.setVisibility(View.VISIBLE);
                    rightUnOrderImage.setVisibility(View.VISIBLE);
                    rightTextBg.setVisibility(View.GONE);
                    rightOrderFrame.setVisibility(View.GONE);
                    leftTopFrame.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.VISIBLE);
                    rightOrderImage.setVisibility(View.GONE);
                    // Event 1 picks the first drawable of each pair, event 5 the second; the fixed
                    // text chosen below follows the same rule.
                    rightIcon.setImageResource(chatModel.event == 1 ?
                            R.drawable.icon_chat_list_chufang : R.drawable.icon_chat_right_address);
                    rightText.setText(chatModel.event == 1 ? ("我正在向您发送解决方案邀请")
                            : ("我发送了收货信息"));
                } else {
                    rightTopFrame.setVisibility(View.GONE);
                    leftTopFrame.setVisibility(View.VISIBLE);
                    leftLayout.setPadding(0, DensityUtils.dpToPx(18), DensityUtils.dpToPx(5), 0);
                    leftUnTextBg.setVisibility(View.VISIBLE);
                    leftUnOrderImage.setVisibility(View.VISIBLE);
                    leftTextBg.setVisibility(View.GONE);
                    leftOrderFrame.setVisibility(View.GONE);
                    leftIcon.setVisibility(View.VISIBLE);
                    leftOrderImage.setVisibility(View.GONE);
                    leftIcon.setImageResource(chatModel.event == 1 ?
                            R.drawable.icon_chat_list_left_chufang : R.drawable.icon_chat_address_image);
                    leftText.setText(chatModel.event == 1 ? ("这个问题我有解决方案，请点击填写您的收货地址")
                            : ("点击开具解决方案"));
                }
            } else if (chatModel.event == 6) {
                // Event 6 is an order bubble with 12sp text and an image loaded from eventExtra2,
                // falling back to ic_loading_fail.
                scriptText.setVisibility(View.GONE);
                rightFrame.setVisibility(View.GONE);
                leftFrame.setVisibility(View.GONE);
                if (chatModel.uid == currentUser.userId) {
                    leftTopFrame.setVisibility(View.GONE);
                    rightTopFrame.setVisibility(View.VISIBLE);
                    rightLayout.setPadding(DensityUtils.dpToPx(5), DensityUtils.dpToPx(3), 0, 0);
                    rightIcon.setVisibility(View.GONE);
                    rightUnTextBg.setVisibility(View.GONE);
                    rightUnOrderImage.setVisibility(View.GONE);
                    rightTextBg.setVisibility(View.VISIBLE);
                    rightOrderFrame.setVisibility(View.VISIBLE);
                    // On the right-side branch the left backgrounds are reset too, although the
                    // left top frame is hidden at the same time.
                    leftUnTextBg.setVisibility(View.VISIBLE);
                    leftUnOrderImage.setVisibility(View.VISIBLE);
                    leftTextBg.setVisibility(View.GONE);
                    leftOrderFrame.setVisibility(View.GONE);
                    rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    rightText.setText("您有一个订单需要查阅，请您仔细核对所购买的商品和价格～");
                    rightOrderImage.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(rightOrderImage, chatModel.eventExtra2, R.drawable.ic_loading_fail);
                } else {
                    rightTopFrame.setVisibility(View.GONE);
                    leftTopFrame.setVisibility(View.VISIBLE);
                    leftLayout.setPadding(0, DensityUtils.dpToPx(3), DensityUtils.dpToPx(5), 0);
                    leftUnTextBg.setVisibility(View.GONE);
                    leftUnOrderImage.setVisibility(View.GONE);
                    leftTextBg.setVisibility(View.VISIBLE);
                    leftOrderFrame.setVisibility(View.VISIBLE);
                    leftIcon.setVisibility(View.GONE);
                    leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    leftText.setText("您有一个订单需要查阅，请您仔细核对所购买的商品和价格～");
                    leftOrderImage.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(leftOrderImage, chatModel.eventExtra2, R.drawable.ic_loading_fail);
                }
            } else {
                // Every remaining event hides all four bubble frames and writes only the centered
                // notice.
                scriptText.setVisibility(View.VISIBLE);
                rightTopFrame.setVisibility(View.GONE);
                leftTopFrame.setVisibility(View.GONE);
                leftFrame.setVisibility(View.GONE);
                rightFrame.setVisibility(View.GONE);
                // Event 7 shows the message content with its links; the other codes build wording
                // from eventExtra1 and eventExtra2.
                if (chatModel.event == 7) {
                    scriptText.setText(chatModel.getLinkedContent());
                } else if (chatModel.event == 11) {
                    if (chatModel.uid != currentUser.userId) {
                        // The receiving side gets a prompt whose trailing words are highlighted;
                        // the sender side sees eventExtra1, or a fixed ending line when that is
                        // empty.
                        setHighlightText("您还未对服务进行感谢评价","点击感谢","");
                    } else {
                        scriptText.setText(!TextUtils.isEmpty(chatModel.eventExtra1) ? chatModel.eventExtra1
                                : "您结束了本次服务");
                    }
                } else if (chatModel.event == 8) {
                    // Events 8 and 9 share the same text: eventExtra1 when it is non-empty,
                    // otherwise a 30-minute timeout notice worded for the sender or for the other
                    // party.
                    scriptText.setText(chatModel.uid == currentUser.userId ? (!TextUtils.isEmpty(chatModel.eventExtra1) ? chatModel.eventExtra1
                            : "由于您30分钟未响应本次服务已结束") : (!TextUtils.isEmpty(chatModel.eventExtra1) ? chatModel.eventExtra1
                            : "由于对方30分钟未响应本次服务已结束"));
                } else if (chatModel.event == 9) {
                    scriptText.setText(chatModel.uid == currentUser.userId ? (!TextUtils.isEmpty(chatModel.eventExtra1) ? chatModel.eventExtra1
                            : "由于您30分钟未响应本次服务已结束") : (!TextUtils.isEmpty(chatModel.eventExtra1) ? chatModel.eventExtra1
                            : "由于对方30分钟未响应本次服务已结束"));
                } else if (chatModel.event == 13) {
                    // Events 13 and 14 share the same text, which embeds the cancellation reason
                    // from eventExtra1 as given, with no empty check.
                    scriptText.setText(chatModel.uid == currentUser.userId ? ("您因为" + chatModel.eventExtra1 + "\n已取消了本次服务")
                            : ("对方因为" + chatModel.eventExtra1 + "\n已取消了本次服务"));
                } else if (chatModel.event == 14) {
                    scriptText.setText(chatModel.uid == currentUser.userId ? ("您因为" + chatModel.eventExtra1 + "\n已取消了本次服务")
                            : ("对方因为" + chatModel.eventExtra1 + "\n已取消了本次服务"));
                } else if (chatModel.event == 15) {
                    if (chatModel.uid == currentUser.userId) {
                        scriptText.setText("您已评价了对方的服务,可以点击右上角查看评价");
                    } else {
                        // eventExtra2 is parsed as an integer here, so it must hold digits; a
                        // value above 0 picks the star rating with thanks in coins, and 0 or less
                        // picks the plain rating line.
                        int error = Integer.parseInt(chatModel.eventExtra2);
                        scriptText.setText(error > 0 ? ("对方给了您" + chatModel.eventExtra1 + "星好评并感谢了" + chatModel.eventExtra2 + "金币")
                                : ("对方给了您" + chatModel.eventExtra1 + "星评价,要加油!"));
                    }
                } else if (chatModel.event == 16) {
                    if (chatModel.uid == currentUser.userId) {
                        scriptText.setText("您因为" + chatModel.eventExtra1 + "\n选择换个专家来回答该问题");
                    } else {
                        scriptText.setText("对方因为" + chatModel.eventExtra1 + "\n选择换个专家来回答该问题");
                    }
                } else {
                    // Any other code falls back to eventExtra1, or a fixed ending line when that
                    // is empty.
                    scriptText.setText(!TextUtils.isEmpty(chatModel.eventExtra1) ? chatModel.eventExtra1
                            : "结束了会话");
                }
            }
        }
    }
}
