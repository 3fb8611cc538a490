/*
 * Decides what tapping submit shows. When viewing resolutions, or for papers that are not purely
 * subjective, it opens the answer sheet. A paper with only subjective questions gets either an
 * AI-grading submit alert or a toast with the reason it cannot be submitted yet.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import com.elneren.common.util.toastShort
import com.elrelio.logic.sys.SessionController
import com.elrelio.logic.sys.UserController

internal suspend fun QuesBankProxyViewModel.onSubmitActionFlow() {
    if (isFromResolve) {
        // 查看解析，弹出答题卡
        viewModel.sendEffect(UIEffect.OnShowAnswerSheet)
        return
    }
    if (isSingleSubjective) {
        // 纯主观题仅提示
        val (checkResult, errTips) = quesProcessors.firstNotNullOf { it.value.checkSubjectivitySubmitCondition() }
        if (checkResult) {
            val isLogin = SessionController.isLogin()
            val mBtnTips: String
            val mTips = if (isLogin) {
                // Branches are tried in order, so -2, -1 and 0 get fixed labels. Other values up
                // to 10 show a remaining count, e.g. 5 gives "余5次". Values from 11 to 99 show the
                // plain count, and larger values show "99+".
                mBtnTips = when (aiSurplusCount) {
                    -2 -> "AI批改交卷"
                    -1 -> "AI批改交卷（课程专享免费批改）"
                    0 -> "暂无AI批改次数，获取次数"
                    in Int.MIN_VALUE..10 -> "AI批改交卷（余${aiSurplusCount}次）"
                    in 11..99 -> "AI批改交卷（${aiSurplusCount}次）"
                    else -> "AI批改交卷（99+次）"
                }

                "主观题错别字及段落格式，将影响AI批改结果，请核对无误后提交"
            } else {
                mBtnTips = "新用户享6次免费批改次数"
                "主观题错别字及段落格式，将影响AI批改结果，请核对无误后提交"
            }
            // The boolean arguments are whether the count is exactly 0, the user's plus-member
            // state and whether the user is logged out.
            viewModel.sendEffect(
                UIEffect.OnShowSubmitAlert(
                    AISubmitAlert(
                        mTips,
                        mBtnTips,
                        aiSurplusCount == 0,
                        UserController.isPlusMember(),
                        !isLogin
                    )
                )
            )
        } else {
            toastShort(errTips)
        }
    } else {
        viewModel.sendEffect(UIEffect.OnShowAnswerSheet)
    }
}
