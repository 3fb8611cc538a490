/*
 * Renders one course-page row as a horizontally scrolling, snapping strip of live-class cards. The
 * outer holder's bindData receives a list of Card, toggles the more icon, and hands the list to
 * the inner CourseCardAdapter, which picks a single or multi card layout from the list size. Each
 * CardLiveHolder keeps the Card last bound to it, so its click handlers, registered once in init,
 * act on whatever card the row currently shows. Binding redraws the status, tag, time and count
 * views from the card's liveCourse, setting both sides of every branch because rows are recycled.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.gone
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.setPaddingLeft
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.getString
import com.elneren.common.util.imageloader.loadImageCircle
import com.elneren.common.util.toastShort
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.RecentLiveActivity
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.service_lib.api.bean.Card
import com.misalix.router.addFromParam

import org.simple.eventbus.EventBus

/**
 * Takes the whole card list as its data, so one outer row shows every card of the group.
 */
class HorizontalLiveHolder(parent: ViewGroup) : BaseHolder<List<Card>>(parent, R.layout.item_course_card_h_list) {

    private val rv_course_child_card = itemView.findViewById<RecyclerView>(R.id.rv_course_child_card)
    private val tv_course_child_label_more = itemView.findViewById<ImageView>(R.id.tv_course_child_label_more)
    private val tv_course_child_label_title = itemView.findViewById<TextView>(R.id.tv_course_child_label_title)

    /**
     * Created once per outer holder and reused across binds; setData replaces its list.
     */
    private val liveCardAdapter = CourseCardAdapter()


    init {
        // Anonymous manager whose horizontal scroll check always answers true.
        val layoutManager = object : LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return true
            }
        }
        rv_course_child_card.layoutManager = layoutManager
        rv_course_child_card.adapter = liveCardAdapter
        tv_course_child_label_title.typeface = itemView.context.getFontType("AlimamaShuHeiTi-Bold.ttf")
        // Snaps the nearest card to the strip's centre when a fling or drag ends.
        LinearSnapHelper().attachToRecyclerView(rv_course_child_card)
    }

    override fun bindData(
        data: List<Card>,
        isFirst: Boolean,
        isLast: Boolean
    ) {
        // The more icon follows the showMoreLive flag, and both branches set visibility so a
        // recycled row does not keep a previous state.
        if (showMoreLive) {
            tv_course_child_label_more.visible()
        } else {
            tv_course_child_label_more.gone()
        }
        // Replaced on every bind; it opens the recent-live screen whatever the data is.
        tv_course_child_label_more.click {
            it.context.internalStartActivity(RecentLiveActivity::class.java)
        }
        liveCardAdapter.setData(data)
        // The outer holder is recycled, so without this reset a newly bound list would open at the
        // horizontal offset left by the previous one.
        rv_course_child_card.scrollToPosition(0)
    }

    inner class CourseCardAdapter : RecyclerView.Adapter<CourseCardAdapter.CardLiveHolder>() {
        /**
         * Null until setData runs, which makes getItemCount report 0.
         */
        private var list: List<Card>? = null
        private val LIVE_TYPE_SINGLE = 1
        private var LIVE_TYPE_MULTIPLE = 0

        fun setData(list: List<Card>) {
            this.list = list
            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int {
            // Every position gets the same type, decided by list size: a list of 1 uses the single
            // layout for its only card, and a list of 3 uses the multiple layout for all three. An
            // empty or null list also maps to single but creates no rows.
            return if ((list?.size ?: 0) <= 1) LIVE_TYPE_SINGLE else LIVE_TYPE_MULTIPLE
        }

        override fun getItemCount(): Int {
            return list?.size ?: 0
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CardLiveHolder {
            return if (viewType == LIVE_TYPE_SINGLE) CardLiveHolder(
                parent,
                R.layout.item_course_single_card_live
            ) else CardLiveHolder(
                parent,
                R.layout.item_course_card_live
            )
        }

        override fun onBindViewHolder(holder: CardLiveHolder, position: Int) {
            list?.let {
                it[position]?.run {
                    holder.bindData(this, false, false)
                }
            }
        }

        inner class CardLiveHolder(parent: ViewGroup, layoutId: Int) : BaseHolder<Card>(parent, layoutId) {
            /**
             * Set on each bind and read at click time, so the listeners registered once in init
             * always act on the currently shown card; before the first bind it is null and clicks
             * do nothing.
             */
            var card: Card? = null

            init {
                itemView.click {
                    card?.apply {
                        // Routes to the card's relaUrl with a from parameter appended, then
                        // reports the click with the outer holder's viewName and labelName.
                        MbaRouter.routerWithUrl(relaUrl, urlInterceptor = { it?.addFromParam("近期直播") })
                        MBA_Click.reportCardClick(
                            this@HorizontalLiveHolder.viewName,
                            "直播样式",
                            name,
                            "近期直播",
                            this@HorizontalLiveHolder.labelName
                        )
                    }
                }
                // Branch order decides the action: a course with liveStatus 1 opens its page, an
                // already subscribed one only toasts, and an unbought one toasts and opens the
                // page. Only a bought, unsubscribed course whose status is not 1 posts BusEvent
                // 135 with the card's relaId.
                itemView.findViewById<LinearLayout>(R.id.layout_live_status).checkLoginEV("预约直播") {
                    card?.run {
                        if (liveCourse?.liveStatus == 1) {
                            MbaRouter.routerWithUrl(relaUrl)
                        } else if (liveCourse?.subscribeRemind == 1) {
                            toastShort(R.string.course_subscribe_already)
                        } else if (!isBuy) {
                            toastShort(R.string.course_not_join_alert)
                            MbaRouter.routerWithUrl(relaUrl)
                        } else {
                            EventBus.getDefault().post(BusEvent(BusEvent.EVENT_LIVE_CARD_SUBSCRIBE_CLICK,
                                relaId))
                        }
                    }
                }
            }

            override fun bindData(
                data: Card,
                isFirst: Boolean,
                isLast: Boolean
            ) {
                card = data
                // Everything below depends on liveCourse; when it is null the row's views keep
                // whatever the previous card set.
                data.liveCourse?.run {
                    itemView.findViewById<ImageView>(R.id.iv_course_card_living_img).loadImageCircle(liveImage)
                    itemView.findViewById<TextView>(R.id.tv_course_card_living_name).text = data.title
                    // The tag shows for free or top cards; when both hold, liveTop wins, so
                    // salePrice 0 with liveTop true shows the recommend image.
                    itemView.findViewById<ImageView>(R.id.tv_free).visible(data.salePrice <= 0 || data.liveCourse?.liveTop == true)
                    if (liveTop) {
                        itemView.findViewById<ImageView>(R.id.tv_free).setImageResource(R.drawable.iv_tag_recent_live_recommend)
                    } else if (data.salePrice <= 0) {
                        itemView.findViewById<ImageView>(R.id.tv_free).setImageResource(R.drawable.iv_tag_recent_live_free)
                    }
                    // Status 1 is drawn as live: the living symbol is shown, the schedule text and
                    // divider are hidden, and the count comes from watchLiveCnt.
                    if (liveStatus == 1) {
                        itemView.findViewById<FrameLayout>(R.id.lav_course_card_living_symbol).visible()
                        itemView.findViewById<TextView>(R.id.tv_live_status).text = getString(R.string.com_living)
                        itemView.findViewById<LinearLayout>(R.id.layout_live_status)
                            .background = itemView.context.drawable(
                                R.drawable.shape_course_card_living_status_bg)
                        itemView.findViewById<TextView>(R.id.tv_live_status)
                            .setTextColor(itemView.context.color(R.color.mba_theme_normal_color))
                        itemView.findViewById<TextView>(R.id.tv_course_card_living_symbol).gone()
                        itemView.findViewById<View>(R.id.view_partition).gone()
                        itemView.findViewById<TextView>(R.id.tv_course_card_living_user_count).text =
                            itemView.findViewById<TextView>(R.id.tv_course_card_living_user_count).context.getString(R.string.live_user_count_temp)
                                .format(watchLiveCnt.toString())
                        // Padding differs by state, 4dp here and 12dp otherwise, and it is set on
                        // both paths so a recycled row is corrected.
                        itemView.findViewById<TextView>(R.id.tv_live_status).setPaddingLeft(
                            4.getDp())
                    } else {
                        itemView.findViewById<FrameLayout>(R.id.lav_course_card_living_symbol).gone()
                        itemView.findViewById<TextView>(R.id.tv_live_status).setPaddingLeft(12.getDp())
                        // The two opposite checks each set text, background and colour, so
                        // switching a recycled row between subscribed and unsubscribed fully
                        // restyles it.
                        val subscribed = subscribeRemind == 1
                        if (subscribed) {
                            itemView.findViewById<TextView>(R.id.tv_live_status).text =
                                getString(R.string.course_subscribe_already)
                            itemView.findViewById<LinearLayout>(R.id.layout_live_status)
                                .background = itemView.context.drawable(
                                    R.drawable.shape_course_card_live_status_bg)
                            itemView.findViewById<TextView>(R.id.tv_live_status)
                                .setTextColor(itemView.context.color(R.color.colorTextGray))
                        }
                        if (!subscribed) {
                            itemView.findViewById<TextView>(R.id.tv_live_status).text =
                                getString(R.string.course_subscribe_live)
                            itemView.findViewById<LinearLayout>(R.id.layout_live_status)
                                .background = itemView.context.drawable(
                                    R.drawable.shape_course_card_living_status_bg)
                            itemView.findViewById<TextView>(R.id.tv_live_status)
                                .setTextColor(itemView.context.color(R.color.mba_theme_normal_color))
                        }
                        itemView.findViewById<TextView>(R.id.tv_course_card_living_symbol).visible()
                        itemView.findViewById<View>(R.id.view_partition).visible()
                        itemView.findViewById<TextView>(R.id.tv_course_card_living_symbol).text =
                            "$liveDateName $liveTimeName"
                        // Count wording depends on price: a salePrice of 0 or less uses the enter
                        // template and anything above uses the buy template, both formatted with
                        // buyCntName.
                        itemView.findViewById<TextView>(R.id.tv_course_card_living_user_count).text =
                            if (data.salePrice <= 0) itemView.context.getString(R.string.live_user_count_enter)
                                .format(
                                    data.buyCntName) else itemView.context.getString(R.string.live_user_count_buy)
                                .format(data.buyCntName)
                    }
                }
            }
        }
    }
}
