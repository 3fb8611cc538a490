/*
 * Groups a subject's knowledge tree with its predicted score, related exam and question counts,
 * and tip.
 */
package com.elrelio.service_lib.api.bean

data class KnowSpecialTreeAll(
    val knowSpecial: KnowSpecialTree?,
    val predictScore: PredictScoreItem?,
    val examCnt:Int,//关联模考
    val quesCnt:Int,//关联题目
    val quesTitle:String,//关联题目 内容
    val subjectId: Int,
    val tipMsg:String,
    val aiDiagnoseShow: Boolean?,
)
