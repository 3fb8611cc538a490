/*
 * Binds each CourseBean to one row of the teacher course list, built from item_teacher_course by
 * BaseQuickAdapter. convert finds the views on the item and fills image, title, subtitle, prices
 * and count through shared TextView extensions. It then shows or hides the buy-limit block, the
 * price row and the try tag from the bean's fields. A null bean is tolerated: numbers fall back to
 * 0 and names to an empty string.
 */
package com.elrelio.logic.module.course.new_course.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.gone
import com.elneren.common.ext.inVisible
import com.elneren.common.ext.visible
import com.elneren.common.util.imageloader.loadImage
import com.elrelio.common.res.constant.CourseRelaType
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.setBuyCount
import com.elrelio.logic.sys.ext.setBuyLimit
import com.elrelio.logic.sys.ext.setOriginalPrice
import com.elrelio.logic.sys.ext.setPrice
import com.elrelio.service_lib.api.bean.CourseBean

/**
 * classDesc:课程--老师课程列表---适配器
 */
class TeacherCourseAdapter :BaseQuickAdapter<CourseBean,BaseViewHolder>(R.layout.item_teacher_course)  {
    /**
     * Runs for every bound row, so each view is set on every call, including both branches of the
     * toggles below; a reused row would otherwise keep the last course's state.
     */
    override fun convert(viewHolder: BaseViewHolder, data: CourseBean?) {
        val root = viewHolder.itemView
        root.apply {
            (findViewById<View>(R.id.cv_course_card_img) as ImageView).loadImage(data?.image)
            findViewById<TextView>(R.id.tv_course_card_buy_limit).setBuyLimit(data?.limitCnt ?: 0)
            findViewById<TextView>(R.id.tv_course_card_title).text = data?.title
            findViewById<TextView>(R.id.tv_course_card_subtitle).text = data?.subtitle
            findViewById<TextView>(R.id.tv_course_card_price).setPrice(data?.salePrice ?: 0,data?.salePriceName?:"")
            findViewById<TextView>(R.id.tv_course_card_origin_price).setOriginalPrice(data?.originalPrice ?: 0,data?.originalPriceName?:"")
            findViewById<TextView>(R.id.tv_course_card_sold_cnt).setBuyCount(data?.salePrice ?: 0, data?.buyCntName?:"")

            // A missing or non-positive limit hides the whole limit block. For limitCnt 3 the
            // block is shown and the label is formatted from com_buy_limit_temp with "3",
            // replacing the text that setBuyLimit wrote above.
            if ((data?.limitCnt ?: 0) <= 0) {
                findViewById<RelativeLayout>(R.id.rl_course_card_buy_limit).gone()
            } else {
                findViewById<RelativeLayout>(R.id.rl_course_card_buy_limit).visible()
                findViewById<TextView>(R.id.tv_course_card_buy_limit).apply {
                    text =
                        String.format(
                            root.findViewById<RelativeLayout>(R.id.rl_course_card_buy_limit).context.getString(
                                R.string.com_buy_limit_temp
                            ), data?.limitCnt.toString()
                        )
                }
            }
            val relaType = data?.relaType
            // A missing isBuy counts as bought, so the call below gets false.
            if (relaType == CourseRelaType.LEARNING_GROUP.type) {
                // learning groups hide the price only when not yet bought
                findViewById<LinearLayout>(R.id.ll_price).inVisible(!(data?.isBuy ?: true))
            } else {
                findViewById<LinearLayout>(R.id.ll_price).inVisible(true)
            }

            // A null trySee and false both lead to visible(false).
            findViewById<TextView>(R.id.tv_course_card_try).visible(data?.trySee == true)
        }
    }

}
