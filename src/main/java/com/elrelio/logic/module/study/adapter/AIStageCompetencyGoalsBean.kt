/*
 * Carries one stage's score targets, subject scores, radar items and power list as item type 2 of
 * a multi-type list.
 */
package com.elrelio.logic.module.study.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.sys.widget.RadarAbilityItem
import com.elrelio.service_lib.api.bean.StagePowerVo

/**
 * 阶段学习目标，能力模型
 */

data class AIStageCompetencyGoalsBean(
    val stageState: Int,
    val scoreAimName: String,
    val scoreEstiStage: String,
    val logicScore: SubjectScore?,
    val mathScore: SubjectScore?,
    val writeScore: SubjectScore?,
    val radarList: List<RadarAbilityItem>?,
    val powerList: List<StagePowerVo>?,
    var checkedPower: StagePowerVo? = null
) : MultiItemEntity {


    /**
     * Falls back to the first powerList entry while checkedPower is still null, so a power appears
     * chosen before any pick. It returns null only when checkedPower is null and powerList is null
     * or empty.
     */
    val checked: StagePowerVo?
        get() {
            return if (checkedPower == null) {
                if (!powerList.isNullOrEmpty()) {
                    powerList.first()
                } else {
                    checkedPower
                }
            } else {
                checkedPower
            }
        }


    override fun getItemType(): Int = 2
}
