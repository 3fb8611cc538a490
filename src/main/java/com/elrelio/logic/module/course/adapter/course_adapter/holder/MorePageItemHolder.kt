/*
 * Shows a Card as a row of a more-items list and sends a tap to the card's relaUrl, then reports
 * the click. bindData saves the card in a field and fills the title, cover, buy count, labels,
 * price and countdown. The click listener made in init reads that field, so nothing happens before
 * the first bind, and after reuse it uses the card bound last. Labels are built from separate card
 * flags, not from the whole card.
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

class MorePageItemHolder(parent: ViewGroup) : BaseHolder<Card>(parent, R.layout.item_more_page_vod) {

    private var card: Card? = null

    init {
        itemView.click {
            card?.run {
                // For course package or course detail links, the from tag joins labelName and the
                // holder item's label name, with a missing item label giving "". Every other link
                // gets "首页". A null rewrite keeps relaUrl as it was.
                MbaRouter.routerWithUrl(relaUrl, urlInterceptor = {
                    relaUrl.run {
                        when (MbaRouter.decodeRouter(this)) {
                            RouterRegex.COURSE_PACKAGE,
                            RouterRegex.COURSE_DETAIL -> addFromParam(
                                "首页卡片_${labelName}_${this@MorePageItemHolder.item?.label?.name ?: ""}"
                            )
                            else -> addFromParam("首页")
                        } ?: this

                    }
                })
                // The card's name, not its title, is reported as the text. The label argument is
                // "" whenever isMorePage is true, and labelName otherwise.
                MBA_Click.reportCardClick(
                    viewName,
                    "左图右文",
                    name,
                    this@MorePageItemHolder.item?.label?.name,
                    if (isMorePage) "" else labelName
                )
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(data: Card, isFirst: Boolean, isLast: Boolean) {
        // Saved before the views are filled. The click listener reads it.
        card = data
        itemView.findViewById<TextView>(R.id.tv_more_page_title).text =
            data.title
        itemView.findViewById<RoundImageView>(R.id.iv_more_page_cover).loadImage(data.imageV440)
        itemView.findViewById<TextView>(R.id.tv_more_page_sold_cnt).setBuyCount(
            data.salePrice, data.buyCntName, data.buyCntNameMlk, data.relaType
        )
        // The first flag is always false here. limitCnt becomes a flag: 3 gives true, and 0 or any
        // negative value gives false. The pintuan flag, trySee, the maximum of hbfqFreeNum and the
        // SKU labels are passed as they are.
        itemView.findViewById<FlexboxLayout>(R.id.box_more_page_label).bindCourseLabel(
            false,
            data.isPintuan,
            data.limitCnt > 0,
            data.trySee,
            data.hbfqFreeNumMax,
            data.skuLabelList
        )
        setHomeTypePrice(data)
        itemView.findViewById<CountdownView>(R.id.tv_more_page_count_down)
            .setHomeItemCountDown(data)
    }

}
