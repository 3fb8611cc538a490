// Stand-in for the Tencent IM SDK (V2TIM, not served): the IM server can't be reached, so login fails and every
// call that needs the server fails through its callback. Only the accounts of the in-process ImStubServer log in;
// they get their one-to-one messages and join the groups ImStubServer created (see notes/stubs-sdk.md).
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    /** Code of every call that needs a logged-in session (there is never one here). */
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    /** Code of a login that could not reach the IM server. */
    public static final int ERR_SDK_NET_REQUEST_TIMEOUT = 6012;
    static final String DESC_NOT_LOGGED_IN = "not logged in: the IM server can't be reached";
    /** Code of a group call while logged in for a group the stand-in server does not have. */
    public static final int ERR_SVR_GROUP_NOT_FOUND = 10010;
    /** Code of sending to a group the user has not joined. */
    public static final int ERR_SVR_GROUP_NOT_MEMBER = 10007;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMOfflinePushManager OFFLINE_PUSH_MANAGER = new V2TIMOfflinePushManager();

    private final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    private int loginStatus = V2TIM_STATUS_LOGOUT;
    private String loginUser;
    private boolean initialized;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return OFFLINE_PUSH_MANAGER;
    }

    /** Local set-up only; it succeeds. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        initialized = true;
        return true;
    }

    public void unInitSDK() {
        initialized = false;
        loginStatus = V2TIM_STATUS_LOGOUT;
    }

    /** Accounts of ImStubServer log in; for others the server can't be reached and the status returns to logged out. */
    public void login(String userID, String userSig, final V2TIMCallback callback) {
        loginStatus = V2TIM_STATUS_LOGINING;
        main().post(() -> {
            if (ImStubServer.canLogin(userID, userSig)) {
                loginStatus = V2TIM_STATUS_LOGINED;
                loginUser = userID;
                if (callback != null) callback.onSuccess();
                return;
            }
            loginStatus = V2TIM_STATUS_LOGOUT;
            loginUser = null;
            if (callback != null) callback.onError(ERR_SDK_NET_REQUEST_TIMEOUT, "login failed: the IM server can't be reached");
        });
    }

    /** Logging out is local and succeeds. */
    public void logout(final V2TIMCallback callback) {
        loginStatus = V2TIM_STATUS_LOGOUT;
        loginUser = null;
        if (callback != null) main().post(callback::onSuccess);
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    /** The logged-in user, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    /** Logged in, an existing group: the user becomes a member. */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        java.util.Set<String> members = ImStubServer.group(groupID);
        if (loginUser == null || members == null) noGroup(callback);
        else {
            members.add(loginUser);
            if (callback != null) main().post(callback::onSuccess);
        }
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        java.util.Set<String> members = ImStubServer.group(groupID);
        if (loginUser == null || members == null) noGroup(callback);
        else {
            members.remove(loginUser);
            if (callback != null) main().post(callback::onSuccess);
        }
    }

    /** Logged in: each user with only its id (no profiles are kept). */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (loginUser == null || callback == null) {
            notLoggedIn(callback);
            return;
        }
        List<V2TIMUserFullInfo> infos = new java.util.ArrayList<>();
        for (String id : userIDList) {
            V2TIMUserFullInfo info = new V2TIMUserFullInfo();
            info.userID = id;
            infos.add(info);
        }
        main().post(() -> callback.onSuccess(infos));
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        if (listener != null && !groupListeners.contains(listener)) groupListeners.add(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
    }

    /** A handler of the main looper, made per post so no looper is kept in a static field. */
    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    static void notLoggedIn(final V2TIMCallback callback) {
        if (callback != null) main().post(() -> callback.onError(ERR_SDK_NOT_LOGGED_IN, DESC_NOT_LOGGED_IN));
    }

    static void notLoggedIn(final V2TIMValueCallback<?> callback) {
        if (callback != null) main().post(() -> callback.onError(ERR_SDK_NOT_LOGGED_IN, DESC_NOT_LOGGED_IN));
    }

    /** A group call: not logged in, or (logged in) the group does not exist. */
    static void noGroup(final V2TIMCallback callback) {
        if (INSTANCE.loginUser == null) notLoggedIn(callback);
        else if (callback != null) main().post(() -> callback.onError(ERR_SVR_GROUP_NOT_FOUND, "the group does not exist"));
    }

    static void noGroup(final V2TIMValueCallback<?> callback) {
        if (INSTANCE.loginUser == null) notLoggedIn(callback);
        else if (callback != null) main().post(() -> callback.onError(ERR_SVR_GROUP_NOT_FOUND, "the group does not exist"));
    }

    /** A call that only reports local state: succeeds when logged in. */
    static void whenLoggedIn(final V2TIMCallback callback) {
        if (INSTANCE.loginUser == null) notLoggedIn(callback);
        else if (callback != null) main().post(callback::onSuccess);
    }
}
