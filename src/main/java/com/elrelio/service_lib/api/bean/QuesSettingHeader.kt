/*
 * Header row model; item type 0 separates it from body rows.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 *  表示一种头部样式
 */
data class QuesSettingHeader(val name: String) : MultiItemEntity {

    override fun getItemType(): Int
        = 0

}
