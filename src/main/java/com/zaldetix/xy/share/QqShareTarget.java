/*
 * Sends a ShareContent to QQ chat (platform 0) or to Qzone (platform 1) through the QQ SDK, but
 * only after checking that the QQ client is installed. share builds a Bundle from the title,
 * target URL, optional summary and an image, and hands it to the chat or Qzone sender. Both
 * senders get their token from the QQLoginHelper created with this object.
 */
package com.zaldetix.xy.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.wxapi.QQLoginHelper;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;

import java.util.ArrayList;

public class QqShareTarget extends ShareTarget{
	
	/**
	 * Built once in the constructor, whereas a Qzone sender is created on each Qzone share.
	 */
	private QQShare qqShare = null;
    // request type of the share bundle
    private int shareType = 1;
    private final QQLoginHelper loginHelper = new QQLoginHelper();
    
    public QqShareTarget(Activity activity) {
        qqShare = new QQShare(activity, loginHelper.getTencentApi().getQQToken());
    }
    
    private void shareToQzone(Bundle bundle, BaseActivity ctx) {
        QzoneShare qzShare = new QzoneShare(ctx, loginHelper.getTencentApi().getQQToken());
        qzShare.shareToQzone(ctx, bundle, null);
    }

    private void shareToQq(Bundle bundle, BaseActivity ctx) {
        qqShare.shareToQQ(ctx, bundle, null);
    }

	@Override
	public void share(int platform, ShareContent content, BaseActivity ctx) {
        // The install check comes first, so the toast shows even when content is null.
        if (!loginHelper.isQQInstalled(ctx)) {
            ToastHelper.getInstance().setText("QQ客户端未安装！").show();
        } else if (content != null) {
            // Any platform other than 0 or 1, and a null content, does nothing and shows no
            // message.
            if (platform == 0) {
                // Set to 1 before each bundle is built and then written into req_type.
                shareType = 1;
                final Bundle params = new Bundle();
                params.putString("title", content.title);
                //这条分享消息被好友点击后的跳转URL。
                params.putString("targetUrl", content.getTargetUrl());

                if(content.summary != null){
                                                          //分享的消息摘要
                    params.putString("summary", content.summary);
                }

                // A null or empty imageUrl falls back to a fixed icon URL, so the bundle always
                // carries an image.
                String imgUrl = TextUtils.isEmpty(content.imageUrl) ?
                        "http://app.example/static/images/icon-120.png" : content.imageUrl;
                params.putString("imageUrl", imgUrl);
                params.putInt("req_type", shareType);
                shareToQq(params, ctx);
            } else if (platform == 1) {
                shareType = 1;
                final Bundle params = new Bundle();
                params.putInt("req_type", shareType);
                params.putString("title", content.title);
                if (content.summary != null) {
                    params.putString("summary", content.summary);
                }
                params.putString("targetUrl", content.getTargetUrl());
                String imgUrl = TextUtils.isEmpty(content.imageUrl) ?
                        "http://app.example/static/images/icon-120.png" : content.imageUrl;
                // Qzone takes imageUrl as a string list rather than a single string, so the one
                // URL is wrapped in a list.
                ArrayList<String> imgUrlList = new ArrayList<String>();
                imgUrlList.add(imgUrl);
                params.putStringArrayList("imageUrl", imgUrlList);
                shareToQzone(params, ctx);
            }
        }
	}

}
