/*
 * Shows each course the user keeps studying: cover, title, teacher line and progress. Null items
 * are skipped and keep the recycled row's previous content.
 */
package com.elrelio.logic.module.study.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.logic.sys.widget.CoverView
import com.elrelio.service_lib.api.bean.InsistCourse

class InsistCourseAdapter(data: List<InsistCourse>) :
    BaseQuickAdapter<InsistCourse, BaseViewHolder>(
        R.layout.item_insist_course,
        data
    ) {

    override fun convert(helper: BaseViewHolder, item: InsistCourse?) {
        item?.apply {
            // The teacher line is hidden when teacherNames is empty. Otherwise it is filled by
            // formatting teacherNames into the string template.
            helper.setGone(
                R.id.tv_course_subtitle,
                teacherNames.isNotEmpty()
            )
            helper.getView<CoverView>(R.id.cv_course_img).loadCover(img)
            helper.setText(R.id.tv_course_title, title)
            helper.setText(
                R.id.tv_course_subtitle,
                mContext.getString(R.string.mine_course_teacher_temp)
                    .format(teacherNames)
            )
            // studyPercent drives both the label and the progress bar, so they always match; for
            // example, 40 gives "40%" and a bar at 40.
            helper.setText(R.id.tv_course_rate, "$studyPercent" + "%")
            helper.setProgress(R.id.pb_course_rate, studyPercent)
        }
    }

}
