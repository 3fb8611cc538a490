/*
 * Binds a course Card into a layout with the cover on top and the text below, and opens the card's
 * link when the row is tapped. bindData stores the card, shows every view, then fills in cover,
 * title, buy count, labels and price. bindDataNull hides the same views so the slot stays empty.
 * The one click listener is set in init and reads the stored card. On a tap it routes with a
 * source tag added through the router's interceptor, then reports a click event.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getDpFloat
import com.elneren.common.ext.getSp
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.ext.bindCourseLabel
import com.elrelio.logic.sys.ext.setBuyCount
import com.elrelio.logic.sys.ext.setPrice
import com.elrelio.logic.sys.ext.setPriceRange
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Card
import com.misalix.router.RouterRegex

class TopImageHolder(parent: ViewGroup) : BaseHolder<Card>(parent, R.layout.item_course_card_vod_cover_top) {

    /**
     * Starts null and is set only by bindData. Until the first bind, a tap does nothing.
     */
    private var card: Card? = null

    init {
        itemView.click {
            // The listener is created once per holder, so it reads the field rather than capturing
            // a Card. A recycled holder therefore routes to whatever was bound last.
            card?.let { it ->
                MbaRouter.routerWithUrl(it.relaUrl, urlInterceptor = { url ->
                    // Tag the card's own url with where the click came from
                    when (MbaRouter.decodeRouter(it.relaUrl)) {
                        // Course package and detail routes get a tag built from both label names.
                        // A missing item label becomes an empty string, for example "首页卡片_X_".
                        RouterRegex.COURSE_PACKAGE, RouterRegex.COURSE_DETAIL -> {
                            // If adding the parameter yields null, this branch falls back to the
                            // interceptor's own url argument.
                            MbaRouter.addFromParam(
                                it.relaUrl,
                                "首页卡片_${labelName}_${item?.label?.name ?: ""}"
                            ) ?: url
                        }
                        else -> {
                            // All other routes get the fixed home tag. If adding the parameter
                            // yields null, they keep the card's untouched relaUrl.
                            MbaRouter.addFromParam(it.relaUrl, "首页") ?: it.relaUrl
                        }
                    }
                })
                // Reported after routingWithUrl is called, so the event fires even if routing does
                // not open a page.
                MBA_Click.reportCardClick(
                    viewName,
                    "上图下文",
                    it.title,
                    item?.label?.name,
                    labelName
                )
            }
        }
    }

    override fun bindData(data: Card, isFirst: Boolean, isLast: Boolean) {
        card = data
        // Views must be shown again here because an earlier bindDataNull on this recycled holder
        // may have hidden them.
        visibleItemView(true)
        itemView.findViewById<ImageView>(R.id.iv_top_img_cover)
            .loadImageRoundedCorners(data.image,10.getDpFloat(),10.getDpFloat())
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_top_image_title)
        // The title's width is forced to MATCH_PARENT on every bind, whatever the layout file
        // sets.
        val lp = tvTitle.layoutParams as ConstraintLayout.LayoutParams
        lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        tvTitle.layoutParams = lp
        tvTitle.text = data.title
        itemView.findViewById<TextView>(R.id.tv_top_image_sold_cnt).setBuyCount(
            data.salePrice,
            data.buyCntName,
            data.buyCntNameMlk,
            data.relaType
        )
        // The activity tag appears only when limitCnt is above zero. Free and pin-up tags are
        // never shown here, and no end time is passed.
        itemView.findViewById<FlexboxLayout>(R.id.box_top_image_label).bindCourseLabel(
            isReduceTime = false,
            isPintTuan = false,
            isLimitBuy = data.limitCnt > 0,
            trySee = data.trySee,
            freeNumMax = 0,
            skuLabelList = null,
            marginRight = 4.getDp()
        )
        // When relaType is 14, the price view shows a min–max range built from the four range
        // fields. Any other type shows a single sale price.
        if (data.relaType == 14) {
            itemView.findViewById<TextView>(R.id.tv_top_image_price)
                .setPriceRange(
                    data.salePriceMin,
                    data.salePriceMax,
                    data.salePriceMinName,
                    data.salePriceMaxName,
                    18.getSp(),
                    12.getSp(),
                    20.getSp()
                )
        } else {
            itemView.findViewById<TextView>(R.id.tv_top_image_price).setPrice(
                data.salePrice,
                data.salePriceName,
                18.getSp(),
                12.getSp(),
                20.getSp()
            )
        }

    }

    override fun bindDataNull() {
        visibleItemView(false)
    }

    /**
     * Passes the same flag to all nine views, so the whole card shows or hides as one.
     */
    private fun visibleItemView(show: Boolean) {
        itemView.findViewById<View>(R.id.view_spacing_top).setGone(show)
        itemView.findViewById<ConstraintLayout>(R.id.top_image_content).setGone(show)
        itemView.findViewById<ImageView>(R.id.iv_top_img_cover).setGone(show)
        itemView.findViewById<FlexboxLayout>(R.id.box_top_image_label).setGone(show)
        itemView.findViewById<View>(R.id.view_bottom_bg).setGone(show)
        itemView.findViewById<TextView>(R.id.tv_top_image_title).setGone(show)
        itemView.findViewById<TextView>(R.id.tv_top_image_sold_cnt).setGone(show)
        itemView.findViewById<TextView>(R.id.tv_top_image_price).setGone(show)
        itemView.findViewById<View>(R.id.view_spacing_bottom).setGone(show)
    }
}
