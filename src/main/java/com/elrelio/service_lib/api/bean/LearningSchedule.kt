/*
 * Describes one schedule day; selected alone is mutable and starts false.
 */
package com.elrelio.service_lib.api.bean

data class LearningSchedule(
    val date: String,
    val dateShow: String,
    val isTask: Boolean,
    val isToday: Boolean,
    val weekDay: String,
    var selected: Boolean = false
)
