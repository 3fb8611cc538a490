/*
 * Data record for a task and its questions; only subscribeStatus can be reassigned after
 * construction.
 */
package com.elrelio.service_lib.api.bean

data class TopicInfo(
    val id: Long,
    val pgStatus: Int,
    val pgTime: String,
    val quesList: List<TopicQuesInfo>,
    val submitTaskTime: String,
    var subscribeStatus: Boolean,
    val taskName: String,
    val remark: String,
    val endTaskTime: String,
    val explain:String=""
)
