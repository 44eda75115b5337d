// Stand-in for the QQ connect SDK (com.tencent.connect.share.QzoneShare): a share to Qzone. The
// share bundle is recorded (getSharedBundles, a stand-in entry) and answered as done.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.List;

public class QzoneShare {
    private static final List<Bundle> sharedBundles = new ArrayList<Bundle>();

    public QzoneShare(Context context, QQToken token) {
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        QQShare.record(sharedBundles, params, listener);
    }

    public static List<Bundle> getSharedBundles() {
        synchronized (sharedBundles) {
            return new ArrayList<Bundle>(sharedBundles);
        }
    }
}
