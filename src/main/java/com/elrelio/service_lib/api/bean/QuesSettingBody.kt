/*
 * Contract for selectable body rows, which always use adapter item type 1.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

interface QuesSettingBody : MultiItemEntity {
    var choiceFlag: Boolean
    val showName: String

    override fun getItemType(): Int
         = 1

}
