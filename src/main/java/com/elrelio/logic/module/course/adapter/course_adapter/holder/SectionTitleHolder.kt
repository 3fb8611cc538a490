/*
 * Binds a card section's header: the title text in a bundled bold font and a "more" icon that
 * opens a list page. The label passed to bindData is stored, so the icon's listener, attached once
 * in init, opens the page for the label last bound.
 */
package com.elrelio.logic.module.course.adapter.course_adapter.holder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elneren.common.ext.getFontType
import com.elneren.common.util.click
import com.elrelio.common.res.constant.CourseLayoutStyle
import com.elrelio.logic.R
import com.elrelio.logic.module.course.ui.CourseCardMoreActivity
import com.elrelio.logic.module.discover.ui.DiscoveryMoreActivity
import com.elrelio.service_lib.api.bean.CourseChildLabel

class SectionTitleHolder (parent: ViewGroup) :
    BaseHolder<CourseChildLabel>(parent, R.layout.item_course_card_title) {

    //卡片标题
    private val tv_course_child_label_title = itemView.findViewById<TextView>(R.id.tv_course_child_label_title)

    private val tv_course_child_label_more = itemView.findViewById<ImageView>(R.id.tv_course_child_label_more)

    /**
     * The label stays null until the first bind, so taps on the icon before then do nothing.
     */
    private var label: CourseChildLabel? = null

    init {
        tv_course_child_label_more.click {
            label?.let {
                // Tool-style labels open the discovery more page with code 7. All other labels
                // open the course card more page with the base holder's labelId and labelName plus
                // this label.
                if (it.styleType == CourseLayoutStyle.TOOL.type){
                    DiscoveryMoreActivity.start(parent.context, 7)
                }else{
                    CourseCardMoreActivity.start(itemView.context, labelId, labelName,it)
                }
            }
        }
    }

    override fun bindData(
        data: CourseChildLabel,
        isFirst: Boolean,
        isLast: Boolean
    ) {
        label = data
        tv_course_child_label_title.text = data.name
        tv_course_child_label_title.typeface =
            itemView.context.getFontType("AlimamaShuHeiTi-Bold.ttf")

        // For example, showCnt 3 with 5 cards passes true to setGone, while showCnt 5 with 5 cards
        // passes false.
        if (data.showCnt<data.cardList.size){
            tv_course_child_label_more.setGone(true)
        }else{
            tv_course_child_label_more.setGone(false)
        }
    }

}
