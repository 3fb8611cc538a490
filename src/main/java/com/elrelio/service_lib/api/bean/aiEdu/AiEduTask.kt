package com.elrelio.service_lib.api.bean.aiEdu

/**
 * AI教育关卡任务
 */
data class AiEduTask(
    /**
     * 任务id
     */
    val id: Int = 0,

    /**
     * 是否完成
     */
    val isFinish: Boolean = false,

    /**
     * 任务名
     */
    val name: String = "",

    /**
     * 答对题目数
     */
    val passQuesCnt: Int = 0,

    /**
     * 总题目答案
     */
    val quesCnt: Int = 0,

    /**
     * 视频时长（秒）
     */
    val videoTimeLong: Int = 0,

    /**
     * 视频时长名
     */
    val videoTimeLongName: String = "",
    val taskType:Int=0 //0:true and false induction 1:image swipe 2:dishes swipe 3:sequential swiping
)
