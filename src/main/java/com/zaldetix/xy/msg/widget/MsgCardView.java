package com.zaldetix.xy.msg.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.feedback.ui.FeedBackActivity;
import com.zaldetix.xy.msg.model.MsgModel;
import com.zaldetix.xy.question.ui.CommentListActivity;
import com.zaldetix.xy.question.ui.QuestionDetailListActivity;
import com.zaldetix.xy.store.expert.ui.CancelDetailActivity;
import com.zaldetix.xy.store.expert.ui.OrderDetailActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

public class MsgCardView extends BaseCardView implements View.OnClickListener{

    private TextView timeView;
    private TextView typeTitleView;
    private TextView titleView;
    private TextView contentView;
    private TextView callbackView;
	private MsgModel model;
	private MsgActionListener listener;

    public MsgCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MsgCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgCardView(Context context, MsgActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        typeTitleView    = findView(R.id.msg_type_title);
        timeView         = findView(R.id.msg_time);
        titleView        = findView(R.id.msg_title);
        contentView      = findView(R.id.msg_content);
        callbackView     = findView(R.id.msg_callback_lala);
        innerView.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_msg;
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
		if (v == innerView) {
		    listener.onAction(model);
		}
	}

	public void setAction(final MsgModel model) {

		final Intent intent = new Intent();
		switch (model.type) {
		case 110:
			intent.setClass(getContext(), FeedBackActivity.class);
			break;
		case 603:
			intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL",
                    model.extraString);
            intent.putExtra("BUNDLE_TITLE", true);
            intent.putExtra("BUNDLE_COMMON_WEBVIEW_TITLE",
                    model.title);
            intent.setClass(getBaseActivity(), NongysWebViewActivity.class);
			break;
		case 100:
        case 101:
		case 111:
		case 112:
		case 131:
		case 113:
		case 115:
		case 114:
		case 116:
		case 132:
		case 117:
		case 118:
		case 121:
		case 123:
		case 124:
        case 130:
			intent.setClass(getContext(), QuestionDetailListActivity.class);
			intent.putExtra("BUNDLE_QID", model.extraId1);
			break;
		case 120:
		case 122:
		case 125:
			intent.setClass(getContext(), CommentListActivity.class);
			intent.putExtra("BUNDLE_RID", model.extraId1);
			intent.putExtra("BUNDLE_QID", model.extraId2);
			intent.putExtra("BUNDLE_RUID", model.extraId3);
			intent.putExtra("BUNDLE_REPLYER_NAME", model.extraName3);
			intent.putExtra("BUNDLE_ASKER_ID", model.extraId4);
			intent.putExtra("BUNDLE_TITLE", CommentListActivity.TYPE_COMMENT);
			break;
		case 128:
		case 129:
			intent.setClass(getContext(), CommentListActivity.class);
			intent.putExtra("BUNDLE_RID", model.extraId1);
			intent.putExtra("BUNDLE_QID", model.extraId2);
			intent.putExtra("BUNDLE_RUID", model.extraId3);
			intent.putExtra("BUNDLE_REPLYER_NAME", model.extraName3);
			intent.putExtra("BUNDLE_ASKER_ID", model.extraId4);
			intent.putExtra("BUNDLE_TITLE", CommentListActivity.TYPE_DISAPPROVAL);
			break;
		case 601:
			intent.setClass(getContext(), ArticleDetailActivity.class);
			intent.putExtra("id", model.extraId1);
			break;
		case 503:
        case 505:
			intent.setClass(getContext(), OrderDetailActivity.class);
			intent.putExtra("id", model.extraId1);
			break;
		case 504:
			intent.setClass(getContext(), CancelDetailActivity.class);
			intent.putExtra("pathurl", "http://app.example:8088/shop/order/returndetail");
			intent.putExtra("id", model.extraId1);
			break;
		}

		getInnerView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (intent.getComponent() != null) {
					getContext().startActivity(intent);
				}
			}
		});
	}
    
	@Override
    public void setInfo(Object info) {
        if (info instanceof MsgModel) {
            model = (MsgModel)info;
            typeTitleView.setText(model.typeTitle);
            timeView.setText(model.getCreateTimeText());
            if (!TextUtils.isEmpty(model.content)) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(model.content);
            } else {
                contentView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(model.title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (((MsgModel)info).type==131 && ((MsgModel)info).finished < 1 && callbackView != null) { 
            	callbackView.setVisibility(View.VISIBLE); 
            } else if (callbackView != null) {
            	callbackView.setVisibility(View.GONE);
            }
            setAction(model);
        }
    }
	
}
