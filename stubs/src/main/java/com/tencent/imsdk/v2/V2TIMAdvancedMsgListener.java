// Stand-in for the Tencent IM SDK (V2TIM, not served): no IM server can be reached; only the accounts of the
// in-process ImStubServer log in and get one-to-one messages, other calls fail through their callbacks (see
// notes/stubs-sdk.md).
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {}
}
