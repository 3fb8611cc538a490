/*
 * Wraps all RadarItem entries in one list row, so the whole radar renders under view type 3.
 */
package com.elrelio.logic.module.question_v2.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.logic.module.question_v2.view.RadarItem

data class WCRadarLayoutData(val radarList:List<RadarItem>):MultiItemEntity{
    override fun getItemType(): Int {
        // adapter view type of the radar section
        return WC_LAYOUT_RADAR_SCORE_ITEM_TYPE
    }
}
