/*
 * Shows a Card in the left-image course layout with a background and sends a tap on the whole item
 * to the card's relaUrl. bindData fills the cover, title, buy count, labels, price and countdown,
 * and it saves the card in a field. The click listener is set once in init and reads that field,
 * so a tap always acts on the card bound last. Before the first bind the field is null, and taps
 * do nothing.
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

class LeftImageAttachBgHolder(parent: ViewGroup) :
    BaseHolder<Card>(parent, R.layout.item_course_card_vod_cover_left_attach_bg) {

    /**
     * Written only by bindData and read only by the click listener. It is replaced on every bind
     * as the holder is reused.
     */
    private var card: Card? = null

    init {
        itemView.click {
            card?.run {
                // The referral lambda rewrites relaUrl. Course package and course detail links get
                // a from tag built from labelName and the holder item's label name, with the item
                // label becoming "" when absent. For labelName "A" and no item label, this gives
                // "首页卡片_A_". All other links get "首页". A null result falls back to the unchanged
                // relaUrl.
                MbaRouter.routerWithUrl(relaUrl, urlInterceptor = {
                    relaUrl.run {
                        when (MbaRouter.decodeRouter(this)) {
                            RouterRegex.COURSE_PACKAGE,
                            RouterRegex.COURSE_DETAIL -> addFromParam(
                                "首页卡片_${labelName}_${this@LeftImageAttachBgHolder.item?.label?.name ?: ""}"
                            )
                            else -> addFromParam("首页")
                        } ?: this


                    }
                })
                // The tap is reported after routing starts. The card's viewName is the page, and
                // its title is the card text.
                MBA_Click.reportCardClick(
                    viewName,
                    "左图右文",
                    title,
                    this@LeftImageAttachBgHolder.item?.label?.name,
                    labelName
                )
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(data: Card, isFirst: Boolean, isLast: Boolean) {
        // Saved first so the click listener targets this card from now on.
        card = data
        itemView.findViewById<RoundImageView>(R.id.iv_left_image_bg_cover)
            .loadImage(data.imageV440)
        itemView.findViewById<TextView>(R.id.tv_left_image_bg_title).text =
            data.title
        // The sale price and relaType go along with both buy-count names, so setBuyCount can pick
        // what to show.
        itemView.findViewById<TextView>(R.id.tv_left_image_bg_sold_cnt).setBuyCount(
            data.salePrice, data.buyCntName, data.buyCntNameMlk, data.relaType
        )

        itemView.findViewById<FlexboxLayout>(R.id.box_left_image_bg_label).bindCourseLabel(data)

        setHomeTypePrice(data)
        itemView.findViewById<CountdownView>(R.id.tv_left_image_bg_count_down)
            .setHomeItemCountDown(data)
    }

}
