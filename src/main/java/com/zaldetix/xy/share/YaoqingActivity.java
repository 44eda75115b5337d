/*
 * Invite screen that shows the signed-in user's invite code and invite count. It offers three tap
 * targets: share an invite link through ShareMenuPopupWindow, open the friend list, or open a user
 * list of type 2 for the current user. The ShareContent handed to the menu at creation is filled
 * in only when the share target is tapped, just before the menu shows. User info comes from the
 * cached UserManager model at start and is shown again after each fetch started in onResume.
 */
package com.zaldetix.xy.share;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.ui.MyFriendActivity;
import com.zaldetix.xy.user.ui.UserListActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

public class YaoqingActivity  extends BaseActivity implements View.OnClickListener{
	ShareMenuPopupWindow shareMenu;
	ShareContent shareContent;
	
	private View smsView;
	private View snsView;
	private TextView mumingText;
	private TextView yaoqingCodeText;
	private View mumingView;

	/**
	 * Does nothing while no user model is cached.
	 */
	private void refreshUserInfo() {
		UserModel userInfo = UserManager.getInstance().getUserModel();
		if (userInfo != null) {
			yaoqingCodeText.setText(userInfo.myCode);
			// Concatenating with "" turns the count into a string, so setText does not treat the
			// int as a resource id.
			mumingText.setText("" + userInfo.inviteCount);
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_yaoqing);
		shareContent=new ShareContent();
		shareMenu=new ShareMenuPopupWindow(this, shareContent);
		BaseTitleBar titleBar = findViewById(R.id.title_bar);
		titleBar.bindActivity(this);
		titleBar.setBackButtonText("取消");
		titleBar.setTitle("推荐朋友");
		
		mumingView = findViewById(R.id.muming_rootview);
		mumingView.setOnClickListener(this);
		mumingText = findViewById(R.id.muming);
		yaoqingCodeText = findViewById(R.id.yaoqing_code);
		
		smsView = findViewById(R.id.sms);
		smsView.setOnClickListener(this);
		
		snsView = findViewById(R.id.sns);
		snsView.setOnClickListener(this);
		
		refreshUserInfo();
	}

	@Override
	public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
		if(v == snsView){
			StatisticsUtils.onEvent("res_click_sns");
	        // Needs a cached user model, since myCode and userId are read from it directly.
	        UserModel myInfo = UserManager.getInstance().getUserModel();
			shareContent.title = String.format("使用我的邀请码%s 获取高达10金币的奖励", myInfo.myCode);
			shareContent.summary = "加入2131165217,与数以百万的朋友一同参与线上讨论感受最为精彩的农业互联网生活体验";
			shareContent.timelineTitle = String.format("使用我的邀请码%s 获取高达10金币的奖励", myInfo.myCode);
			// This URL already has a query, so setTargetUrl appends &fr=share, plus suid when the
			// user has a shop.
			shareContent.setTargetUrl("http://app.example/h5/invite?uid=" + myInfo.userId);
			// The fields were written into the same object the menu holds, so the menu shares
			// these values.
			shareMenu.show();
		}
		
		else if(v == smsView){
			StatisticsUtils.onEvent("res_click_sms");
			startActivity(new Intent(this, MyFriendActivity.class));
		}
		
		else if(v == mumingView){
			UserModel myInfo = UserManager.getInstance().getUserModel();
			Intent intent =new Intent();
		    intent.setClass(this, UserListActivity.class);
		    intent.putExtra("BUNDLE_TYPE", 2);
		    intent.putExtra("BUNDLE_UID", myInfo.userId);    
		    startActivity(intent);
		}
		
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // The callback reads the model again, so the code and count update once the fetch
        // completes.
        UserManager.getInstance().fetchUserInfo(new Runnable() {
            @Override
            public void run() {
                refreshUserInfo();
            }
        }, apiClient);
    }
}
