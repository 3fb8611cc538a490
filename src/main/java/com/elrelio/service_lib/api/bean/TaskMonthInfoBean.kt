/*
 * Mutable per-day calendar cell that can label its weekday and take state from another cell.
 */
package com.elrelio.service_lib.api.bean

data class TaskMonthInfoBean(
    /**
     * 是否是圆点
     */
    var isFinishDay: Int?=null,
    /**
     *  是否是主圆点
     */
    var isFinishDayPrimary: Int?=null,
    /**
     * 日期
     */
    var taskDay: String?=null,

    var taskDayTimeStamp: Long?=null,

    var weekIndex: Int?=null,

    var select:Boolean = false

) {

    private val weekString = arrayOf("一", "二", "三", "四", "五", "六", "日")

    fun weekToString():String?{
        // A weekIndex of 1 gives the first entry; null, 0 or out-of-range values give null.
        return weekString.getOrNull((weekIndex?:0) - 1)
    }

    fun copyNewTaskMonthInfoBean(taskMonthInfoBean: TaskMonthInfoBean?){
        // Both finish flags become -1 when the source or its field is null; other fields keep
        // current values, and select is never copied.
        this.isFinishDay = taskMonthInfoBean?.isFinishDay ?: -1
        this.isFinishDayPrimary = taskMonthInfoBean?.isFinishDayPrimary ?: -1
        this.taskDay = taskMonthInfoBean?.taskDay ?: this.taskDay
        this.taskDayTimeStamp = taskMonthInfoBean?.taskDayTimeStamp ?: this.taskDayTimeStamp
        this.weekIndex = taskMonthInfoBean?.weekIndex ?: this.weekIndex
    }



}
