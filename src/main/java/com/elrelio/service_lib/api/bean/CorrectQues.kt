/*
 * Holds one question record from an API, with every field nullable, and turns its numeric quesType
 * code into a display label for that question type.
 */
package com.elrelio.service_lib.api.bean

data class CorrectQues(
    val content: String?,
    val correctNum: Int?,
    val errorLikelyOption: String?,
    val id: Int?,
    val isRelaCourse: Boolean?,
    val knowId: Int?,
    val knowName: String?,
    val paperName: String?,
    val parentId: Int?,
    val parentType: Int?,
    val practiceEnable: Boolean?,
    val quesType: Int?,
    val quesTypeName: String?,
    val score: Int?,
    val scoreName: String?,
    val shareUrl: String?,
    var sign: String?,
    val splitQuesRouter: String?,
    val subject: Int?,
    val subjectName: String?,
    val title: String?,
    val userCollect: Boolean?,
    val userSign: String?,
    val znpgQuesFlag: Int?
) {

    /**
     * Recomputed on every read. Codes 1 to 10 map to fixed labels, while a null or any other code
     * gives an empty string, so the result is never null.
     */
    val convertQuesTypeToName: String
        get() {
            return when (quesType) {
                1 -> "单项选择"
                2 -> "完形填空"
                3 -> "阅读理解A"
                4 -> "阅读理解B"
                5 -> "翻译"
                6 -> "小作文"
                7 -> "大作文"
                8 -> "论证有效性分析"
                9 -> "论说文"
                10 -> "多种题型综合"
                else -> ""
            }
        }
}
