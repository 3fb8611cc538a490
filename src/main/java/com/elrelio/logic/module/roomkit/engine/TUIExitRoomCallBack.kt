/*
 * Implementers supply only exitRoomCallback; error code and message are dropped, and a class that
 * overrides onError itself bypasses the false result.
 */
package com.elrelio.logic.module.roomkit.engine

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

//封装sdk的退出房间回调，将成功和失败统一为一个布尔结果
interface TUIExitRoomCallBack : TUIRoomDefine.ActionCallback {

    fun exitRoomCallback(isSuccess: Boolean)


    override fun onError(errorCode: TUICommonDefine.Error?, message: String?) {
        exitRoomCallback(false)
    }

    override fun onSuccess() {
        exitRoomCallback(true)
    }

}
