package com.elrelio.service_lib.api.bean

/**
 * @Description: 高频错题+易错考点 概览
 */
data class MineWrongSummary(
    val id: Int,
    val knowSpecialList: List<Know>,
    val quesCntTotal: Int,
    val quesErrorPractice: Int,
    val quesErrorTotal: Int,
    val knowSpecialCntTotal: Int,
)
