// Stand-in for the TUIRoom engine (com.tencent.cloud.tuikit.engine, not served): no room server here, so login and
// entering a room fail through their callbacks; local devices open but deliver no frame (see notes/stubs-sdk.md).
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import java.util.ArrayList;
import java.util.List;

public final class TUIRoomDefine {
    private TUIRoomDefine() {}

    public enum Role {
        ROOM_OWNER(0), MANAGER(1), GENERAL_USER(2);

        public final int value;

        Role(int value) {
            this.value = value;
        }
    }

    public enum VideoStreamType {
        CAMERA_STREAM, SCREEN_STREAM, CAMERA_STREAM_LOW
    }

    public enum ChangeReason {
        BY_SELF, BY_ADMIN
    }

    public enum KickedOutOfRoomReason {
        BY_ADMIN, BY_LOGGED_ON_OTHER_DEVICE, BY_SERVER
    }

    public enum RoomDismissedReason {
        BY_OWNER, BY_SERVER
    }

    /**
     * Only three actions are defined in this stub, unlike the TUIRoom engine, whose request
     * actions also cover seat requests and other invitations.
     */
    public enum RequestAction {
        INVALID_ACTION, REQUEST_TO_OPEN_REMOTE_CAMERA, REQUEST_TO_OPEN_REMOTE_MICROPHONE
    }

    public enum DeviceType {
        MICROPHONE, CAMERA, SCREEN_SHARING
    }

    public enum VideoQuality {
        Q_360P, Q_540P, Q_720P, Q_1080P
    }

    public enum AudioQuality {
        SPEECH, DEFAULT, MUSIC
    }

    /**
     * Only three room fields are kept here, unlike the TUIRoom engine's RoomInfo, which also
     * carries the owner, the room type, the seat settings and more.
     */
    public static class RoomInfo {
        public String roomId;
        public String name;
        public boolean isMicrophoneDisableForAllUser;
    }

    public static class UserInfo {
        public String userId;
        public String userName;
        public String avatarUrl;
        public Role userRole = Role.GENERAL_USER;
        public boolean isMessageDisabled;
        public boolean hasAudioStream;
        public boolean hasVideoStream;
        public boolean hasScreenStream;
    }

    public static class UserListResult {
        public long nextSequence;
        public List<UserInfo> userInfoList = new ArrayList<>();
    }

    public static class Request {
        public String requestId;
        public RequestAction requestAction = RequestAction.INVALID_ACTION;
        public String userId;
        public String content;
        public long timestamp;
    }

    public interface ActionCallback {
        void onSuccess();

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetRoomInfoCallback {
        void onSuccess(RoomInfo roomInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetUserListCallback {
        void onSuccess(UserListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetUserInfoCallback {
        void onSuccess(UserInfo userInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface PlayCallback {
        void onPlaying(String userId);

        void onLoading(String userId);

        void onPlayError(String userId, TUICommonDefine.Error error, String message);
    }

    public interface RequestCallback {
        void onAccepted(String requestId, String userId);

        void onRejected(String requestId, String userId, String message);

        void onCancelled(String requestId, String userId);

        void onTimeout(String requestId, String userId);

        void onError(String requestId, String userId, TUICommonDefine.Error error, String message);
    }
}
