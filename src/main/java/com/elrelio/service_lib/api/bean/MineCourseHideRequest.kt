/*
 * Pairs a course id with a hide or show operation for a request body.
 */
package com.elrelio.service_lib.api.bean

import com.google.gson.annotations.SerializedName

data class MineCourseHideRequest(
    val courseId: Int,
    val operation: Operation
) {
    /**
     * Gson writes HIDE as "1" and SHOW as "2".
     */
    enum class Operation {
        @SerializedName("1") HIDE,
        @SerializedName("2") SHOW
    }
}
