package com.elrelio.service_lib.api.bean

// 直播任务
data class LiveTask(
        val debugMsg: String,
        val isMustLearn: Boolean,
        val liveList: List<TaskLive>,
        val taskName: String,
        val tipMessage: String)
