/*
 * Bundles the display data of one question with an optional split route and the parent question
 * type; canSplit reads the route, and buildEmpty gives a blank placeholder.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elrelio.service_lib.api.bean.Option

data class QuestionBasic(                        // 题目基本信息
    val questionName: String,                    // 题目名称
    val questionTypeName: String,                // 题目类型(如:阅读)
    val difficultyLevel: Int,                    // 题目难度等级
    val difficultyName: String,                  // 题目难度名称(如:简单，一般，困难)
    val topicContent: String,                    // 题目内容
    val optionList: List<Option>,                // 题目信息(选项列表)
    val isCollect: Boolean = false,              // 是否收藏
    val isDoubt: Boolean = true,                 // 是否存疑(该字段默认初始值为true)
    val splitQuesRouter: String?,                // 题目拆分路由
    val parentQuesType: Int // 父节点的题型
) {
    /**
     * True only when splitQuesRouter is non-null and non-empty.
     */
    fun canSplit(): Boolean {
        return !splitQuesRouter.isNullOrEmpty()
    }

    /**
     * The empty instance sets isDoubt to false instead of its true default and uses -1 for
     * parentQuesType.
     */
    companion object {
        // 构造空的题目基本信息
        fun buildEmpty() = QuestionBasic("", "", 0, "", "", ArrayList(), isCollect = false, isDoubt = false, null, -1)
    }
}
