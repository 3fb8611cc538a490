/*
 * Holds one day of monthly check-in data, with every field nullable.
 */
package com.elrelio.service_lib.api.bean

/**
 * 月打卡信息
 */
data class TaskMonthBean(
    /**
     * 日期
     */
    val date: String?,

    val taskDayId: Int?,

    val taskStatus: Int?,

    val timeStamp: Long?
) {

    /**
     * True only when taskStatus is exactly -1; a null taskStatus gives false.
     */
    fun notTask(): Boolean {
        return taskStatus != null && taskStatus == -1
    }

    companion object {
        /**
         * 是否已打卡
         */
        const val FINISH_TASK = 1
        /**
         * 可强制打卡
         */
        const val FORCE_TASK = -2

    }
}
