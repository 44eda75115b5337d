/*
 * Popup menu of five share buttons over one ShareContent. A tap maps the button id to a platform
 * code, starts the share through ShareDispatcher, sends a ShareRequest carrying the target URL and
 * closes the menu. The cancel view only closes the menu.
 */
package com.zaldetix.xy.share;

import android.view.View;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.AnimatedPopup;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.user.request.ShareRequest;
import com.zaldetix.xy.utils.ClickUtils;

public class ShareMenuPopupWindow extends AnimatedPopup{

    private ShareDispatcher dispatcher;
	private ShareContent content;
	private View cancelView;
	
	/**
	 * The content is kept by reference, so fields the caller fills in after construction, but
	 * before a tap, are the ones shared.
	 */
	public ShareMenuPopupWindow(BaseActivity activity,ShareContent content) {
		super(activity);
		this.content=content;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.popupwindow_share;
	}

	@Override
	protected boolean onInflated() {
		cancelView=contentView.findViewById(R.id.cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		dispatcher = new ShareDispatcher();
		View.OnClickListener listener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Rapid repeat taps are dropped before any share or request starts.
                if (ClickUtils.isFastClick()) {
                    return;
                }
					// 0: QQ, 1: Qzone, 2: WeChat session, 3: WeChat timeline, 4: Weibo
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
						break;
					case R.id.share_wxf:
						shareType=3;
						break;
					case R.id.share_sina:
                        shareType=4;
						break;
					}
					// -1 stays for any id outside the switch, which skips the share but still
					// dismisses the menu.
					if(shareType>=0){
                        ShareRequest gossipShareRequest = new ShareRequest();
                        // The URL is read after setTargetUrl has tagged it, so the request carries
                        // the fr=share form.
                        gossipShareRequest.addParam("url", ShareMenuPopupWindow.this.content.getTargetUrl());
                        ToastHelper.getInstance().setText("加载中，请稍后～").show();
						dispatcher.share(shareType, content, getActivity());
                        // The request is sent right after dispatch starts; it does not wait for
                        // the share, which may finish later, as in a WeChat image load.
                        getActivity().apiClient.send(gossipShareRequest, new ApiCallback());
					}
					dismiss();
			}
		};
		contentView.findViewById(R.id.share_sina).setOnClickListener(listener);
		contentView.findViewById(R.id.share_qq).setOnClickListener(listener);
		contentView.findViewById(R.id.share_qzone).setOnClickListener(listener);
		contentView.findViewById(R.id.share_wx).setOnClickListener(listener);
		contentView.findViewById(R.id.share_wxf).setOnClickListener(listener);
		return false;
	}

	@Override
	protected boolean isDismissOnTouch() {
		return false;
	}

	@Override
	public void onRelease() {

	}

}
