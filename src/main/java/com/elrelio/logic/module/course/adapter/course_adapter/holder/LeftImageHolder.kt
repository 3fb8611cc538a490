/*
 * Shows a Card in the left-image course layout and sends a tap on the item to the card's relaUrl,
 * then reports the click. bindData sets the title, cover, buy count, labels, price and countdown
 * from the card, and it keeps the card in a field. The listener built once in init reads that
 * field. It is null until the first bind, so early taps do nothing, and after reuse a tap follows
 * the card bound last.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.common.ui.RoundImageView
import com.elrelio.logic.R
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.ext.bindCourseLabel
import com.elrelio.logic.sys.ext.setBuyCount
import com.elrelio.logic.sys.ext.setHomeItemCountDown
import com.elrelio.logic.sys.ext.setHomeTypePrice
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.CountdownView
import com.elrelio.service_lib.api.bean.Card
import com.misalix.router.RouterRegex
import com.misalix.router.addFromParam

class LeftImageHolder(parent: ViewGroup) : BaseHolder<Card>(parent, R.layout.item_course_card_vod_cover_left) {

    private var card: Card? = null

    init {
        itemView.click {
            card?.run {
                // Course package and course detail links get a from tag of labelName plus the
                // holder item's label name. For labelName "A" and item label "B", that is
                // "首页卡片_A_B". Other links get "首页". If the rewrite yields null, the original
                // relaUrl is used.
                MbaRouter.routerWithUrl(relaUrl, urlInterceptor = {
                    relaUrl.run {
                        when (MbaRouter.decodeRouter(this)) {
                            RouterRegex.COURSE_PACKAGE,
                            RouterRegex.COURSE_DETAIL -> addFromParam(
                                "首页卡片_${labelName}_${this@LeftImageHolder.item?.label?.name ?: ""}"
                            )
                            else -> addFromParam("首页")
                        } ?: this

                    }
                })
                // The page name sent is the fixed string "首页", not a field of the card; title is
                // the card text.
                MBA_Click.reportCardClick(
                    "首页",
                    "左图右文",
                    title,
                    this@LeftImageHolder.item?.label?.name,
                    labelName
                )
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(data: Card, isFirst: Boolean, isLast: Boolean) {
        // The init click listener uses this card.
        card = data
        itemView.findViewById<TextView>(R.id.tv_left_image_title).text =
            data.title
        itemView.findViewById<RoundImageView>(R.id.iv_left_image_cover).loadImage(data.imageV440)
        itemView.findViewById<TextView>(R.id.tv_left_image_sold_cnt).setBuyCount(
            data.salePrice, data.buyCntName, data.buyCntNameMlk, data.relaType
        )

        // The label box is built from the whole card.
        itemView.findViewById<FlexboxLayout>(R.id.box_left_image_label).bindCourseLabel(data)

        setHomeTypePrice(data)
        itemView.findViewById<CountdownView>(R.id.tv_left_image_count_down)
            .setHomeItemCountDown(data)
    }

}
