/*
 * Binds a Card that holds a liveCourse into a live-course row: cover, title, date and time, a
 * recommend or free tag, a viewer or buyer count and a subscribe button. bindData keeps the Card
 * in card, and the row and button click handlers set up in init read it later, so before the first
 * bind they do nothing. A row tap routes to relaUrl. The subscribe tap either toasts, posts a bus
 * event or routes, depending on live status, subscription state and isBuy. When liveCourse is
 * null, only the divider and the tag background are bound.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.getColor
import com.elneren.common.util.getString
import com.elneren.common.util.toastShort
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.utils.checkLoginEV
import com.elrelio.service_lib.api.bean.Card
import org.simple.eventbus.EventBus

class TimelineLiveHolder(parent: ViewGroup) : BaseHolder<Card>(parent, R.layout.item_course_card_live_timeline) {

    /**
     * Built once per holder and reused on every bind, with 2f corners and a #ff8439 fill.
     */
    private val liveTagBg: Drawable = ShapeBuilder().apply {
        corner(2f)
        solid("#ff8439")
    }.build()
    private val tv_live_tag = itemView.findViewById<TextView>(R.id.tv_live_tag)
    private val iv_course_card_living_img: ImageView = itemView.findViewById(R.id.iv_course_card_living_img)
    private val tv_course_card_living_name: TextView = itemView.findViewById(R.id.tv_course_card_living_name)
    private val tv_course_card_living_section_name: TextView =
        itemView.findViewById(R.id.tv_course_card_living_section_name)
    private val tv_course_card_living_user_count: TextView = itemView.findViewById(R.id.tv_course_card_living_user_count)
    private val group_course_card_living_symbol: Group =
        itemView.findViewById(R.id.group_course_card_living_symbol)
    private val tv_course_card_living_data: TextView = itemView.findViewById(R.id.tv_course_card_living_data)
    private val tv_course_card_living_time: TextView = itemView.findViewById(R.id.tv_course_card_living_time)
    private val v_bottom_line: View = itemView.findViewById(R.id.v_bottom_line)

    private val tv_subscribe: TextView = itemView.findViewById(R.id.tv_subscribe)

    private var card: Card? = null

    init {
        itemView.click {
            card?.apply {
                MbaRouter.routerWithUrl(relaUrl)
            }
        }
        tv_subscribe.checkLoginEV("预约直播") {
            card?.apply {
                // A course with liveStatus 1 ignores the tap, and bindData also hides the button
                // in that state.
                if (liveCourse?.liveStatus == 1)
                    return@checkLoginEV
                // An already subscribed course only shows a toast. Otherwise a bought course posts
                // BusEvent code 135 with relaId for a subscriber elsewhere, and an unbought one
                // shows a toast and then opens relaUrl.
                if (liveCourse?.subscribeRemind == 1) {
                    toastShort(R.string.course_subscribe_already_1)
                } else {
                    if (isBuy){
                        EventBus.getDefault()
                            .post(BusEvent(BusEvent.EVENT_LIVE_CARD_SUBSCRIBE_CLICK, relaId))
                    } else {
                            toastShort(R.string.course_not_join_alert)
                            MbaRouter.routerWithUrl(relaUrl)
                    }
                }
            }
        }
    }

    override fun bindData(data: Card, isFirst: Boolean, isLast: Boolean) {
        this.card = data
        // The divider's visibility follows whether this card is the last one in the list.
        v_bottom_line.setInvisible(!isLast)
        tv_live_tag.background = liveTagBg
        data.liveCourse?.let {
            iv_course_card_living_img.loadImageRoundedCorners(it.liveImage, 8.dp)
            tv_course_card_living_name.text = data.title
            tv_course_card_living_section_name.text = data.subtitle
            // A subscribeRemind of 1 shows the already-subscribed state in the three-text color.
            // Any other value shows the subscribe prompt in the theme color.
            if (it.subscribeRemind == 1) {
                tv_subscribe.setBackgroundResource(R.drawable.shape_course_card_live_status_bg)
                tv_subscribe.text = getString(R.string.course_subscribe_already)
                tv_subscribe.setTextColor(getColor(R.color.mba_three_text_color))
            } else {
                tv_subscribe.setBackgroundResource(R.drawable.shape_course_card_living_status_bg)
                tv_subscribe.setTextColor(getColor(R.color.mba_theme_normal_color))
                tv_subscribe.text = getString(R.string.course_subscribe_live)
            }


            // Free cards always show the tag, and paid ones show it only when liveTop is true.
            // With salePrice 0 and liveTop false the tag reads free. With salePrice 10 and liveTop
            // true it reads recommend. With salePrice 10 and liveTop false it is hidden and its
            // text is empty.
            tv_live_tag.visible(if (data.salePrice > 0) data.liveCourse?.liveTop == true else true)
            tv_live_tag.text = when {
                data.liveCourse?.liveTop == true -> {
                    tv_live_tag.context.getString(R.string.recommend)
                }
                data.salePrice <= 0 -> {
                    tv_live_tag.context.getString(R.string.com_free)
                }
                else -> ""
            }
            tv_course_card_living_data.text = it.liveDateName
            tv_course_card_living_time.text = it.liveTimeName
            if (it.liveStatus == 1) {//正在直播
                group_course_card_living_symbol.setGone(true)
                // While the course is live, the count is filled from watchLiveCnt through the
                // live_user_count_temp template.
                tv_course_card_living_user_count.text = String.format(
                    tv_course_card_living_user_count.context.getString(R.string.live_user_count_temp),
                    it.watchLiveCnt.toString())
                tv_subscribe.gone()
            } else {
                tv_subscribe.visible()
                group_course_card_living_symbol.setGone(false)
                // Before the live starts, the count shows buyCntName, using the enter template for
                // free cards and the buy template for paid ones.
                tv_course_card_living_user_count.text = if (data.salePrice <= 0) {
                    String.format(
                        tv_course_card_living_user_count.context.getString(R.string.live_user_count_enter),
                        data.buyCntName)
                } else {
                    String.format(tv_course_card_living_user_count.context.getString(R.string.live_user_count_buy),
                                  data.buyCntName)
                }
            }
        }
    }


}
