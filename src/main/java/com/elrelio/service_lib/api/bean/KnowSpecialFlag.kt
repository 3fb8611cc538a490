/*
 * Implements QuesSettingBody as a selectable entry whose choiceFlag is its only mutable field.
 */
package com.elrelio.service_lib.api.bean

data class KnowSpecialFlag(
        val beginTime: Long?,
        val createTime: Any?,
        val creater: String?,
        val id: Int?,
        val knowSpecialFlag: Int?,
        val name: String,
        val remark: String?,
        val updateTime: Any?,
        val updater: String?,
        val version: Int?,
        override var choiceFlag: Boolean,
) : QuesSettingBody {
    companion object{
        const val CUSTOM = 2
    }

    /**
     * Always returns name, so it is never null.
     */
    override val showName: String
        get() = name
}
