// Stand-in for the Umeng push SDK (com.umeng.message.UTrack): only its alias callback is used.
package com.umeng.message;

public class UTrack {
    private UTrack() {
    }

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
