// Stand-in for the Tencent IM SDK (V2TIM, not served): no IM server can be reached; only the accounts of the
// in-process ImStubServer log in and get one-to-one messages, other calls fail through their callbacks (see
// notes/stubs-sdk.md).
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMConversationListener {
    public void onNewConversation(List<V2TIMConversation> conversationList) {}

    public void onConversationChanged(List<V2TIMConversation> conversationList) {}

    public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {}
}
