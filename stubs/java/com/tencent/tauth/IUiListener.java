// Stand-in for the QQ connect SDK (com.tencent.tauth.IUiListener): how QQ answers a sign-in or a
// share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
