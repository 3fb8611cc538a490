/*
 * Shows up to three study tool cards side by side from a List<Card>, each slot with a rounded
 * image, a title in a bundled bold font and a usage count. The nine slot views are looked up once
 * at construction. bindData stores the list and fills slots by index, and the click listeners set
 * up in init read that stored list at tap time. The Nth slot's image routes to the Nth card only
 * when the list has at least N entries, so a tap on an unused slot is ignored.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.ext.dpFloat
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.invisible
import com.elneren.common.ext.visible
import com.elneren.common.util.click
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.logic.sys.eventreport.umeng.MBA_Click
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Card

class StudyToolsHolder(
    parent: ViewGroup,
) : BaseHolder<List<Card>>(parent, R.layout.item_course_card_study_tool) {

    private val iv_tools_first: ImageView = itemView.findViewById(R.id.iv_tools_first)
    private val tv_tools_first_title: TextView = itemView.findViewById(R.id.tv_tools_first_title)
    private val tv_tools_first_count: TextView = itemView.findViewById(R.id.tv_tools_first_count)
    private val iv_tools_second: ImageView = itemView.findViewById(R.id.iv_tools_second)
    private val tv_tools_second_title: TextView = itemView.findViewById(R.id.tv_tools_second_title)
    private val tv_tools_second_count: TextView = itemView.findViewById(R.id.tv_tools_second_count)
    private val iv_tools_third: ImageView = itemView.findViewById(R.id.iv_tools_third)
    private val tv_tools_third_title: TextView = itemView.findViewById(R.id.tv_tools_third_title)
    private val tv_tools_third_count: TextView = itemView.findViewById(R.id.tv_tools_third_count)

    /**
     * Holds the list from the latest bindData. It is null before the first bind, and every tap is
     * ignored until then.
     */
    private var card: List<Card>? = null

    init {

        iv_tools_first.click {
            card?.apply {
                if (isNotEmpty()) {
                    onClickCard(first())
                }
            }
        }

        iv_tools_second.click {
            card?.apply {
                // Requires a second card, so get(1) cannot go out of range.
                if (isNotEmpty() && size >= 2) {
                    onClickCard(get(1))
                }
            }
        }

        iv_tools_third.click {
            card?.apply {
                // Requires a third card, so get(2) cannot go out of range.
                if (isNotEmpty() && size >= 3) {
                    onClickCard(get(2))
                }
            }
        }

        // The title font does not depend on the bound data, so it is set once here instead of on
        // every bind.
        tv_tools_first_title.typeface = getFontType(itemView.context, "AlimamaShuHeiTi-Bold.ttf")
        tv_tools_second_title.typeface = getFontType(itemView.context, "AlimamaShuHeiTi-Bold.ttf")
        tv_tools_third_title.typeface = getFontType(itemView.context, "AlimamaShuHeiTi-Bold.ttf")
    }

    private fun onClickCard(data: Card) {
        MbaRouter.routerWithUrl(data.relaUrl)
        // Reports the card's name, while the slot displays its title. It also sends a fixed string
        // tagging this layout and the holder's viewName, item label name and labelName.
        MBA_Click.reportCardClick(viewName, "\u5b66\u4e60\u5de5\u5177", data.name, item?.label?.name, labelName)
    }

    override fun bindData(
        data: List<Card>,
        isFirst: Boolean,
        isLast: Boolean,
    ) {
        card = data
        // The list size picks how many slots are filled. For example, a two-item list fills the
        // first and second slots and makes only the third image invisible. A list of five shows
        // just its first three entries.
        if (data.size == 1) {
            data[0].apply {
                iv_tools_first.loadImageRoundedCorners(imageV440, 16.dpFloat)
                tv_tools_first_title.text = title
                // Inserts buyCntName into the com_use_cnt_temp string resource; every slot repeats
                // this formatting.
                tv_tools_first_count.text = String.format(
                    itemView.context.getString(R.string.com_use_cnt_temp),
                    buyCntName
                )
            }
            // Only the image views have their visibility toggled; the title and count text of an
            // unused slot are not cleared.
            iv_tools_first.visible()
            iv_tools_second.invisible()
            iv_tools_third.invisible()
        } else if (data.size == 2) {
            data[0].apply {
                iv_tools_first.loadImageRoundedCorners(imageV440, 16.dpFloat)
                tv_tools_first_title.text = title
                tv_tools_first_count.text = String.format(
                    itemView.context.getString(R.string.com_use_cnt_temp),
                    buyCntName
                )
            }
            data[1].apply {
                iv_tools_second.loadImageRoundedCorners(imageV440, 16.dpFloat)
                tv_tools_second_title.text = title
                tv_tools_second_count.text = String.format(
                    itemView.context.getString(R.string.com_use_cnt_temp),
                    buyCntName
                )
            }
            iv_tools_first.visible()
            iv_tools_second.visible()
            iv_tools_third.invisible()
        } else if (data.size >= 3) {
            data[0].apply {
                iv_tools_first.loadImageRoundedCorners(data[0].imageV440, 16.dpFloat)
                tv_tools_first_title.text = title
                tv_tools_first_count.text = String.format(
                    itemView.context.getString(R.string.com_use_cnt_temp),
                    buyCntName
                )
            }
            data[1].apply {
                iv_tools_second.loadImageRoundedCorners(imageV440, 16.dpFloat)
                tv_tools_second_title.text = title
                tv_tools_second_count.text = String.format(
                    itemView.context.getString(R.string.com_use_cnt_temp),
                    buyCntName
                )
            }
            data[2].apply {
                iv_tools_third.loadImageRoundedCorners(imageV440, 16.dpFloat)
                tv_tools_third_title.text = title
                tv_tools_third_count.text = String.format(
                    itemView.context.getString(R.string.com_use_cnt_temp),
                    buyCntName
                )
            }
            iv_tools_first.visible()
            iv_tools_second.visible()
            iv_tools_third.visible()
        }
    }

}
