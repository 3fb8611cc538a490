// Stand-in for the Tencent IM SDK (V2TIM, not served): no IM server can be reached; only the accounts of the
// in-process ImStubServer log in and get one-to-one messages, other calls fail through their callbacks (see
// notes/stubs-sdk.md).
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private int type;
    private String userID;
    private String groupID;
    V2TIMMessage lastMessage;
    int unreadCount;
    /** The messages of a one-to-one conversation, oldest first (ImStubServer). */
    final java.util.List<V2TIMMessage> messages = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The one-to-one conversation with userID. */
    V2TIMConversation(String userID) {
        this.type = V2TIM_C2C;
        this.userID = userID;
    }

    public String getConversationID() {
        return type == V2TIM_C2C ? "c2c_" + userID : "group_" + groupID;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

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
