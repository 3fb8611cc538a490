/*
 * Plain record for one study activity entry: image, name and route address.
 */
package com.elrelio.service_lib.api.bean

data class StudyActivity(
    val img: String,
    val name: String,
    val routeUrl: String
)
