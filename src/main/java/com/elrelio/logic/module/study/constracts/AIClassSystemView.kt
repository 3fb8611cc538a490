/*
 * Callback contract for the AI class screen: it receives the class config with daily task stats
 * (null with the error status -10), a nullable task list, nullable reordered subject ids for today,
 * restudy-dialog data with the last study date, and an arrangement mode.
 */
package com.elrelio.logic.module.study.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView
import com.elrelio.service_lib.api.bean.AIClassConfigBean
import com.elrelio.service_lib.api.bean.DailyTaskStatsBean

interface AIClassSystemView : MVPView {
    fun aiClassStatus(aidxConfig: AIClassConfigBean,
                      dailyTaskStats: DailyTaskStatsBean?)
    fun dailyTaskList(info: List<MultiItemEntity>?)
    fun rearrangeTodaySubjectList(subject: List<Int>?)
    fun restudyDayDialog(mData: List<MultiItemEntity>, lastStudyDate: String)
    fun showClassTimeTips(arrangeWay:Int)
}
