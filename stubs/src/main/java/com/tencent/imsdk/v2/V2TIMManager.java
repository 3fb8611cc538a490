// Stand-in for the Tencent IM SDK (V2TIM, not served): the IM server can't be reached, so login fails and every
// call that needs the server fails through its callback; no message ever arrives (see notes/stubs-sdk.md).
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

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMOfflinePushManager OFFLINE_PUSH_MANAGER = new V2TIMOfflinePushManager();

    private final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    private int loginStatus = V2TIM_STATUS_LOGOUT;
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

    /** The server can't be reached: the login fails and the status returns to logged out. */
    public void login(String userID, String userSig, final V2TIMCallback callback) {
        loginStatus = V2TIM_STATUS_LOGINING;
        main().post(() -> {
            loginStatus = V2TIM_STATUS_LOGOUT;
            if (callback != null) callback.onError(ERR_SDK_NET_REQUEST_TIMEOUT, "login failed: the IM server can't be reached");
        });
    }

    /** Logging out is local and succeeds. */
    public void logout(final V2TIMCallback callback) {
        loginStatus = V2TIM_STATUS_LOGOUT;
        if (callback != null) main().post(callback::onSuccess);
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    /** No user is ever logged in. */
    public String getLoginUser() {
        return null;
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        notLoggedIn(callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        notLoggedIn(callback);
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        notLoggedIn(callback);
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
}
