/*
 * Binds one Card to a compact course item and turns a tap anywhere on the item into navigation
 * plus a click report. The listener is registered once in init and reads the card field at tap
 * time, and bindData overwrites that field on every bind, so a recycled holder always routes to
 * the card it currently shows.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.ext.bindCourseLabel
import com.elrelio.logic.sys.ext.bindTeacher
import com.elrelio.logic.sys.ext.setBuyCount
import com.elrelio.logic.sys.ext.setHomeItemCountDown
import com.elrelio.logic.sys.ext.setHomeTypePrice
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.CountdownView
import com.elrelio.service_lib.api.bean.Card

class SmallHeaderHolder(parent: ViewGroup) : BaseHolder<Card>(parent, R.layout.item_course_card_vod_head_photo) {

    /**
     * Null until the first bindData, so a tap before any bind does nothing because of the
     * null-safe run.
     */
    private var card: Card? = null

    init {
        itemView.click {
            card?.run {
                MbaRouter.routerWithUrl(relaUrl)
                // The report combines the holder's viewName and labelName, the bound item's label
                // name, this card's title and a fixed string that tags this layout.
                MBA_Click.reportCardClick(
                    this@SmallHeaderHolder.viewName,
                    "\u65e0\u56fe\u6a21\u5f0f",
                    title,
                    this@SmallHeaderHolder.item?.label?.name,
                    this@SmallHeaderHolder.labelName
                )
            }

        }
    }

    override fun bindData(data: Card, isFirst: Boolean, isLast: Boolean) {
        card = data
        // Views are looked up on every bind rather than cached in fields.
        itemView.apply {
            findViewById<TextView>(R.id.tv_head_photo_title).text = data.title
            bindCourseLabel(findViewById<FlexboxLayout>(R.id.box_head_photo_label), data)
            bindTeacher(findViewById<LinearLayout>(R.id.layout_head_photo_list), data.teacherShowList)
            setBuyCount(
                findViewById<TextView>(R.id.tv_head_photo_sold_cnt),
                data.salePrice,
                data.buyCntName,
                data.buyCntNameMlk,
                data.relaType
            )
            setHomeTypePrice(this@SmallHeaderHolder, data)
            setHomeItemCountDown(findViewById<CountdownView>(R.id.tv_head_photo_count_down), data)
        }
    }

}
