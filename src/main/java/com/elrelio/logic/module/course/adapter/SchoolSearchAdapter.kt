/*
 * Binds school search results: each row shows a logo, tag badges, a name with the keyword
 * highlighted, and score-line and enrollment text with fallbacks for missing data. setNewData
 * stores the section title, total count and keyword before handing the list to the base adapter,
 * whose rebinding then reads that state. With a section enabled, the first row carries the section
 * header and the last row a view-all entry.
 */
package com.elrelio.logic.module.course.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elneren.common.ext.highLightKeyword
import com.elneren.common.util.getColor
import com.elneren.common.util.imageloader.ImageLoader
import com.elrelio.logic.R
import com.elrelio.logic.sys.utils.printErrorLog
import com.elrelio.service_lib.api.bean.School

class SchoolSearchAdapter(data: List<School>?) :
    BaseQuickAdapter<School, BaseViewHolder>(R.layout.item_school, data) {
    /**
     * A non-empty keyword switches names to highlighted text; it has no setter, so assigning it
     * alone does not rebind existing rows.
     */
    var keyword = ""
    private var showSection = false
    private var typeTitle = ""
    var searchType = 0
    private var count = 0
    override fun convert(helper: BaseViewHolder, item: School?) {
        item?.let {

            // The header shows only on the first row and only when showSection is on.
            val containSection = showSection && helper.bindingAdapterPosition == 0
            helper.setGone(R.id.ly_search_section_title, containSection)

            // The view-all entry needs more than 3 results overall; e.g. count 5 with three rows
            // shows it on row 2, with 5 filled into the template.
            val allDataMore =
                count > 3 && helper.bindingAdapterPosition == data.lastIndex && showSection
            helper.setGone(R.id.ly_search_item_more, allDataMore)
            helper.setText(R.id.tv_search_type_title, typeTitle)
            helper.setText(
                R.id.tv_search_item_more,
                String.format(mContext.getString(R.string.com_all_count_temp), count)
            )

            ImageLoader.icon(
                helper.getView<View>(R.id.iv_school_logo) as ImageView,
                it.logo
            )
            helper.setGone(R.id.tv_school_adjustment, it.adjustmentFlag)
            helper.setGone(R.id.tv_school_advance_interview, it.earlyInterviewFlag)
            helper.addOnClickListener(R.id.ly_search_item_more)
            val isSearch = keyword.isNotEmpty()
            if (isSearch) {
                // If highlighting throws, the error is logged and the plain name is shown instead.
                try {
                    val highLightKeyword = it.name?.highLightKeyword(
                        keyword,
                        getColor(R.color.colorTheme)
                    )
                    helper.setText(R.id.tv_school_chinese_name, highLightKeyword)
                } catch (e: Exception) {
                    e.printErrorLog()
                    helper.setText(R.id.tv_school_chinese_name, it.name)
                }
            }
            if (!isSearch) {
                helper.setText(R.id.tv_school_chinese_name, it.name)
            }
            val tvScoreLine = helper.getView<TextView>(R.id.tv_school_score_line)
            tvScoreLine.text =
                if (it.scoreCategory.isNullOrEmpty()) {
                    tvScoreLine.context.getString(R.string.user_school_score_line_unknown)
                } else {
                    tvScoreLine.context.getString(R.string.user_school_score_line, it.scoreCategory)
                }
            val tvEnrollmentNum = helper.getView<TextView>(R.id.tv_school_enrollment_num)
            tvEnrollmentNum.text =
                if (it.enrollment.isNullOrEmpty()) {
                    tvEnrollmentNum.context.getString(R.string.user_school_enrollment_num_unknown)
                } else {
                    tvEnrollmentNum.context.getString(R.string.user_school_enrollment_num, it.enrollment)
                }

        }
    }

    fun setNewData(
        data: List<School>?,
        showSection: Boolean = false,
        searchType: Int = 0,
        typeTitle: String = "",
        count: Int = 0,
        keyword: String = ""
    ) {
        // Fields are assigned before super.setNewData so the rebind it triggers reads the new
        // section, count and keyword.
        this.keyword = keyword
        this.showSection = showSection
        this.typeTitle = typeTitle
        this.searchType = searchType
        this.count = count
        super.setNewData(data)
    }
}
