// Stand-in for the TUIRoom engine (com.tencent.cloud.tuikit.engine, not served): no room server here, so login and
// entering a room fail through their callbacks; local devices open but deliver no frame (see notes/stubs-sdk.md).
package com.tencent.cloud.tuikit.engine.room;

import java.util.Map;

/** Room events; every callback does nothing unless overridden. None is raised here: no room is entered. */
public abstract class TUIRoomObserver {
    public void onKickedOutOfRoom(String roomId, TUIRoomDefine.KickedOutOfRoomReason reason, String message) {}

    public void onKickedOffLine(String message) {}

    public void onRoomDismissed(String roomId, TUIRoomDefine.RoomDismissedReason reason) {}

    public void onRoomNameChanged(String roomId, String roomName) {}

    public void onRoomUserCountChanged(String roomId, int userCount) {}

    public void onAllUserMicrophoneDisableChanged(String roomId, boolean isDisable) {}

    public void onRemoteUserEnterRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {}

    public void onRemoteUserLeaveRoom(String roomId, TUIRoomDefine.UserInfo userInfo) {}

    public void onUserVideoStateChanged(String userId, TUIRoomDefine.VideoStreamType streamType, boolean hasVideo,
                                        TUIRoomDefine.ChangeReason reason) {}

    public void onUserAudioStateChanged(String userId, boolean hasAudio, TUIRoomDefine.ChangeReason reason) {}

    public void onUserVoiceVolumeChanged(Map<String, Integer> volumeMap) {}

    public void onRequestReceived(TUIRoomDefine.Request request) {}
}
