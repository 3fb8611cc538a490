/*
 * Binds one course row per item: its title, an optional study-period label, a styled progress line
 * and a row of teacher avatars. convert rebuilds the avatar row on every bind by clearing it and
 * adding containers from createTeacher, which wraps one 30dp image in a small vertical layout. At
 * most five avatar slots are shown, and the last slot becomes a "more" icon when the list is
 * longer.
 */
package com.elrelio.logic.module.study.adapter

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.getColor
import com.elneren.common.util.getString
import com.elneren.common.util.SpanUtils
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.MineCourse

import io.github.kbiakov.codeview.dpToPx

import kotlinx.android.synthetic.main.item_study_mine_course.view.*

class TaskAllCourseAdapter :
    BaseQuickAdapter<MineCourse, BaseViewHolder>(R.layout.item_study_mine_course) {
    // Runs on every bind and recycled rows reach it too, so every view it touches is set again
    // here and not only on the first bind.
    override fun convert(
        helper: BaseViewHolder,
        item: MineCourse?
    ) {
        with(helper.itemView) {
            tv_mine_course_top.gone()
            tv_mine_course_title.text = item?.title
            tv_mine_course_label.text = item?.studyPeriodName
            // The label's visibility follows whether studyPeriodName has non-blank text, so a
            // recycled row never keeps the previous course's label.
            tv_mine_course_label.visible(!item?.studyPeriodName.isNullOrBlank())
            // Each style call applies to the text appended just before it. For example, 3 studied
            // of 10 gives "label 丨 3/10" with the separator small and grey and "3" bold.
            tv_mine_course_progress.text = SpanUtils().append(R.string.study_progress_label.getString())
                .append(" 丨 ")
                .setForegroundColor(R.color.mba_prompt_text_color.getColor())
                .setFontSize(10, true)
                .append(item?.studySectionNum.toString())
                .setForegroundColor(
                    if ((item?.studySectionNum ?: 0) > 0) {
                        // Any studied section makes the count use the theme colour; zero or a null
                        // item falls back to the secondary text colour.
                        R.color.colorTheme
                    } else {
                        R.color.mba_second_text_color
                    }.getColor()
                )
                .setBold()
                .append("/")
                .append("${item?.sectionNumShow}")
                .setBold()
                .create()
            // Recycled rows still hold the avatars of their previous item, and without this clear
            // the avatars would pile up on each bind.
            layout_teachers.removeAllViews()
            //老师头像
            if (item?.teacherList.isNullOrEmpty()) {
                // A missing or empty teacher list still shows one placeholder avatar, so the row
                // never collapses.
                layout_teachers.addView(createTeacher(mContext, defRes = R.drawable.ic_course_empty_default_avatar))
            } else {
                item?.teacherList?.run {
                    // 超过 5 位老师时，最后一个头像替换为“更多”
                    val moreTeacherNum = this.size - 5
                    // Example: with 7 teachers, moreTeacherNum is 2 and five avatars are added
                    // first. With exactly 5 teachers it is 0 and all five stay.
                    this.take(5).forEach {
                        layout_teachers.addView(createTeacher(mContext, it.avatar))
                    }
                    if (moreTeacherNum > 0) {
                        // The fifth real avatar is swapped for the "more" icon, so a long list
                        // shows four faces plus "more".
                        layout_teachers.removeViewAt(layout_teachers.childCount - 1)
                        layout_teachers.addView(createTeacher(mContext, defRes = R.drawable.ic_avatar_more))
                    }
                }
            }
        }
    }

    // Exactly one load branch runs. A non-blank photo is loaded as a circle, and otherwise defRes
    // is. The container adds 12dp of right margin, which spaces the avatars out in the horizontal
    // row.
    private fun createTeacher(
        context: Context,
        photo: String = "",
        defRes: Int = 0,
    ): LinearLayout {
        val avatar = ImageView(context)
        avatar.layoutParams = LinearLayout.LayoutParams(
            dpToPx(context, 30),
            dpToPx(context, 30)
        )
        if (photo.isNotBlank()) {
            avatar.loadImageCircle(photo)
        }
        if (photo.isBlank()) {
            avatar.loadImageCircle(defRes)
        }
        return LinearLayout(context).apply {
            this.orientation = LinearLayout.VERTICAL
            this.gravity = Gravity.CENTER_HORIZONTAL
            this.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    rightMargin = dpToPx(context, 12)
                }
            this.addView(avatar)
        }
    }
}
