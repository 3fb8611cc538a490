/*
 * Parcelable record of a resolution. A nonzero sectionId marks a video resolution and a nonzero
 * quesId marks a question resolution, and both checks can be true at once. isBuy is the only
 * mutable field and defaults to false.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class QuesStepResolve(
    val content: String,
    val remark: String,
    val courseId: Long,
    val title: String,
    val beginTime: Long,
    val version: Int,
    val quesIds: String,
    val jumpTimeNum: Int,
    val updater: String,
    val sectionId: Int,
    val createTime: String,
    val quesId: Int,
    val id: Int,
    val updateTime: String,
    val creater: String,
    val jumpTime: String,
    val sortFlag: Int,
    val storeType: Int,
    val quesIdList: List<Int>,
    var isBuy: Boolean = false
) : Parcelable {
    fun isVideoResolve() = sectionId != 0
    fun isQuesResolve() = quesId != 0
}
