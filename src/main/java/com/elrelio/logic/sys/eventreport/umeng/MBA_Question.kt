/*
 * Reports when a paper is started and when it is submitted through EventTrack; both events carry
 * the same quiz type, subject, mode and two knowledge point fields taken from a PaperDetail, and
 * the submit event adds the submission kind, so the two can be matched on their shared keys.
 */
package com.elrelio.logic.sys.eventreport.umeng

import com.elrelio.logic.module.question_v2.model.MakeQuesMode
import com.elrelio.logic.sys.eventreport.EventTrack
import com.elrelio.service_lib.api.bean.PaperDetail

/**统计用户答题的情况*/
object MBA_Question {
    /**用户开始答题时触发*/
    fun reportQuesStart(detail: PaperDetail) {
        val knowSpecialName = detail.knowSpecialName
        val subKnowSpecialName = detail.subKnowSpecialName
        // Missing knowledge point names are sent as empty strings, so these keys are always
        // present.
        EventTrack.report("ques_start", mutableMapOf(
            "quiz_type" to detail.historySourceName,
            "subject" to fetchSubjectName(detail.subject),   // 试卷学科
            "quiz_mode" to MakeQuesMode.toModeName(detail.examWay), // 答题模式
            "knowledge_point1" to (knowSpecialName ?: ""), // 一级知识专项
            "knowledge_point2" to (subKnowSpecialName ?: ""),// 二级知识专项
        ))
    }
    /**用户提交答题时触发，包括普通交卷和 AI 交卷两种情况。submitType = 1 为AI交卷，其他为普通交卷*/
    fun reportQuesSubmit(detail: PaperDetail, submitType: Int) {
        val knowSpecialName = detail.knowSpecialName
        val subKnowSpecialName = detail.subKnowSpecialName
        // Only submitType 1 counts as an AI submission; 0, 2 or any other value reports 普通交卷.
        EventTrack.report("ques_submit", mutableMapOf(
            "quiz_type" to detail.historySourceName,
            "subject" to fetchSubjectName(detail.subject),   // 试卷学科
            "quiz_mode" to MakeQuesMode.toModeName(detail.examWay), // 答题模式
            "knowledge_point1" to (knowSpecialName ?: ""), // 一级知识专项
            "knowledge_point2" to (subKnowSpecialName ?: ""),// 二级知识专项
            "submit_type" to (if (submitType == 1) "AI交卷" else "普通交卷")
        ))
    }


    /**
     * Subject codes 0 to 4 have fixed names; any other value, including a negative one, reports
     * 其他.
     */
    private fun fetchSubjectName(subject: Int): String {
        return when (subject) {
            0 -> "综合"
            1 -> "逻辑"
            2 -> "数学"
            3 -> "英语"
            4 -> "写作"
            else -> "其他"
        }
    }

}
