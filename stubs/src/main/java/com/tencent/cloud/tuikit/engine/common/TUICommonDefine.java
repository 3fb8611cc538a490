// Stand-in for the TUIRoom engine (com.tencent.cloud.tuikit.engine, not served): no room server here, so login and
// entering a room fail through their callbacks; local devices open but deliver no frame (see notes/stubs-sdk.md).
package com.tencent.cloud.tuikit.engine.common;

public final class TUICommonDefine {
    private TUICommonDefine() {}

    public enum Error {
        SUCCESS, FAILED, ROOM_ID_NOT_EXIST, USER_NOT_ENTERED
    }
}
