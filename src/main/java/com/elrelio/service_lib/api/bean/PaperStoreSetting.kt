/*
 * A paper store that can act as a QuesSettingBody. Only id, name and the mutable choiceFlag are
 * required; every other field may be null.
 */
package com.elrelio.service_lib.api.bean

data class PaperStoreSetting(
    val beginTime: Long?,
    val createTime: String?,
    val creater: String?,
    val id: Int,
    val name: String,
    val paperList: List<Any>?,
    val remark: String?,
    val sortFlag: Int?,
    val storeType: Int?,
    val subject: Int?,
    val updateTime: String?,
    val updater: String?,
    val userid: Int?,
    val version: Int?,
    val storeNeedPay: Boolean?,
    override var choiceFlag: Boolean
) : QuesSettingBody {
    /**
     * The shown label always comes from name, the only non-null text field.
     */
    override val showName: String get() {
        return name
    }
}
