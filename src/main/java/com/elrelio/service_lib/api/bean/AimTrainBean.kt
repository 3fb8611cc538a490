/*
 * Holds one day's Taskd list, which defaults to empty but may still be null.
 */
package com.elrelio.service_lib.api.bean

data class AimTrainBean(
    val taskDayName: String,
    val taskDay: String,
    val taskdAimTrainList: List<Taskd>? = arrayListOf()
)
