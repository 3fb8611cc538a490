/*
 * Pairs an arbitrary payload with a type code so a multi-item list adapter can pick each row's
 * layout.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class DatumExpressAdapterBean(
        val type:Int,
        val data:Any
)  :MultiItemEntity {

    companion object {
        const val ITEM_TYPE_USER_INFO = 0
        const val ITEM_TYPE_EXPRESS = 1
    }
    /**
     * itemType just forwards type, so the adapter sees 0 for user info and 1 for express rows.
     */
    override fun getItemType(): Int
        = type
}
