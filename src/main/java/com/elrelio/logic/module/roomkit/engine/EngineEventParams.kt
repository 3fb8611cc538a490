package com.elrelio.logic.module.roomkit.engine

import com.elrelio.logic.module.roomkit.common.EngineState
import com.elrelio.logic.module.roomkit.common.ICRRoomInfo
import com.elrelio.logic.module.roomkit.common.ICRUserInfo

/**
 * 数据中转
 *
 * @property engineState 直播状态
 * @property liveMode 直播模式
 * @property roomInfo 房间信息
 * @property userList 参与人员的信息列表
 * @property ext 其他独立信息传递
 */
data class EngineEventParams(
    val engineState: EngineState,
    val liveMode: ICRLiveMode,
    val roomInfo: ICRRoomInfo?,
    val userList: List<ICRUserInfo>?,
    var ext: Any? = null
)
