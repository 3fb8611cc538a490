/*
 * Exam-way record usable as a QuesSettingBody; choiceFlag stays mutable while every other field is
 * read-only.
 */
package com.elrelio.service_lib.api.bean

data class ExamWay(
    val beginTime: Long?,
    override var choiceFlag: Boolean,
    val createTime: Any?,
    val creater: String?,
    val examName: String,
    val examWay: Int?,
    val id: Int?,
    val remark: String?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?
) : QuesSettingBody {
    /**
     * Display text is always examName.
     */
    override val showName: String get() {
        return examName
    }
}
