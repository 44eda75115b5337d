// Stand-in for the Umeng push SDK (com.umeng.message.UmengMessageHandler): the app's handler of
// arriving pushes; the stand-in has no notification of its own to show by default.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void handleMessage(Context context, UMessage msg) {
    }
}
