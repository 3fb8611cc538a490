package com.elrelio.service_lib.api.bean

/**
 * 我的错题-知识点 resp
 *
 * knowSpecialCntTotal 知识点数量
 * quesErrorTotal 总错题数
 * */
data class MineWrongKnowledgeResp(
    val id: Int,
    val isDel: Int,
    val knowSpecialList: List<Know>,

    val knowSpecialCntTotal: Int,

    val quesErrorTotal: Int,
    val updateTime: String,
)
