/*
 * Holds one course advert: its id, name, link, image and update time.
 */
package com.elrelio.service_lib.api.bean

data class CourseAdvert(
    val advertImg: String?,
    val advertLink: String,
    val advertName: String,
    val id: Int,
    val updateTime: String?,
    val updateTimeStamp: Long?
)
