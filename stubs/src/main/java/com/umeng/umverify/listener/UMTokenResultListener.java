// Stand-in for Umeng one-key login (umverify, not served): no carrier network or SIM can be reached here, so
// every check, pre-fetch and token request fails through the listeners (codes in notes/stubs-sdk.md).
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
