// Stand-in for the QQ OpenSDK (not served): QQ is never installed here, so no login or share can start.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
