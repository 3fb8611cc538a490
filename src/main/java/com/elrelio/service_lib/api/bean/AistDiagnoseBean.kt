/*
 * Holds one diagnosis record: four step texts, a non-null current diagnoseStep, and nullable
 * score, target-school and record fields. contentOfStep turns a step number into that step's text.
 */
package com.elrelio.service_lib.api.bean

/**
 * As a data class, equality, hashCode, copy and toString cover every constructor property listed
 * here.
 */
data class AistDiagnoseBean(
    val contentStep1: String?,
    val contentStep2: String?,
    val contentStep3: String?,
    val contentStep4: String?,
    val createTime: String?,
    val creater: String?,
    val debugMsg: String?,
    val diagnoseStep: Int,
    val historyId: Int?,
    val id: Int?,
    val isDel: Int?,
    val remark: String?,
    val routerUrl: String?,
    val scoreAimEnglish: Int?,
    val scoreAimFlag: Boolean?,
    val scoreAimLogic: Int?,
    val scoreAimMath: Int?,
    val scoreAimSynthesis: Int?,
    val scoreAimWriting: Int?,
    val scoreLevelLogic: String?,
    val scoreLevelMath: String?,
    val scoreNumLogic: Int?,
    val scoreNumLogicName: String?,
    val scoreNumMath: Int?,
    val scoreNumMathName: String?,
    val scoreRatioLogic: Int?,
    val scoreRatioLogicName: String?,
    val scoreRatioMath: Int?,
    val scoreRatioMathName: String?,
    val targetSchool: String?,
    val targetSchoolCutoffScore: Int?,
    val testPaperId: Int?,
    val tipMessage: String?,
    val userid: Int?
) {
    /**
     * Only steps 1 to 4 map to text, so contentOfStep(3) returns contentStep3. Any other number,
     * such as 0 or 5, gives null, just as a null step field does, so callers can't tell an unknown
     * step from empty content.
     */
    fun contentOfStep(_diagnoseStep: Int): String? {
        return when (_diagnoseStep) {
            1 -> contentStep1
            2 -> contentStep2
            3 -> contentStep3
            4 -> contentStep4
            else -> null
        }
    }
}
