// Stand-in for the QQ connect SDK (com.tencent.connect.share.QQShare): a share to a QQ chat. The
// share bundle is recorded (getSharedBundles, a stand-in entry) and answered as done.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class QQShare {
    private static final List<Bundle> sharedBundles = new ArrayList<Bundle>();

    public QQShare(Context context, QQToken token) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        record(sharedBundles, params, listener);
    }

    static void record(List<Bundle> into, Bundle params, final IUiListener listener) {
        synchronized (into) {
            into.add(new Bundle(params));
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(new JSONObject());
                }
            });
        }
    }

    public static List<Bundle> getSharedBundles() {
        synchronized (sharedBundles) {
            return new ArrayList<Bundle>(sharedBundles);
        }
    }
}
