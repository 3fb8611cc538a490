/*
 * Builds divider rows that split a question list into consecutive ranges of at most limit items,
 * each titled from a format template.
 */
package com.elrelio.service_lib.api.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

//我的问卷
data class MineQuesDivider(
    var title: String,
    var start: Int,
    var end: Int
) : MultiItemEntity {

    override fun getItemType(): Int = 0

    companion object {
        /**
         * @param titleTemp 形如："第%d - %d题"
         * @param start 包括
         * @param total start=0，total=26，end=20 --> “第0-20题”; start=20，total=26，end=26 --> “第20-26题”;
         * @param limit 每几个问题就分一组
         */
       fun build(titleTemp: String, start: Int, total: Int, limit: Int): MineQuesDivider? {
            // Null when no questions remain from start.
            if (start >= total) return null
            // Caps end at total: with total 26 and limit 20, start 20 gives 26 and start 0 gives
            // 20.
            val end = if (total - start > limit) start + limit else total
            val title = String.format(titleTemp, start, end)
            return MineQuesDivider(title, start, end)
        }
    }
}
