/*
 * Live-session entry for InsistTaskSuper lists; itemType is always 5 and fold stays mutable.
 */
package com.elrelio.service_lib.api.bean

data class TaskLive(
    val courseTitle: String,
    val debugMsg: String,
    val liveStatus: Int,
    val liveTime: String,
    val routeUrl: String,
    val sectionTitle: String,
    val tipMessage: String,
    override var fold: FoldState?
): InsistTaskSuper{
    override fun getItemType(): Int
        = 5
}
