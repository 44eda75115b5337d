/*
 * Shares a ShareContent to WeChat as a web page message, to chat or to the timeline depending on
 * desType. share first loads the content image as a bitmap through Glide: from the network for an
 * http or https URL, and from a local file otherwise. shareToWeChat then builds the message with a
 * 120×120 thumbnail. The thumbnail is cropped from that image, or taken from the launcher share
 * icon when there is no image or the load fails.
 */
package com.zaldetix.xy.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.wxapi.WeChatHelper;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.File;

public class WeChatShareTarget extends ShareTarget {

    /**
     * Used for the install toast and for resources, while the Glide loads use the application
     * instance.
     */
    private final Activity activity;

    public WeChatShareTarget(Activity activity) {
        this.activity = activity;
    }

    private void shareToWeChat(final int desType, final Bitmap bitmap, final ShareContent content) {
        // Checked only when sending, which comes after any image load.
        if (!WeChatHelper.isWxInstalled()) {
            Toast.makeText(activity, activity.getString(R.string.wx_not_installed), Toast.LENGTH_SHORT).show();
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getTargetUrl();
        // Title and description depend on the destination: the timeline (3) uses timelineTitle
        // when it is non-empty, title otherwise, and an empty description, while chat uses title
        // and summary.
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // 3 is the WeChat timeline
        if (desType == 3 && !TextUtils.isEmpty(content.timelineTitle)) {
            msg.title = content.timelineTitle;
        } else {
            msg.title = content.title;
        }
        msg.description = (desType == 3) ? "" : content.summary;

        if (bitmap != null) {
            // Centre square crop: for a 400×300 bitmap, length is 300, the crop starts at x=50,
            // y=0, and is then scaled to 120×120.
            int length = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap mCroppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - length) / 2, (bitmap.getHeight() - length) / 2, length, length);
            Bitmap mScaledBmp = Bitmap.createScaledBitmap(mCroppedBitmap, 120, 120, true);
            // createBitmap and createScaledBitmap can return their input unchanged, so the crop is
            // recycled only when it is a separate intermediate; the bitmap Glide supplied is left
            // alone.
            if (mCroppedBitmap != bitmap && mCroppedBitmap != mScaledBmp) {
                mCroppedBitmap.recycle();
            }
            msg.setThumbImage(mScaledBmp);
        } else {
            Bitmap mScaledBmp = null;
            Bitmap mCroppedBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_launcher_share);
            mScaledBmp = Bitmap.createScaledBitmap(mCroppedBitmap, 120, 120, true);
            // The decoded icon belongs to this call and is recycled once the scaled copy exists.
            mCroppedBitmap.recycle();
            msg.setThumbImage(mScaledBmp);
        }
        WeChatHelper.shareMessage(desType, msg);
    }

    @Override
    public void share(int desType, ShareContent content, BaseActivity ctx) {
        // A null or empty imageUrl skips loading and shares with the fallback icon.
        if (TextUtils.isEmpty(content.imageUrl)) {
            shareToWeChat(desType, null, content);
        } else if (TextUtils.isEmpty(content.imageUrl)) {
            shareToWeChat(desType, null, content);
        } else {
            if (content.imageUrl.contains("http://") || content.imageUrl.contains("https://")) {
                // Each callback ends in one shareToWeChat call, so a failed load still shares,
                // with the fallback icon.
                Glide.with(PDApplication.getInstance()).load(content.imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        shareToWeChat(desType, resource, content);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        shareToWeChat(desType, null, content);
                    }
                });
            } else {
                Glide.with(PDApplication.getInstance()).load(new File(content.imageUrl)).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        shareToWeChat(desType, resource, content);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        shareToWeChat(desType, null, content);
                    }
                });
            }
        }
    }

}
