/*
 * Holds one question's options, correct answer, user selection and scoring figures, and judges
 * correctness by comparing answer strings.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.service_lib.api.bean.Option

data class QuestionOption(
    val optionList: MutableList<Option>,
    val right: String?,
    val userSign: String = "",
    val excludeList: MutableList<String>,
    val timeLong: Int = 0,
    val accuracyNum: String = "",
    val errorLikelyOption: String = "",
    /**
     * 主观题审批状态
     */
    var subjectivePgStatus: Int = 0,

    var userScore: String = "",
    var score: String = "",
    var scoreAvg: String = "",
    var scoreMax: String = "",
    var result: String? = null,
    //查询过程中，该题是否被收藏
    var isSearchCollection: Boolean = false
) {
    companion object {
        /**
         * Creates an entry with no options or exclusions and an empty selection.
         */
        fun buildEmpty(right: String?) = QuestionOption(mutableListOf(), right, "", mutableListOf())
    }

    /**
     * Exact string match: a null right is never matched, because userSign cannot be null.
     */
    fun isRight(): Boolean = if (userSign == right) true else false
}
