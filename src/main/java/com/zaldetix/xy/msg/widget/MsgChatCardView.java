package com.zaldetix.xy.msg.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.msg.model.MsgChatModel;
import com.zaldetix.xy.user.ui.ChatActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.TimeFormatter;

public class MsgChatCardView extends BaseCardView implements View.OnClickListener{

    private TextView timeView;
    private ViewStub headerStub;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView buttonView;
    private View lineView;
    private View bodyView;
	private MsgChatModel model;
	private ChatCardListener listener;

    public MsgChatCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MsgChatCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgChatCardView(Context context, ChatCardListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        avatarView    = findView(R.id.av);
        nameView      = findView(R.id.name);
        buttonView    = findView(R.id.button);
        lineView      = findView(R.id.line);
        headerStub    = findView(R.id.headerview);
        bodyView      = findView(R.id.bodyview);
        timeView      = findView(R.id.msg_time);
        bodyView.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_msg_chat;
    }

    @Override
    protected String getRefreshLoadingText() {
        return "点击加载更多消息";
    }

    @Override
    protected String getRefreshNoMoreText() {
        return "暂无更多";
    }

	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastClick() || model == null) return;
		Intent intent = new Intent();
        intent.putExtra("BUNDLE_TOUID", model.uid);
        intent.setClass(getBaseActivity(), ChatActivity.class);
        getContext().startActivity(intent);
	}
    
	@Override
    public void setInfo(Object info) {
        if (info instanceof MsgChatModel) {
            model = (MsgChatModel)info;
            nameView.setText(TimeFormatter.highlightMarkers(model.name));
            timeView.setText(model.getLatestTimeText());
            ImageLoader.loadImage(avatarView, model.portraitUrl, R.drawable.av_default_circle);
        }
    }
	
}
