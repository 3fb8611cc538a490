package com.elrelio.service_lib.api.bean.aiEdu

/*历史答疑返回实体类*/
data class HistoryQuesBean(
    val current: Int?,
    val list: List<HistoryQuesList>?,
    val size: Int?,
    val total: Int?
)
