// Stand-in for the TUIRoom engine (com.tencent.cloud.tuikit.engine, not served): no room server here, so login and
// entering a room fail through their callbacks; local devices open but deliver no frame (see notes/stubs-sdk.md).
package com.tencent.cloud.tuikit.engine.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.trtc.TRTCCloud;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The room engine. All callbacks come on the main thread. What needs the room server fails:
 * login, enterRoom (FAILED), user list and info, remote play and requests (USER_NOT_ENTERED).
 * Local steps succeed: logout, exitRoom, opening the camera (no frame) and the microphone (silent).
 */
public class TUIRoomEngine {
    private static final String SERVER_UNREACHABLE = "the room server can't be reached";
    private static final String NOT_ENTERED = "not in a room";
    private static TUIRoomEngine instance;

    private final Context context;
    private final List<TUIRoomObserver> observers = new CopyOnWriteArrayList<>();
    private TUIVideoView localVideoView;
    private boolean cameraOpen;
    private boolean microphoneOpen;

    private TUIRoomEngine(Context context) {
        this.context = context;
    }

    /** The engine of the process; the first call needs a context. */
    public static synchronized TUIRoomEngine sharedInstance(Context context) {
        if (instance == null) instance = new TUIRoomEngine(context.getApplicationContext());
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public static void login(Context context, int sdkAppId, String userId, String userSig, TUIRoomDefine.ActionCallback callback) {
        fail(callback, TUICommonDefine.Error.FAILED, SERVER_UNREACHABLE);
    }

    public static void logout(final TUIRoomDefine.ActionCallback callback) {
        if (callback != null) main().post(callback::onSuccess);
    }

    public void addObserver(TUIRoomObserver observer) {
        if (observer != null && !observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(TUIRoomObserver observer) {
        observers.remove(observer);
    }

    public TRTCCloud getTRTCCloud() {
        return TRTCCloud.sharedInstance(context);
    }

    public void enterRoom(String roomId, final TUIRoomDefine.GetRoomInfoCallback callback) {
        if (callback != null) main().post(() -> callback.onError(TUICommonDefine.Error.FAILED, SERVER_UNREACHABLE));
    }

    /** Leaving is local and succeeds. */
    public void exitRoom(boolean syncWaiting, final TUIRoomDefine.ActionCallback callback) {
        if (callback != null) main().post(callback::onSuccess);
    }

    public void getUserList(long nextSequence, final TUIRoomDefine.GetUserListCallback callback) {
        if (callback != null) main().post(() -> callback.onError(TUICommonDefine.Error.USER_NOT_ENTERED, NOT_ENTERED));
    }

    public void getUserInfo(String userId, final TUIRoomDefine.GetUserInfoCallback callback) {
        if (callback != null) main().post(() -> callback.onError(TUICommonDefine.Error.USER_NOT_ENTERED, NOT_ENTERED));
    }

    public void setLocalVideoView(TUIVideoView view) {
        localVideoView = view;
    }

    /** The camera opens but delivers no frame: the local view stays a black frame. */
    public void openLocalCamera(boolean isFront, TUIRoomDefine.VideoQuality quality, final TUIRoomDefine.ActionCallback callback) {
        cameraOpen = true;
        if (callback != null) main().post(callback::onSuccess);
    }

    public void closeLocalCamera() {
        cameraOpen = false;
    }

    /** The microphone opens and is silent. */
    public void openLocalMicrophone(TUIRoomDefine.AudioQuality quality, final TUIRoomDefine.ActionCallback callback) {
        microphoneOpen = true;
        if (callback != null) main().post(callback::onSuccess);
    }

    public void closeLocalMicrophone() {
        microphoneOpen = false;
    }

    public void setRemoteVideoView(String userId, TUIRoomDefine.VideoStreamType streamType, TUIVideoView view) {}

    public void startPlayRemoteVideo(final String userId, TUIRoomDefine.VideoStreamType streamType, final TUIRoomDefine.PlayCallback callback) {
        if (callback != null) main().post(() -> callback.onPlayError(userId, TUICommonDefine.Error.USER_NOT_ENTERED, NOT_ENTERED));
    }

    public void stopPlayRemoteVideo(String userId, TUIRoomDefine.VideoStreamType streamType) {}

    /** Asks the room owner to let this user open a device; without a room the request fails. */
    public TUIRoomDefine.Request applyToAdminToOpenLocalDevice(TUIRoomDefine.DeviceType device, int timeout,
                                                               final TUIRoomDefine.RequestCallback callback) {
        final TUIRoomDefine.Request request = new TUIRoomDefine.Request();
        request.requestId = UUID.randomUUID().toString();
        request.timestamp = System.currentTimeMillis();
        if (callback != null) {
            main().post(() -> callback.onError(request.requestId, null, TUICommonDefine.Error.USER_NOT_ENTERED, NOT_ENTERED));
        }
        return request;
    }

    public void cancelRequest(String requestId, TUIRoomDefine.ActionCallback callback) {
        fail(callback, TUICommonDefine.Error.USER_NOT_ENTERED, NOT_ENTERED);
    }

    public void responseRemoteRequest(String requestId, boolean agree, TUIRoomDefine.ActionCallback callback) {
        fail(callback, TUICommonDefine.Error.USER_NOT_ENTERED, NOT_ENTERED);
    }

    /** Screen sharing needs a room: nothing is shared. */
    public void startScreenSharing() {}

    public void stopScreenSharing() {}

    /** A handler of the main looper, made per post so no looper is kept in a static field. */
    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static void fail(final TUIRoomDefine.ActionCallback callback, final TUICommonDefine.Error error, final String message) {
        if (callback != null) main().post(() -> callback.onError(error, message));
    }
}
