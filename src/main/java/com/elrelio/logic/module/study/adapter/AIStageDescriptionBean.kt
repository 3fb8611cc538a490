/*
 * Holds one stage's AI description and summary text as item type 1 of a multi-type list. It
 * derives the in-progress and finished flags and the summary icon from stageState and
 * aiSummaryStatus.
 */
package com.elrelio.logic.module.study.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.R

data class AIStageDescriptionBean(
    val aimStageAi: String,
    val timeArrange: String,
    val spanArrange: String,
    val contentAi: String,
    val summaryAi: String,
    val stageState: Int,
    val aiSummaryStatus: Int,
    val aiSummaryEnable: Boolean
) : MultiItemEntity {


    /**
     * 进行中状态
     */
    val isInProgress: Boolean
        get() = stageState == 1

    /**
     * 已经结束
     */
    val isInFinish: Boolean
        get() = stageState == 2


    /**
     * 阶段小结的图标：
     * 1）进行中状态 && AI 小结状态不为 2 && 可以提交小结：ic_ai_class_study_ready_refresh
     * 2）进行中状态 && AI 小结状态不为 2 && 不能提交小结：ic_ai_class_study_loading_finish
     * 3）进行中状态 && AI 小结状态为 2：ic_ai_class_study_loading
     * 其余情况没有图标
     */
    val refreshIcon: Int?
        get() {
            // Branches are tried in order. For example, stageState 1, aiSummaryStatus 0 and
            // aiSummaryEnable false give the loading-finish icon. Any stageState other than 1
            // gives null, so callers must handle having no icon.
            return when {
                isInProgress && aiSummaryStatus != 2 && aiSummaryEnable -> R.drawable.ic_ai_class_study_ready_refresh
                isInProgress && aiSummaryStatus != 2 && !aiSummaryEnable -> R.drawable.ic_ai_class_study_loading_finish
                isInProgress && aiSummaryStatus == 2 -> R.drawable.ic_ai_class_study_loading
                else -> {
                    null
                }
            }
        }

    override fun getItemType(): Int = 1
}
