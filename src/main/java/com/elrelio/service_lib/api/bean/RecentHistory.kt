/*
 * Holds one recent study record parsed by Gson, reading the JSON field "imgV440" into img.
 */
package com.elrelio.service_lib.api.bean

import com.google.gson.annotations.SerializedName

/**
 * Only routeUrl is var, so it alone can be changed after construction.
 */
data class RecentHistory(
    val chapterId: Int,
    val courseId: Int,
    val courseName: String,
    @SerializedName("imgV440")
    val img: String,
    val playPercent: Int,
    val sectionId: Int,
    val sectionName: String,
    val timeLong: String,
    val studyPercent:Int,
    val teacherName: String,
    val expireTime: String = "",
    val imgV51410: String,
    var routeUrl: String? = null
)
