/*
 * Fading share sheet whose tip image depends on a SharePopupWindowType. onCreateView inflates the
 * layout, binds the background, panel, close and detail views, and wires the share buttons to one
 * listener. That listener maps the id to a platform code, starts the share through
 * ShareDispatcher, reports the URL with a ShareRequest and dismisses. onShow and onHide run 300 ms
 * alpha animations on the background and the panel, and the panel's animation drives setAnimating.
 * setType may come before or after the view exists, because updateTipImage runs at both points.
 */
package com.zaldetix.xy.share;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.PopupBase;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.eshop.ui.ScoreHelpDetailActivity;
import com.zaldetix.xy.user.request.ShareRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

public class SharePopupWindow extends PopupBase implements View.OnClickListener {
    /**
     * Selects the tip drawable; shop has no case in updateTipImage, so it keeps the image from the
     * layout.
     */
    public enum SharePopupWindowType {
        usercard,
        artcile,
        question,
        question_succ,
        replay_succ,
        shop
    }

	private SharePopupWindowType type;
	private ShareDispatcher dispatcher;
	private View bgView;
	private View contentView3;
	private View closeView;
	private ShareContent content;
    private ImageView tipImageView;
    private View detailButton;

	public SharePopupWindow(BaseActivity activity,ShareContent content) {
		super(activity);
		this.content=content;
	}


    /**
     * Returns early until both the view and a type exist, so whichever of onCreateView and setType
     * runs second applies the image.
     */
    private void updateTipImage() {
        if (tipImageView == null || type == null) {
            return;
        }
        switch (type) {
            case usercard:
            tipImageView.setImageResource(R.drawable.share_tip5);
                break;
            case question_succ:
                tipImageView.setImageResource(R.drawable.share_tip);
                break;
            case replay_succ:
                tipImageView.setImageResource(R.drawable.share_tip2);
                break;
            case question:
                tipImageView.setImageResource(R.drawable.share_tip3);
                break;
            case artcile:
                tipImageView.setImageResource(R.drawable.share_tip4);
                break;
        }
    }

	@Override
	protected void onShow() {
		contentView.setVisibility(View.VISIBLE);
		// Only the panel animation sets the animating flag; the background fades in from 0.6 alpha
		// at the same time and is not tracked.
		AlphaAnimation animation = new AlphaAnimation(0f,1f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				setAnimating(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setAnimating(false);
			}
		});

		AlphaAnimation animation2 = new AlphaAnimation(0.6f,1f);
		animation2.setInterpolator(new AccelerateInterpolator());
		animation2.setDuration(300);

		bgView.startAnimation(animation2);
		contentView3.startAnimation(animation);
	}

    @Override
    protected void onCreateView(Context context) {
        // Inflated with a null parent, so layout params on the root tag are not applied.
        contentView =  LayoutInflater.from(context).inflate(getContentLayoutId(), null);
        bgView = contentView.findViewById(R.id.bg);
        // onClick does nothing for the background or the panel, so these registrations only make
        // them clickable, and a tap on them does nothing.
        bgView.setOnClickListener(this);
        contentView3 = contentView.findViewById(R.id.content);
        contentView3.setOnClickListener(this);
        closeView=contentView.findViewById(R.id.share_close);
        closeView.setOnClickListener(this);
        tipImageView = contentView.findViewById(R.id.share_tip_id);
        updateTipImage();
        detailButton = contentView.findViewById(R.id.detail_btn);
        detailButton.setOnClickListener(this);
        dispatcher = new ShareDispatcher();

		View.OnClickListener listener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
					// 0: QQ, 1: Qzone, 2: WeChat session, 3: WeChat timeline
					int shareType=-1;
					switch(v.getId()){
					case R.id.share_qq:
						shareType=0;
						break;
					case R.id.share_qzone:
						shareType=1;
						break;
					case R.id.share_wx:
						shareType=2;
                        // Statistics events are logged only for the two WeChat buttons, before the
                        // share starts.
                        StatisticsUtils.onEvent("common_share_wx");
						break;
					case R.id.share_wxf:
						StatisticsUtils.onEvent("common_share_quan");
						shareType=3;
						break;
					}
					if(shareType>=0){
                        ShareRequest request = new ShareRequest();
                        request.addParam("url", SharePopupWindow.this.content.getTargetUrl());
                        ToastHelper.getInstance().setText("加载中，请稍后～").show();
						dispatcher.share(shareType, content, getActivity());
                        getActivity().apiClient.send(request, new ApiCallback());
					}
					dismiss();
			}
		};
		// Only these three buttons get the share listener.
		contentView.findViewById(R.id.share_qq).setOnClickListener(listener);
		contentView.findViewById(R.id.share_wx).setOnClickListener(listener);
		contentView.findViewById(R.id.share_wxf).setOnClickListener(listener);
	}

    public void setType(SharePopupWindowType type) {
        this.type = type;
        updateTipImage();
    }

	@Override
	protected void onHide() {
		AlphaAnimation animation = new AlphaAnimation(1f,0f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				setAnimating(true);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is set only once the fade ends, so the panel stays drawn while it fades
				// out.
				setAnimating(false);
				contentView.setVisibility(View.GONE);
			}
		});
		
		// On hide the background fades all the way to 0, unlike the 0.6 it starts from on show.
		AlphaAnimation animation2 = new AlphaAnimation(1f,0f);
		animation2.setInterpolator(new AccelerateInterpolator());
		animation2.setDuration(300);
		
		bgView.startAnimation(animation2);
		contentView3.startAnimation(animation);
	}

    protected int getContentLayoutId() {
		return R.layout.popupwindow_share_new;
	}

	@Override
	public void onRelease() {

	}

    /**
     * Close and detail are checked separately; any other view falls through with no effect.
     */
    @Override
    public void onClick(View v) {
        if (v == closeView) {
            dismiss();
        }
        // Opens the score help screen without dismissing the popup.
        if (v == detailButton) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ScoreHelpDetailActivity.class);
            getActivity().startActivity(intent);
        }
    }
}
