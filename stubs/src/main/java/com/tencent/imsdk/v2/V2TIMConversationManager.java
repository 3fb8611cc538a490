// Stand-in for the Tencent IM SDK (V2TIM, not served): the IM server can't be reached, so login fails and every
// call that needs the server fails through its callback; only the accounts of ImStubServer log in, and they see
// their one-to-one conversations (see notes/stubs-sdk.md).
package com.tencent.imsdk.v2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {
    private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMConversationManager() {}

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    /** conversationID "c2c_<userID>": that one-to-one conversation (group conversations don't exist here). */
    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null || !conversationID.startsWith("c2c_")) {
            V2TIMManager.noGroup(callback);
        } else if (callback != null) {
            V2TIMConversation conversation = ImStubServer.conversation(user, conversationID.substring(4));
            V2TIMManager.main().post(() -> callback.onSuccess(conversation));
        }
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null) V2TIMManager.notLoggedIn(callback);
        else if (callback != null) V2TIMManager.main().post(() -> callback.onSuccess(ImStubServer.totalUnread(user)));
    }

    /** Tells the listeners (on the main thread) that a conversation changed, and the new unread total. */
    void changed(V2TIMConversation conversation, long totalUnread) {
        for (V2TIMConversationListener l : listeners) {
            l.onConversationChanged(Collections.singletonList(conversation));
            l.onTotalUnreadMessageCountChanged(totalUnread);
        }
    }
}
