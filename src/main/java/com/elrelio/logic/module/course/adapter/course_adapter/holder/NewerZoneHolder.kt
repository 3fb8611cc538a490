/*
 * Shows a course label's cards as a vertical list nested inside one row of an outer course list.
 * The outer bindData copies the label names from the incoming CourseChildLabel and the base
 * holder, then hands the label's cardList to the inner adapter, which rebinds every card row. Each
 * inner card holder reads those names only when tapped, so bindData must run before a tap for the
 * router callback and click report to use the current values. Each card row fills in its cover,
 * title, labels, buy count and price, plus an action button whose text, style and click depend on
 * relaType, isBuy and isfree.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.ext.getDp
import com.elneren.common.ext.gone
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.ext.setTextColorRes
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.getString
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.common.ui.RoundImageView
import com.elrelio.logic.R
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.ext.bindCourseLabel
import com.elrelio.logic.sys.ext.setBuyCount
import com.elrelio.logic.sys.ext.setCommonCoverPrice
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.api.bean.CourseChildLabel
import com.misalix.router.RouterRegex
import com.misalix.router.addFromParam
import org.simple.eventbus.EventBus

class NewerZoneHolder(parent: ViewGroup) :
    BaseHolder<CourseChildLabel>(parent, R.layout.item_course_card_newer_zone) {

    private val rvCardList = itemView.findViewById<RecyclerView>(R.id.rv_newer_zone_card)
    /**
     * There is one inner adapter for each outer holder, so rebinding the holder reuses this
     * adapter and only swaps its list.
     */
    private val cardAdapter = NewerZoneCardAdapter()

    private var smallLabelName: String? = null
    private var bigLabelName: String? = null
    private var morePage: Boolean = false
    private var styleType: Int? = null

    init {
        // The nested list cannot lay out any card rows until it has a layout manager, here a
        // vertical LinearLayoutManager.
        rvCardList.layoutManager = LinearLayoutManager(parent.context)
        rvCardList.adapter = cardAdapter
    }

    override fun bindData(
        data: CourseChildLabel,
        isFirst: Boolean,
        isLast: Boolean
    ) {
        // These names are stored so the inner card holders can build router from-params and click
        // reports later. smallLabelName may be null, and bigLabelName comes from the base holder's
        // labelName.
        smallLabelName = data.name
        bigLabelName = labelName
        styleType = data.styleType
        morePage = isMorePage

        // This replaces the whole card list and redraws every row with no diffing, so each outer
        // rebind also rebinds all of its cards.
        cardAdapter.setData(data.cardList)
    }

    inner class NewerZoneCardAdapter : RecyclerView.Adapter<NewerZoneCardAdapter.NewerZoneCardHolder>() {

        /**
         * The list is null until setData runs, and getItemCount reports zero rows until then.
         */
        private var cardList: List<Card>? = null

        fun setData(list: List<Card>) {
            cardList = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): NewerZoneCardHolder {
            return NewerZoneCardHolder(parent)
        }

        override fun getItemCount(): Int {
            return cardList?.size ?: 0
        }

        override fun onBindViewHolder(
            holder: NewerZoneCardHolder,
            position: Int
        ) {
            // Only the row at position 0 gets isFirst true, which removes its top padding. isLast
            // is always passed as false here.
            cardList?.get(position)?.let {
                holder.bindData(it, position == 0, false)
            }
        }

        inner class NewerZoneCardHolder(parent: ViewGroup) :
            BaseHolder<Card>(parent, R.layout.item_newer_zone_card) {

            /**
             * The card is set on every bind and read by the click listener, so a recycled row
             * routes with the card it was last bound to.
             */
            var card: Card? = null

            init {
                itemView.click {
                    card?.let {
                        // The callback rewrites the target URL before navigation. Course package
                        // or course detail links get a from value that joins the card prefix,
                        // bigLabelName and smallLabelName (an empty string when null) with
                        // underscores. All other links get the plain home value. If addFromParam
                        // returns null, the original URL is used.
                        MbaRouter.routerWithUrl(it.relaUrl, urlInterceptor = { _ ->
                            val url = it.relaUrl
                            val modifyUrl = when (MbaRouter.decodeRouter(url)) {
                                //课程包or课程详情代表是卡片点入的
                                RouterRegex.COURSE_PACKAGE,
                                RouterRegex.COURSE_DETAIL -> addFromParam(
                                    url,
                                    "首页卡片" + "_" + bigLabelName + "_" + (smallLabelName ?: "")
                                )
                                //一级页面来源，直接首页
                                else -> addFromParam(url, "首页")
                            }
                            modifyUrl ?: url
                        })
                        // The report is sent after the route call and carries this outer holder's
                        // viewName and labelName, the card name, and smallLabelName.
                        MBA_Click.reportCardClick(
                            this@NewerZoneHolder.viewName,
                            "左图右文",
                            it.name,
                            smallLabelName,
                            this@NewerZoneHolder.labelName
                        )
                    }
                }
            }

            override fun bindData(
                data: Card,
                isFirst: Boolean,
                isLast: Boolean
            ) {
                card = data
                // The cover image always loads from the card's imageV440 field.
                itemView.findViewById<RoundImageView>(R.id.iv_newer_zone_cover)
                    .loadImage(data.imageV440)

                itemView.findViewById<TextView>(R.id.tv_newer_zone_title).text = data.title

                val labelBox: FlexboxLayout = itemView.findViewById(R.id.box_newer_zone_label)
                labelBox.bindCourseLabel(data)

                val tvSoldCnt = itemView.findViewById<TextView>(R.id.tv_newer_zone_sold_cnt)
                tvSoldCnt.setBuyCount(
                    data.salePrice,
                    data.buyCntName,
                    data.buyCntNameMlk,
                    data.relaType
                )

                val tvPrice = itemView.findViewById<TextView>(R.id.tv_sale_price)
                tvPrice.setCommonCoverPrice(data.salePrice, data.salePriceName)

                //relaType为13时未购买显示加入学习计划，否则显示免费领取
                if (data.relaType == 13) {
                    val tvAction = itemView.findViewById<TextView>(R.id.tv_action)
                    // In both relaType branches, bought cards get the same text and colours and
                    // forward the button tap to itemView, so the tap follows the same routing and
                    // reporting as tapping the row.
                    if (data.isBuy) {
                        tvAction.text = getString(R.string.course_package_go_study)
                        tvAction.setBackgroundResource(R.drawable.shape_ffe4e4_round_corner_btn)
                        tvAction.setTextColorRes(R.color.mba_money_color)
                        tvAction.click {
                            itemView.callOnClick()
                        }
                    } else {
                        tvAction.text = getString(R.string.study_plan_join_plan)
                        tvAction.setTextColorRes(R.color.colorWhite)
                        tvAction.setBackgroundResource(R.drawable.shape_price_btn_bg)
                        // An unbought card with relaType 13 posts a BusEvent with code 137 and
                        // this card on the default EventBus. Any subscriber decides what happens
                        // next.
                        tvAction.click {
                            EventBus.getDefault()
                                .post(BusEvent(137, data))
                        }
                    }
                } else {
                    val tvAction = itemView.findViewById<TextView>(R.id.tv_action)
                    if (data.isBuy) {
                        tvAction.text = getString(R.string.course_package_go_study)
                        tvAction.setBackgroundResource(R.drawable.shape_ffe4e4_round_corner_btn)
                        tvAction.setTextColorRes(R.color.mba_money_color)
                        tvAction.click {
                            itemView.callOnClick()
                        }
                    } else {
                        // Any other unbought card shows the free-get text, and its button posts
                        // code 136 with the card instead.
                        tvAction.text = getString(R.string.com_free_get)
                        tvAction.setBackgroundResource(R.drawable.shape_price_btn_bg)
                        tvAction.setTextColorRes(R.color.colorWhite)
                        tvAction.click {
                            EventBus.getDefault()
                                .post(BusEvent(136, data))
                        }
                    }
                }

                // isfree alone decides whether the price or the action button is visible,
                // regardless of the branch above. For a non-free card, the action button
                // configured there is hidden.
                if (data.isfree) {
                    itemView.findViewById<TextView>(R.id.tv_sale_price).gone()
                    itemView.findViewById<TextView>(R.id.tv_action).visible()
                } else {
                    itemView.findViewById<TextView>(R.id.tv_action).gone()
                    itemView.findViewById<TextView>(R.id.tv_sale_price).visible()
                }
                // The top padding is set in both cases, 0 for the first row and 24dp otherwise,
                // because a recycled row can move between positions.
                if (isFirst) {
                    itemView.findViewById<ConstraintLayout>(R.id.rl_content).setPaddingTop(0)
                } else {
                    itemView.findViewById<ConstraintLayout>(R.id.rl_content)
                        .setPaddingTop(24.getDp())
                }

            }
        }
    }

}
