/*
 * Parcelable daily-practice entry that also serves as a multi-item list entity, always reporting
 * view type 9.
 */
package com.elrelio.service_lib.api.bean

import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import kotlinx.parcelize.Parcelize

@Parcelize
data class DailyPractice(
    val dailyPracticeId: Int,
    val img: String,
    val refreshTime: String,
    val refreshTimeName: String,
    val templateType: Int,
    val templateTypeName: String,
    val refreshTimeStamp: Long,
    val title: String,
    val route: String,
    val imgV51410: String,
    var isFirst: Boolean = false,
    var isLast: Boolean = false

) : Parcelable, MultiItemEntity {
    /**
     * The fixed type lets a multi-type adapter pick one layout for every entry.
     */
    override fun getItemType(): Int {
        return 9
    }
}
