/*
 * Carries one course entry for Gson parsing; the JSON key imgV440 fills img, and the other keys
 * match the property names.
 */
package com.elrelio.service_lib.api.bean

import com.google.gson.annotations.SerializedName

data class InsistCourse (
        val courseId:Int,
        val debugMsg:String,
        @SerializedName("imgV440")
        val img:String,
        val studyPercent: Int,
        val studySchedule:String,
        val teacherNames:String,
        val tipMessage:String,
        val title:String)
