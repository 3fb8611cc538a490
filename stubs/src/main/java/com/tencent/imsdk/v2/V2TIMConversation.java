// Stand-in for the Tencent IM SDK (V2TIM, not served): the IM server can't be reached, so login fails and every
// call that needs the server fails through its callback; no message ever arrives (see notes/stubs-sdk.md).
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private int type;
    private String userID;
    private String groupID;
    private V2TIMMessage lastMessage;

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
