// Stand-in for the Tencent IM server, in process (no IM server can be reached): the accounts that may log in
// (the API stand-in registers its users' IM identity and token) and the one-to-one messages sent to them,
// e.g. a server account's push, and the groups the server side created (AVChatRoom-like: a logged-in user joins
// and quits them).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ImStubServer {
    private static final Map<String, String> sigs = new ConcurrentHashMap<>();
    /** userID -> peer -> the one-to-one conversation of that user with that peer */
    private static final Map<String, Map<String, V2TIMConversation>> conversations = new ConcurrentHashMap<>();

    /** groupID -> the users who joined it */
    private static final Map<String, Set<String>> groups = new ConcurrentHashMap<>();

    private ImStubServer() {}

    /** Server side: the group exists from now on (no members). */
    public static void createGroup(String groupID) {
        groups.putIfAbsent(groupID, ConcurrentHashMap.newKeySet());
    }

    /** The members of an existing group, or null. */
    static Set<String> group(String groupID) {
        return groupID == null ? null : groups.get(groupID);
    }

    /** userID may log in with userSig from now on. */
    public static void registerAccount(String userID, String userSig) {
        sigs.put(userID, userSig);
    }

    /** Forgets accounts and messages. */
    public static void reset() {
        sigs.clear();
        conversations.clear();
        groups.clear();
    }

    static boolean canLogin(String userID, String userSig) {
        return userID != null && userSig != null && userSig.equals(sigs.get(userID));
    }

    /**
     * A custom message from fromUserID to toUserID: kept in their conversation (unread); when toUserID is
     * logged in, the conversation and message listeners hear of it on the main thread.
     */
    public static void deliverC2CCustom(String fromUserID, String toUserID, byte[] data) {
        V2TIMMessage message = new V2TIMMessage(null, new V2TIMCustomElem(data, null, null), UUID.randomUUID().toString());
        message.sender = fromUserID;
        message.userID = fromUserID;
        message.self = false;
        V2TIMManager.main().post(() -> {
            V2TIMConversation conversation = conversation(toUserID, fromUserID);
            conversation.messages.add(message);
            conversation.lastMessage = message;
            conversation.unreadCount++;
            if (toUserID.equals(V2TIMManager.getInstance().getLoginUser())) {
                V2TIMManager.getConversationManager().changed(conversation, totalUnread(toUserID));
                V2TIMManager.getMessageManager().received(message);
            }
        });
    }

    static V2TIMConversation conversation(String userID, String peer) {
        return conversations.computeIfAbsent(userID, u -> new ConcurrentHashMap<>())
                .computeIfAbsent(peer, V2TIMConversation::new);
    }

    static long totalUnread(String userID) {
        long total = 0;
        Map<String, V2TIMConversation> all = conversations.get(userID);
        if (all != null) for (V2TIMConversation c : all.values()) total += c.unreadCount;
        return total;
    }

    /** Up to count messages older than lastMsg (null: the newest), newest first. */
    static List<V2TIMMessage> history(String userID, String peer, int count, V2TIMMessage lastMsg) {
        List<V2TIMMessage> all = conversation(userID, peer).messages;
        int end = lastMsg == null ? all.size() : Math.max(0, all.indexOf(lastMsg));
        List<V2TIMMessage> page = new ArrayList<>();
        for (int i = end - 1; i >= 0 && page.size() < count; i--) page.add(all.get(i));
        return page;
    }
}
