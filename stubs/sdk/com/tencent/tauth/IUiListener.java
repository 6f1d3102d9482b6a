// Stand-in for the QQ connect SDK's com.tencent.tauth.IUiListener: result of a sign-in or share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
