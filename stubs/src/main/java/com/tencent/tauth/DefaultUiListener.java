// Stand-in for the QQ OpenSDK (not served): QQ is never installed here, so no login or share can start.
package com.tencent.tauth;

/** An IUiListener whose callbacks do nothing unless overridden. */
public class DefaultUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {}

    @Override
    public void onError(UiError error) {}

    @Override
    public void onCancel() {}

    @Override
    public void onWarning(int code) {}
}
