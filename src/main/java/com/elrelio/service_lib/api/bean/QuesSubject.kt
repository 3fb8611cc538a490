/*
 * Holds one subject's practice statistics (predicted score, defeat percentage, questions done,
 * wrong count, accuracy), each defaulting to zero or an empty string.
 */
package com.elrelio.service_lib.api.bean

data class QuesSubject(
    val predictScore: Int = 0, //预估学科得分
    val predictScoreName: String = "",//预估学科得分
    val defeatRatio: Int = 0, //击败学科百分比
    val defeatRatioName: String = "",//击败学科百分比
    val quesCnt: Int = 0, //	做题数
    val quesError: Int = 0, //错题数
    val subject: Int = 0, //学科
    val subjectName: String = "", //学科title
    val accuracy: String = ""//正确率

) {

}
