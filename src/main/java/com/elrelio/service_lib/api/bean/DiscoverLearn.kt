/*
 * Pairs an optional name and beginTime with an optional DailyPractice list.
 */
package com.elrelio.service_lib.api.bean

data class DiscoverLearn(
    val beginTime: Long?,
    val dailyPracticeList: List<DailyPractice>?,
    val name: String?,
)
