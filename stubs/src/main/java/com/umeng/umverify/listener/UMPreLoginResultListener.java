// Stand-in for Umeng one-key login (umverify, not served): no carrier network or SIM can be reached here, so
// every check, pre-fetch and token request fails through the listeners (codes in notes/stubs-sdk.md).
package com.umeng.umverify.listener;

public interface UMPreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String result);
}
