/*
 * Displays one circle message as a card and routes taps on it. initViews binds the child views and
 * the load-more listener, and setInfo fills them from a QuanMsgModel and stores that model.
 * onClick then uses the stored model either to ask the hosting list activity for more messages or
 * to open the detail screen. Clicks do nothing until setInfo has stored a model.
 */
package com.zaldetix.xy.quan.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.quan.model.QuanMsgModel;
import com.zaldetix.xy.quan.ui.QuanDetailActivity;
import com.zaldetix.xy.quan.ui.QuanMsgListActivity;
import com.zaldetix.xy.utils.ClickUtils;

public class QuanMsgCardView extends BaseCardView implements View.OnClickListener {
    /**
     * Stays null until setInfo receives a QuanMsgModel, and onClick returns early while it is
     * null.
     */
    private QuanMsgModel model;
    private CircleImageView userAvView;
    private TextView userNameText;
    private TextView timeText;
    private TextView titleText;
    private TextView picTextView;
    private ImageView picView;
    private ImageView zanView;

    public QuanMsgCardView(Context context) {
        super(context);
    }

    public QuanMsgCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuanMsgCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        userAvView = findView(R.id.quan_msg_card_user_av);
        userNameText = findView(R.id.quan_msg_card_user_name);
        timeText = findView(R.id.quan_msg_card_time);
        titleText = findView(R.id.quan_msg_card_title);
        picTextView = findView(R.id.quan_msg_card_pic_text);
        picView = findView(R.id.quan_msg_card_pic);
        zanView = findView(R.id.quan_msg_card_zan);

        // The card body listener is attached only in setInfo, so before data is bound only the
        // load-more view has a listener.
        loadMoreView.setOnClickListener(this);
    }

    @Override
    protected String getRefreshLoadingText() {
        return "点击加载更多消息";
    }

    @Override
    public int getLayoutId() {
        return R.layout.quan_msg_card_view;
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick flags are dropped before any work, so a quick double
        // tap does not start two loads or two activities.
        if(ClickUtils.isFastClick()) {
            return;
        }

        if(model == null) {
            return;
        }

        if(v == loadMoreView) {
            // The request passes this card's createTime to loadMsgs; if the card sits in any other
            // context, the tap is ignored.
            if(getContext() instanceof QuanMsgListActivity) {
                ((QuanMsgListActivity)getContext()).loadMsgs(model.createTime);
            }
        } else if(v == innerView) {
            Intent intent = new Intent();
            // The question id travels to QuanDetailActivity under the "BUNDLE_ID" extra key.
            intent.putExtra("BUNDLE_ID", model.qid);
            intent.setClass(getContext(), QuanDetailActivity.class);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void setInfo(Object object) {
        // Any other object type is ignored, leaving the previous model and view contents in place.
        if(object instanceof QuanMsgModel) {
            model = (QuanMsgModel)object;
            model.author.loadAvatar(userAvView, true);
            userNameText.setText(model.author.userName);
            timeText.setText(model.getTimeText());

            // msgType 0 shows the content and hides the like icon, and 1 does the reverse; any
            // other value leaves both views as a previous bind set them.
            if(model.msgType == 0) {// 回复
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(model.content);
                zanView.setVisibility(View.GONE);
            } else if(model.msgType == 1) {// 点赞
                titleText.setVisibility(View.GONE);
                zanView.setVisibility(View.VISIBLE);
            }

            // sourceType 1 shows the thumbnail, with a grey placeholder, and 0 shows the source
            // text; other values leave the earlier visibility unchanged.
            if(model.sourceType == 1) {// 图片
                picView.setVisibility(View.VISIBLE);
                picTextView.setVisibility(View.GONE);

                ImageLoader.displayImage(picView, model.sourceThumb, R.drawable.master_bg_grey);
            } else if(model.sourceType == 0) {// 文本
                picView.setVisibility(View.GONE);
                picTextView.setVisibility(View.VISIBLE);

                picTextView.setText(model.sourceContent);
            }

            innerView.setOnClickListener(this);
        }
    }
}
