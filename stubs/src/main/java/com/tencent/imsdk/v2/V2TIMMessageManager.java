// Stand-in for the Tencent IM SDK (V2TIM, not served): no IM server can be reached; only the accounts of the
// in-process ImStubServer log in and get one-to-one messages, other calls fail through their callbacks (see
// notes/stubs-sdk.md).
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {}

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(new V2TIMTextElem(text), null, UUID.randomUUID().toString());
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return createCustomMessage(data, null, null);
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        return new V2TIMMessage(null, new V2TIMCustomElem(data, description, extension), UUID.randomUUID().toString());
    }

    /**
     * Sending needs the server: not logged in, the callback gets ERR_SDK_NOT_LOGGED_IN. Logged in, a message to a
     * group the user joined succeeds (the other members are not in this process, so nobody here receives it); an
     * unknown group (or no group) gives ERR_SVR_GROUP_NOT_FOUND, a group not joined ERR_SVR_GROUP_NOT_MEMBER.
     * The message keeps its receiver or group. Returns the message id.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        message.userID = receiver;
        message.groupID = groupID;
        String user = V2TIMManager.getInstance().getLoginUser();
        java.util.Set<String> members = ImStubServer.group(groupID);
        if (user == null || members == null) V2TIMManager.noGroup(callback);
        else if (!members.contains(user)) {
            if (callback != null) V2TIMManager.main().post(() -> callback.onError(V2TIMManager.ERR_SVR_GROUP_NOT_MEMBER, "not a member of the group"));
        } else {
            message.sender = user;
            if (callback != null) V2TIMManager.main().post(() -> callback.onSuccess(message));
        }
        return message.getMsgID();
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    /** Up to count messages with userID older than lastMsg (null: the newest), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null || callback == null) V2TIMManager.notLoggedIn(callback);
        else V2TIMManager.main().post(() -> callback.onSuccess(ImStubServer.history(user, userID, count, lastMsg)));
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user != null) ImStubServer.conversation(user, userID).unreadCount = 0;
        V2TIMManager.whenLoggedIn(callback);
    }

    /** Tells the listeners (on the main thread) of a message that arrived. */
    void received(V2TIMMessage message) {
        for (V2TIMAdvancedMsgListener l : listeners) l.onRecvNewMessage(message);
    }
}
