/*
 * Holds one integer flag for each function on the question screen, and every flag starts at the
 * init value. The flags are submit, draft paper, collect, share, feedback, exam timer and pause
 * popup, and each takes one of the shared constants below. The companion predicates test one flag
 * against one constant, so callers check meaning instead of raw numbers. Since the class is
 * immutable, a changed state is made with copy.
 */
package com.elrelio.logic.module.question_v2.viewmodel

data class QuesFuncState(
    val submitFlag: Int = FUNC_STATE_FLAG_INIT,                 // 提交按钮
    val draftPaperFlag: Int = FUNC_STATE_FLAG_INIT,             // 草稿纸
    val collectFlag: Int = FUNC_STATE_FLAG_INIT,                // 收藏
    val shareFlag: Int = FUNC_STATE_FLAG_INIT,                  // 分享
    val feedbackFlag: Int = FUNC_STATE_FLAG_INIT,               // 反馈
    val examTimeFlag: Int = FUNC_STATE_FLAG_INIT,               // 考试时间
    val pauseExamPopupFlag: Int = FUNC_STATE_FLAG_INIT          // 暂停考试弹框
) {
    /**
     * Every predicate is an exact equality test, so a flag carries one meaning at a time; the
     * submit values 3 and 4 share the same Int range as the general values.
     */
    companion object {
        /**
         * isVisible counts any value other than 0 as visible, so HIDE (6) and DISABLED (99) both
         * pass it, while isHide matches only 6.
         */
        const val FUNC_STATE_FLAG_INIT = 0                     // 初始化
        const val FUNC_STATE_FLAG_NORMAL = 1                   // 正常状态，可交互

        const val FUNC_STATE_FLAG_CHECKED = 2                  // 选中

        const val SUBMIT_STATE_FLAG_SUBMIT_AI = 3              // 提交并AI解析
        const val SUBMIT_STATE_FLAG_SUBMIT_RESOLVE = 4         // 提交并查看解析

        const val FUNC_STATE_FLAG_SHOW = 5                     // 显示
        const val FUNC_STATE_FLAG_HIDE = 6                     // 隐藏

        const val FUNC_STATE_FLAG_DISABLED = 99                // 禁用

        /** 正常状态，可交互 */
        fun isNormal(state: Int) = state == FUNC_STATE_FLAG_NORMAL

        /** 选中状态 */
        fun isChecked(state: Int) = state == FUNC_STATE_FLAG_CHECKED

        /** 提交并AI解析 */
        fun isSubmitAI(state: Int) = state == SUBMIT_STATE_FLAG_SUBMIT_AI

        /** 提交并查看解析 */
        fun isSubmitResolve(state: Int) = state == SUBMIT_STATE_FLAG_SUBMIT_RESOLVE

        /** 显示 */
        fun isShow(state: Int) = state == FUNC_STATE_FLAG_SHOW

        /** 隐藏 */
        fun isHide(state: Int) = state == FUNC_STATE_FLAG_HIDE

        /** 禁用 */
        fun disabled(state: Int) = state == FUNC_STATE_FLAG_DISABLED

        /** 是否显示 */
        fun isVisible(state: Int) = state != FUNC_STATE_FLAG_INIT
    }
}
