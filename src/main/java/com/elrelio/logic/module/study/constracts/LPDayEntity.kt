/*
 * Day header row for the plan list adapter; it is built from a daily lesson response and shows
 * only its day index text.
 */
package com.elrelio.logic.module.study.constracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.service_lib.api.bean.LessonUserDailyResp

/**
 * <p>
 *   计划列表 - day
 * </p>
 */
data class LPDayEntity(val title: String) : MultiItemEntity {
    /**
     * Type 1 marks day headers, so the adapter can tell them apart from section rows, which are
     * type 2.
     */
    override fun getItemType() = 1

    companion object {
        fun convert(resp: LessonUserDailyResp) = LPDayEntity(resp.dayIndexShow)
    }
}
