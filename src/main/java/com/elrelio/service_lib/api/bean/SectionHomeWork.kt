package com.elrelio.service_lib.api.bean

/**
 * 小节下的课后作业
 */
data class SectionHomeWork(
    val routePathUrl: String = "",// 作业的路由路径
    var subTitleFirst: String = "",//第一副标题（题目数量）
    var subTitleSecond: String = "",//第二副标题（正确\全部）
    val typeName: String = "",//作业title（类型）
    var quesNum: Int,// 作业题数量
    val homeworkType: Int,// 作业类型
    var isFinish: Boolean,// 是否已经完成作业
    val stcPrompt: String,// 温馨提示
    var quesCorrectCnt: Int,// 正确数量
    val quesHistoryId: Int?,
    val paperId:Int?
    )
