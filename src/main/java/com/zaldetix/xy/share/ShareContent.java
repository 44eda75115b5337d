/*
 * Carries the title, summary, timeline title, image and target URL for a single share, and
 * setTargetUrl tags the URL before storing it.
 */
package com.zaldetix.xy.share;

import android.text.TextUtils;

import com.zaldetix.xy.user.UserManager;

public class ShareContent {
	public String title;
	public String summary;
	public String timelineTitle;
	public String imageUrl;
	private String targetUrl;

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		if(!TextUtils.isEmpty(targetUrl)){
			if(targetUrl.contains("?")){
				targetUrl += "&fr=share";
				if(UserManager.getInstance().hasShop()){
					targetUrl += "&suid="+UserManager.getInstance().getUserModel().userId;
					}
				}else{
					targetUrl += "?fr=share";
					if(UserManager.getInstance().hasShop()){
						targetUrl += "&suid="+UserManager.getInstance().getUserModel().userId;
				}
			}
		}
		this.targetUrl = targetUrl;
	}
	
	
}
