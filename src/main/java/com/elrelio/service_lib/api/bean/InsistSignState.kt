package com.elrelio.service_lib.api.bean

// 签到信息
data class InsistSignState(
    val debugMsg : String,
    val isFinishAttendance: Int,
    val isFinishDay : Boolean,
    val tipMessage: String,
)
