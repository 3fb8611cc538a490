/*
 * Holds one live course entry: its titles, a numeric live status, a time string and a route URL.
 */
package com.elrelio.service_lib.api.bean

data class LiveCourseTask(
    val courseTitle: String,
    val liveStatus: Int,
    val liveTime: String,
    val routeUrl: String,
    val sectionTitle: String
)
