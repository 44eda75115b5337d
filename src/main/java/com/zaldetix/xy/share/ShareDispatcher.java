/*
 * Turns a platform code into a ShareTarget and forwards the share to it: 0 and 1 go to the QQ
 * target, 2 and 3 to the WeChat target, and 4 to the Weibo helper. Any other code is ignored.
 */
package com.zaldetix.xy.share;

import com.zaldetix.xy.base.ui.BaseActivity;

public class ShareDispatcher {
	
    /**
     * Holds only the last target; each call builds a new one.
     */
    private ShareTarget shareTarget = null;
	
    public void share(final int platform, final ShareContent content, final BaseActivity ctx) {
        switch (platform) {
            // QQ and Qzone
            case 0:
            case 1:
                shareTarget = new QqShareTarget(ctx);
                shareTarget.share(platform, content, ctx);
                break;
            // WeChat session and timeline
            case 2:
            case 3:
                shareTarget = new WeChatShareTarget(ctx);
                shareTarget.share(platform, content, ctx);
                break;
            // Weibo
            case 4:
                shareTarget = new WeiboShareHelper(ctx);
                shareTarget.share(platform, content, ctx);
                break;
            default:
                break;
        }
    }
    
}
