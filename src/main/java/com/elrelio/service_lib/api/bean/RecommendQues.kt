package com.elrelio.service_lib.api.bean

//题库推荐
data class RecommendQues(
    val beginTime: Long?,
    val createTime: Any?,
    val creater: String?,
    val id: Int?,
    val levelShow: Int?,
    val quesCnt: Int?,
    val quesIdList: List<Int>?,
    val remark: String?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?,
    val knowSpecialName: String?,
    val routeUrl: String?,
)
