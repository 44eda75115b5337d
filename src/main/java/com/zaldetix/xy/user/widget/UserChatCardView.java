/*
 * Card that draws one chat message on the right or left side, as an image thumbnail or as linked
 * text, with avatars of both parties. initViews finds every sub-view and registers this card as
 * click handler of the frames, the detail text and the inner view. setInfo picks the side by
 * comparing the message's fromUid with the current user's id and toggles the matching frames. A
 * tap on an image frame is forwarded to the OnChatCardClickListener given to the constructor that
 * takes a listener.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserChatModel;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

public class UserChatCardView extends BaseCardView implements View.OnClickListener {
    private RelativeLayout rightTopFrame;
    private RelativeLayout leftTopFrame;
    private RelativeLayout rightLayout;
    private RelativeLayout leftLayout;

    private ImageView rightImage;
    private ImageView leftImage;
    private ImageView leftAddressIcon;
    private ImageView rightIcon;
    private View rightFrame;
    private View leftFrame;

    private View leftUnTextBg;
    private View rightUnTextBg;
    private View leftTextBgView;
    private View rightTextBg;

    private View leftUnOrderIcon;
    private View leftOrderFrame;
    private View rightUnOrderIcon;
    private View rightOrderIcon;

    private TextView rightText;
    private TextView leftText;
    private TextView detailScriptText;

    private ImageView leftOrderImage;
    private ImageView rightOrderImage;

    private CircleImageView rightChatAvatar;
    private CircleImageView leftAvatar;
    private CircleImageView rightAvatar;
    private CircleImageView leftChatAvatar;

    /**
     * Re-read from UserManager on every setInfo; it is the reference for both avatar placement and
     * side selection.
     */
    private UserModel currentUser;

    private UserChatModel chatModel;

    /**
     * Set only by the constructor that takes a listener; cards built with an AttributeSet keep
     * null, and their image taps do nothing.
     */
    private OnChatCardClickListener clickListener;

    public UserChatCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserChatCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserChatCardView(Context context, OnChatCardClickListener userClickedListener) {
        super(context);
        clickListener = userClickedListener;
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

        rightUnOrderIcon = findView(R.id.chat_right_un_orderimage);
        rightOrderIcon = findView(R.id.chat_right_orderimage);

        rightChatAvatar = findView(R.id.chat_right_av);
        rightAvatar = findView(R.id.image_right_av);

        leftTextBgView = findView(R.id.chat_left_tvbg);
        leftUnTextBg = findView(R.id.chat_left_untvbg);
        leftUnOrderIcon = findView(R.id.chat_left_unorderimage);
        leftOrderFrame = findView(R.id.chat_left_orderimage);
        leftTopFrame = findView(R.id.chat_left_top_frame);
        leftTopFrame.setOnClickListener(this);
        leftLayout = findView(R.id.chat_left_layout);
        leftText = findView(R.id.chat_left_tv);
        leftImage = findView(R.id.chat_left_image);
        detailScriptText = findView(R.id.chat_detail_script_text);
        detailScriptText.setOnClickListener(this);
        leftFrame = findView(R.id.chat_left_frame);
        leftFrame.setOnClickListener(this);

        leftChatAvatar = findView(R.id.chat_left_av);
        leftAvatar = findView(R.id.image_left_av);
        leftAddressIcon = findView(R.id.icon_left_address);
        leftOrderImage = findView(R.id.chat_left_order_image);

        // The whole card also routes clicks to onClick, but only the two image frames lead to any
        // action there.
        getInnerView().setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_chat_user;
    }

    @Override
    public void onClick(View v) {
        // Image taps are forwarded only when the tap is not flagged by ClickUtils.isFastClick, a
        // message is bound, the view is one of the two image frames and the message has at least
        // one thumbnail.
        if (!ClickUtils.isFastClick()) {
            if (chatModel != null && (v == rightFrame || v == leftFrame)) {
                if (chatModel.picThumbs.size() > 0) {
                    if (clickListener != null) {
                        clickListener.onChatCardClick(chatModel);
                    }
                }
            }
        }
    }

    @Override
    public void setInfo(Object obj) {
        if (obj instanceof UserChatModel) {
            // Only UserChatModel objects are bound; any other object leaves the card unchanged.
            chatModel = (UserChatModel) obj;
            currentUser = UserManager.getInstance().getUserModel();
            // Avatar slots depend on sender.userId: when the current user sent the message, the
            // sender's avatar fills both right slots and the receiver's both left ones; otherwise
            // the two are swapped.
            if (currentUser.userId == chatModel.sender.userId) {
                chatModel.sender.loadAvatar(rightChatAvatar, true);
                chatModel.sender.loadAvatar(rightAvatar, true);

                chatModel.receiver.loadAvatar(leftChatAvatar, true);
                chatModel.receiver.loadAvatar(leftAvatar, true);
            } else {
                chatModel.receiver.loadAvatar(rightChatAvatar, true);
                chatModel.receiver.loadAvatar(rightAvatar, true);

                chatModel.sender.loadAvatar(leftChatAvatar, true);
                chatModel.sender.loadAvatar(leftAvatar, true);
            }
            // The detail text is hidden on each bind and no branch here shows it again.
            detailScriptText.setVisibility(View.GONE);

            // Messages sent by the current user are shown on the right side
            if (chatModel.fromUid == currentUser.userId) {
                // Side choice uses fromUid rather than sender.userId; each branch sets all four
                // frames, so no frame from the previous message stays visible.
                leftTopFrame.setVisibility(View.GONE);
                leftFrame.setVisibility(View.GONE);
                // A non-empty picThumbs list makes this an image message: only the first thumbnail
                // is shown and the text frame is hidden.
                if (chatModel.picThumbs.size() > 0) {
                    rightTopFrame.setVisibility(View.GONE);
                    rightFrame.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(rightImage, chatModel.picThumbs.get(0));

                } else {
                    rightTopFrame.setVisibility(View.VISIBLE);
                    // Text message: the bubble gets 5dp start and 3dp top padding, and
                    // rightUnTextBg and rightUnOrderIcon are shown while rightTextBg,
                    // rightOrderIcon, rightOrderImage and rightIcon are hidden.
                    rightLayout.setPadding(DensityUtils.dpToPx(5), DensityUtils.dpToPx(3), 0, 0);
                    rightUnTextBg.setVisibility(View.VISIBLE);
                    rightUnOrderIcon.setVisibility(View.VISIBLE);
                    rightTextBg.setVisibility(View.GONE);
                    rightOrderIcon.setVisibility(View.GONE);
                    rightOrderImage.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.GONE);

                    rightFrame.setVisibility(View.GONE);
                    // Text is fixed at 16sp, and LinkMovementMethod lets links in the spannable
                    // content be tapped.
                    rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    rightText.setMovementMethod(LinkMovementMethod.getInstance());
                    rightText.setText(chatModel.getSpannableContent());
                }
            } else {

                // Messages from anyone else take the left side, and both right frames are hidden.
                rightTopFrame.setVisibility(View.GONE);
                rightFrame.setVisibility(View.GONE);
                if (chatModel.picThumbs.size() > 0) {
                    leftTopFrame.setVisibility(View.GONE);
                    leftFrame.setVisibility(View.VISIBLE);
                    // Shows only the first thumbnail, as on the right side.
                    ImageLoader.displayImage(leftImage, chatModel.picThumbs.get(0));

                } else {
                    leftTopFrame.setVisibility(View.VISIBLE);
                    // Mirror of the right-side text layout: 5dp padding on the end instead of the
                    // start, and the same visibility choices for the left counterparts.
                    leftLayout.setPadding(0, DensityUtils.dpToPx(3), DensityUtils.dpToPx(5), 0);
                    leftUnTextBg.setVisibility(View.VISIBLE);
                    leftUnOrderIcon.setVisibility(View.VISIBLE);
                    leftTextBgView.setVisibility(View.GONE);
                    leftOrderFrame.setVisibility(View.GONE);

                    leftOrderImage.setVisibility(View.GONE);
                    leftAddressIcon.setVisibility(View.GONE);


                    leftFrame.setVisibility(View.GONE);
                    leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    leftText.setMovementMethod(LinkMovementMethod.getInstance());
                    leftText.setText(chatModel.getSpannableContent());
                }
            }
        }

    }

}
