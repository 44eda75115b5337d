/*
 * Shares a ShareContent to Weibo through the SDK object made in the constructor. When weiboApi.a()
 * is false, share only shows a short Toast. Otherwise a b() result of 10351 or more goes to
 * shareWithImage, which loads content.imageUrl with Glide and hands the bitmap, or null, to
 * doShare. A lower result goes to shareWebpage, which sends a webpage object alone. Both paths
 * build that object with buildWebpageObject and send through weiboApi.a.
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
import com.zaldetix.xy.base.KeyConstants;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a;
import com.sina.weibo.sdk.api.share.d;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.j;

/**
 * 分享到微博
 */

public class WeiboShareHelper extends ShareTarget {

    private d weiboApi = null;
    /**
     * Used for the Toast and for decoding the launcher icon; share reads this field, not its own
     * activity argument.
     */
    private Activity activity = null;

    public WeiboShareHelper(Activity act) {
        activity = act;
        // 初始化sdk
        weiboApi = j.a(act, KeyConstants.getWeiboAppKey());
        // 注册sdk
        weiboApi.c();
    }

    @Override
    public void share(int platform, final ShareContent content, BaseActivity activity) {

        if (weiboApi.a()) {
            int supportVersion = weiboApi.b();
            if (supportVersion >= 10351) {
                shareWithImage(content);
            } else {
                shareWebpage(content);
            }
        } else {
            Toast.makeText(this.activity, R.string.weibo_not_support, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crops the middle square and scales it to 120x120; with a null bitmap the launcher share icon
     * is scaled instead and its full-size decode recycled. E.g. 300x200 gives min 200, x 50, y 0,
     * so the 200x200 square at (50,0) becomes 120x120.
     */
    private ImageObject createShareImage(Bitmap bitmap) {
        ImageObject image = new ImageObject();
        if (bitmap == null) {
            Bitmap tmpBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_launcher_share);
            Bitmap scaledBmp = Bitmap.createScaledBitmap(tmpBmp, 120, 120, true);
            tmpBmp.recycle();
            image.b(scaledBmp);
        } else {
            int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int x = (bitmap.getWidth() - min) / 2;
            int y = (bitmap.getHeight() - min) / 2;
            Bitmap thumbBmp = Bitmap.createBitmap(bitmap, x, y, min, min);
            Bitmap scaledBmp = Bitmap.createScaledBitmap(thumbBmp, 120, 120, true);
            // createBitmap can return the source itself when the crop covers all of it, and
            // createScaledBitmap can return its input when that is already 120x120; recycling in
            // those cases would free a bitmap still in use.
            if (thumbBmp != bitmap && thumbBmp != scaledBmp) {
                thumbBmp.recycle();
            }
            image.b(scaledBmp);
        }
        return image;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either goes straight to doShare with null and
     * the fallback icon. Glide runs through the application context, so the load is not tied to an
     * activity's lifecycle; a failed load also ends in doShare with null.
     */
    private void shareWithImage(final ShareContent content) {

        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                doShare(content, resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                doShare(content, null);
            }
        };

        if (TextUtils.isEmpty(content.imageUrl)) {
            doShare(content, null);
        } else {
            Glide.with(PDApplication.getInstance())
                    .load(content.imageUrl)
                    .asBitmap()
                    .into(target);
        }

    }

    /**
     * Title text and picture are always set, the webpage part only when getTargetUrl() is
     * non-empty. The request is stamped with the current time in milliseconds, as a string.
     */
    private void doShare(final ShareContent content, Bitmap bitmap) {
        com.sina.weibo.sdk.api.b weiboMessage = new com.sina.weibo.sdk.api.b();
        if (!TextUtils.isEmpty(content.getTargetUrl())) {
            weiboMessage.c = buildWebpageObject(content);
        }
        weiboMessage.a = buildTextObject(content);
        weiboMessage.b = createShareImage(bitmap);

        f request = new f();
        request.a = String.valueOf(System.currentTimeMillis());
        request.b = weiboMessage;

        weiboApi.a(request);
    }

    private void shareWebpage(ShareContent content) {
        a webiboMsg = new a();
        webiboMsg.a = buildWebpageObject(content);

        e request = new e();
        request.a = String.valueOf(System.currentTimeMillis());
        request.b = webiboMsg;

        weiboApi.a(request);
    }

    private WebpageObject buildWebpageObject(ShareContent content) {
        WebpageObject rst = new WebpageObject();
        rst.c = com.sina.weibo.sdk.a.d.a();
        rst.d = "分享链接";
        rst.e = content.title;
        Bitmap tmpBmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_launcher_share);
        rst.a(tmpBmp);
        rst.a = content.getTargetUrl();
        rst.g = "分享链接";
        return rst;
    }

    private TextObject buildTextObject(ShareContent content) {
        TextObject textObject = new TextObject();
        textObject.g = content.title;
        return textObject;
    }
}
