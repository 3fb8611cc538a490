/*
 * Feeds the study screen's course list, where each StudyCourseBean carries a view type and an
 * untyped data payload that convert casts per type. Type 0 is an owned course, 1 an empty
 * placeholder, 2 the recommendation header and 3 a recommended course. Owned rows get a title,
 * study period, progress, teachers and an overlay menu whose two buttons are registered as child
 * clicks. The hosting screen therefore reacts to pin and hide taps and rebinds with new isTop,
 * hideState or showMask values. Recommended rows hand teacher, label and price rendering to shared
 * binding helpers.
 */
package com.elrelio.logic.module.mine.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.getColor
import com.elrelio.logic.R
import com.elrelio.logic.sys.ext.bindCourseLabel
import com.elrelio.logic.sys.ext.bindTeacher
import com.elrelio.logic.sys.ext.setBuyCount
import com.elrelio.logic.sys.ext.setCommonCoverPrice
import com.elrelio.logic.sys.ext.setOriginalPrice
import com.elrelio.logic.sys.ext.setPinTuanPrice
import com.elrelio.logic.sys.ext.setReduceTimePrice
import com.elrelio.logic.sys.widget.CustomTextView
import com.elrelio.service_lib.api.bean.CourseRecommend
import com.elrelio.service_lib.api.bean.MineCourse
import com.elrelio.service_lib.api.bean.StudyCourseBean

class MineCourseAdapter : BaseMultiItemQuickAdapter<StudyCourseBean, BaseViewHolder>(arrayListOf()) {

    init {
        // These integers must match the item type each StudyCourseBean reports, or the base
        // adapter has no layout for that row.
        addItemType(0, R.layout.item_study_mine_course)
        addItemType(1, R.layout.item_study_fragment_empty)
        addItemType(2, R.layout.layout_study_fragment_recommend)
        addItemType(3, R.layout.item_study_recommend_course)
    }

    override fun convert(helper: BaseViewHolder, item: StudyCourseBean?) {
        when (helper.itemViewType) {
            // Type 1 is a static placeholder and needs no binding, so it has no branch.
            0 -> { courseItem(helper, item?.data as? MineCourse) }
            // For the header, the payload is the recommendation count. "More" is shown only when
            // it is above three, and a missing or non-Int payload counts as 0.
            2 -> { helper.setVisible(R.id.tv_recommend_more, (item?.data as? Int ?: 0) > 3) }
            3 -> { recommendItem(helper, item?.data as? CourseRecommend) }
        }
    }

    private fun recommendItem(helper: BaseViewHolder, item: CourseRecommend?) {
        item ?: return
        helper.itemView.apply {
            findViewById<TextView>(R.id.tv_recommend_title).text = item.title

            setBuyCount(findViewById<TextView>(R.id.tv_recommend_sold_cnt), item.salePrice, item.buyCntName)

            findViewById<LinearLayout>(R.id.layout_photo_list).apply {
                bindTeacher(this, item.teacherList)
            }
            findViewById<FlexboxLayout>(R.id.box_recommend_label).apply {
                bindCourseLabel(this, item.isReduceTime, item.isPintuan, false, item.trySee, item.hbfqFreeNumMax, item.skuLabelList)
            }
            // All three price views are hidden first so a recycled row never keeps another
            // course's price style. Exactly one is then shown: group buy takes priority over
            // reduce-time, and the normal price is the fallback.
            gone(findViewById<ConstraintLayout>(R.id.layout_reduce_time_price))
            gone(findViewById<TextView>(R.id.tv_group_buy_price))
            gone(findViewById<LinearLayout>(R.id.layout_normal_price))
            if (item.isPintuan) {
                visible(findViewById<TextView>(R.id.tv_group_buy_price))
                setPinTuanPrice(findViewById<TextView>(R.id.tv_group_buy_price), item.originalPrice, item.originalPriceName, item.salePriceName)
            } else if (item.isReduceTime) {
                visible(findViewById<ConstraintLayout>(R.id.layout_reduce_time_price))
                // A reduce-time course must carry reducetimeActive; the !! throws if it is null.
                setReduceTimePrice(findViewById<ConstraintLayout>(R.id.layout_reduce_time_price), item.reducetimeActive!!)
            } else {
                visible(findViewById<LinearLayout>(R.id.layout_normal_price))
                setCommonCoverPrice(findViewById<TextView>(R.id.tv_sale_price), item.salePrice, item.salePriceName)
                setOriginalPrice(findViewById<TextView>(R.id.tv_origin_price), item.originalPrice, item.originalPriceName)
            }
        }

    }

    private fun courseItem(helper: BaseViewHolder, item: MineCourse?) {
        helper.itemView.apply {
            findViewById<TextView>(R.id.tv_mine_course_title).text = item?.title
            findViewById<TextView>(R.id.tv_mine_course_label).text = item?.studyPeriodName
            // INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
            // when a course has no study period.
            findViewById<TextView>(R.id.tv_mine_course_label).visibility = if (item?.studyPeriodName.isNullOrBlank()) View.INVISIBLE else View.VISIBLE
            // Progress reads studied/total. For 3 of 12 sections, "3" is in the theme color and
            // "/12" in grey; a count of zero studied sections is grey too.
            findViewById<CustomTextView>(R.id.tv_mine_course_progress).text = SpanUtils()
                .append(item?.studySectionNum.toString()).setForegroundColor(if ((item?.studySectionNum
                    ?: 0) > 0) getColor(R.color.colorTheme) else getColor(R.color.mba_three_text_color))
                .append("/${item?.sectionNumShow}").setForegroundColor(getColor(R.color.mba_three_text_color)).create()
            // From here on the item must be non-null; the !! throws otherwise.
            convertItemMask(helper, item!!)
            convertItemTeacher(helper, item)
            helper.addOnClickListener(R.id.dialog_mine_course_menu_tv_to_top)
            helper.addOnClickListener(R.id.dialog_mine_course_menu_tv_hide_course)
        }
    }

    private fun convertItemMask(helper: BaseViewHolder, item: MineCourse) {
        // A hidden course never shows the pin icon. Otherwise setVisible followed by setGone
        // leaves the icon VISIBLE only when isTop and GONE when not.
        if (item.hideState) {
            helper.setVisible(R.id.ic_course_top, false)
        } else {
            helper.setVisible(R.id.ic_course_top, true)
            helper.setGone(R.id.ic_course_top, item.isTop)
        }
        // With the mask on, the pin option exists only for courses that are not hidden. Both
        // option labels flip with the current isTop and hideState, so each button offers the
        // opposite action.
        if (item.showMask) {
            helper.setGone(R.id.mask_opt, true)
            helper.setGone(R.id.dialog_mine_course_menu_tv_to_top, !item.hideState)
            helper.setText(R.id.dialog_mine_course_menu_tv_to_top,
                if (item.isTop) mContext.getString(R.string.com_remove_top)
                else mContext.getString(R.string.com_top)
            )
            helper.setText(R.id.dialog_mine_course_menu_tv_hide_course,
                if (item.hideState) mContext.getString(R.string.mine_course_cancel_hide)
                else mContext.getString(R.string.mine_course_to_hide)
            )
        } else {
            helper.setGone(R.id.mask_opt, false)
        }
    }

    private fun convertItemTeacher(helper: BaseViewHolder, item: MineCourse) {
        helper.getView<LinearLayout>(R.id.layout_teachers).apply {
            bindTeacher(this, item.teacherList)
        }
    }
}
