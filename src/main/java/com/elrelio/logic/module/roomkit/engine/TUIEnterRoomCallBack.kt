/*
 * Implementers supply only the two non-null methods. The defaults drop the error message, and a
 * null error code or room info means neither method runs, so the caller hears nothing.
 */
package com.elrelio.logic.module.roomkit.engine

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

//封装sdk的房间信息回调，过滤掉为空的错误码和房间信息，只向上层提供非空参数
interface TUIEnterRoomCallBack : TUIRoomDefine.GetRoomInfoCallback {

    fun onEnterRoomError(errorCode:TUICommonDefine.Error)

    fun onEnterRoomSuccess(info: TUIRoomDefine.RoomInfo)


    override fun onError(errorCode: TUICommonDefine.Error?, message: String?) {
         errorCode ?: return
        onEnterRoomError(errorCode)
    }


    override fun onSuccess(info: TUIRoomDefine.RoomInfo?) {
           info ?: return
        onEnterRoomSuccess(info)
    }

}
