/*
 * Holds one question-difficulty option for QuesSettingBody; choiceFlag and ratioShow are var, so
 * callers can change selection and display ratio.
 */
package com.elrelio.service_lib.api.bean

data class Difficulty(
    val beginTime: Long?,
    override var choiceFlag: Boolean,
    val createTime: Any?,
    val creater: String?,
    val difficultyId: Int,
    val difficultyName: String,
    val id: Int?,
    val quesCnt: Int?,
    val ratioNum: Int?,
    var ratioShow: String,
    val remark: String?,
    val updateTime: Any?,
    val updater: String?,
    val version: Int?
) : QuesSettingBody {
    /**
     * The shared display name is always difficultyName.
     */
    override val showName: String
        get() = difficultyName
}
