/*
 * Shows a course's introduction. The activity is started with a course id, hands that id to the
 * presenter in initView, and asks the presenter to load the detail in loadData. The presenter
 * returns the result through provideClassDetail, which fills the title, tag, teachers and long
 * image content, plus price, service guarantees and validity when the course has a sku. The
 * related-course section is always hidden. On destroy the presenter's countdown is cancelled
 * before the base class tears down.
 */
package com.elrelio.logic.module.course.ui

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.course.adapter.CourseIntroTeacherAdapter
import com.elrelio.logic.module.course.constracts.CourseIntroPresenter
import com.elrelio.logic.module.course.constracts.CourseIntroView
import com.elrelio.logic.module.course.new_course.ui.TeacherIntroduceActivity
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.ServiceSecurity
import com.elrelio.service_lib.api.bean.Sku
import com.elrelio.service_lib.api.bean.SpuImgList
import kotlinx.android.synthetic.main.activity_course_intro.*

/**
 * Description:课程简介界面
 *
 */
class CourseIntroActivity : BaseMvpActivity<CourseIntroPresenter>(), CourseIntroView {
    override fun provideViewRes() = R.layout.activity_course_intro
    override fun useEventBus() = false

    companion object {
        const val PARAM_COURSE_ID = "course_id"

        /**
         * Puts the course id under PARAM_COURSE_ID, which initView reads back.
         */
        fun start(context: Context, courseId: String) {
            val intent = Intent(context, CourseIntroActivity::class.java)
            intent.putExtra(PARAM_COURSE_ID, courseId)
            context.startActivity(intent)
        }
    }

    override fun providePresenter(): CourseIntroPresenter {
        return CourseIntroPresenter(this)
    }

    override fun initView() {
        // A missing intent or extra is passed on as an empty string, never null.
        presenter?.courseId = intent?.getStringExtra(PARAM_COURSE_ID) ?: ""
    }

    override fun loadData() {
        presenter?.courseDetail()
    }

    override fun onDestroy() {
        // Stops the presenter's countdown first, then lets the base class run its own teardown.
        presenter?.cancelCountDown()
        super.onDestroy()
    }

    // Presenter callback with the loaded detail; fills the main sections, then handles the
    // related-course view.
    override fun provideClassDetail(courseDetail: CourseDetail) {
        setCourseInfo(courseDetail)
        setRelateCourse(courseDetail)
    }

    private fun setRelateCourse(courseDetail: CourseDetail) {
        // The related-course section is hidden whatever detail is passed in.
        relevanceCourseView.gone()
    }

    /**
     * 课程标签
     */
    private fun CourseIntroActivity.buildCourseTag(courseDetail: CourseDetail?) {
        tv_class_play_type.text = courseDetail?.showType
    }

    /**
     * 课程介绍，长图
     */
    private fun buildCourseContent(courseDetail: CourseDetail, context: CourseIntroActivity) {
        // With no images but non-empty text content, the content string is wrapped as a single
        // SpuImgList entry with an empty second field, so it goes through the same image view;
        // this adds to the detail's own list. E.g. an empty list with content present ends with
        // one entry and the image view shown.
        if (courseDetail.spuImgList.isNullOrEmpty() && courseDetail.content.length > 0) {
            courseDetail.spuImgList.add(
                SpuImgList(
                    courseDetail.content, ""
                )
            )
        }
        // Exactly one of the empty layout and the image view ends up visible.
        val isEmptyLayout = courseDetail.spuImgList.isNullOrEmpty()
        if (isEmptyLayout) {
            empty_layout.visible()
            iv_class_detail.gone()
        }
        if (!isEmptyLayout) {
            iv_class_detail.visible()
            empty_layout.gone()
            iv_class_detail.setImages(courseDetail.spuImgList)
        }
    }

    /**
     * 金额，划线价
     */
    private fun buildPrice(context: CourseIntroActivity, sku: Sku) {
        // The struck-through old price shows only when the original price is non-zero and its
        // display name is non-empty; e.g. originalPrice 0f hides it even when a name exists.
        if (sku.originalPrice != 0 && sku.originalPriceName.isNotEmpty()) {
            tv_class_old_price.visibility = View.VISIBLE
            tv_class_old_price.text = String.format(context.getString(R.string.com_old_price_temp), sku.originalPriceName)
            tv_class_old_price.paint.apply {
                // Assigning flags replaces every other paint flag, which is why anti-aliasing is
                // switched back on right after.
                flags = Paint.STRIKE_THRU_TEXT_FLAG
                isAntiAlias = true
            }
        } else {
            tv_class_old_price.visibility = View.GONE
        }
        // A sale price of zero or below shows the free label in bold at textSizeUsn; otherwise the
        // price label at the primary size, a space, then salePriceName at textSizeUsn with the
        // bundled font.
        tv_course_price.text = if (sku.salePrice <= 0){
            SpanUtils().append(context.getString(R.string.com_free))
                    .setFontSize(context.resources.getDimension(R.dimen.textSizeUsn).toInt())
                    .setBold()
                    .create()
        } else{
            SpanUtils().append(context.getString(R.string.com_price))
                    .setFontSize(context.resources.getDimension(R.dimen.mba_primary_text_size).toInt())
                    .append(" ")
                    .append(sku.salePriceName)
                    .setFontSize(context.resources.getDimension(R.dimen.textSizeUsn).toInt())
                    .setTypeface(context.getFontType("D-DIN-PRO-800-ExtraBold.otf"))
                    .create()
        }
    }

    /**
     * 讲师团队
     */
    private fun buildTeachers(courseDetail: CourseDetail, context: CourseIntroActivity) {
        // An empty teacher list hides the whole block; otherwise a new horizontal layout manager
        // and adapter are set on every call.
        if (courseDetail.teacherList.isEmpty()) {
            ll_teacher.gone()
        } else {
            ll_teacher.visible()
            rv_teachers.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val adapter = CourseIntroTeacherAdapter(courseDetail.teacherList)
            rv_teachers.adapter = adapter

            adapter.setOnItemClickListener { _, _, position ->
                val teacher = adapter.getItem(position)
                // A teacher page opens only when getItem returns an item for the tapped position,
                // using that teacher's id.
                if (teacher != null) {
                    TeacherIntroduceActivity.start(context, teacher.id)
                }
            }
        }
    }

    /**
     * 服务保障
     */
    private fun buildGuarantee(context: CourseIntroActivity, sku: Sku) {
        // The guarantee row is shown only when the sku has entries; it then displays their joined
        // titles and opens a dialog with the full list on tap.
        val guaranteeList = sku.serviceSecurityList
        if (guaranteeList.isEmpty()) {
            ll_service_guarantee.gone()
        }
        if (guaranteeList.isNotEmpty()) {
            ll_service_guarantee.visible()
            setupGuarantee(guaranteeList)
            ll_service_guarantee.setOnClickListener {
                ServiceAssuranceDialog(context, guaranteeList).show()
            }
        }
    }

    /**
     * 有效期
     */
    private fun buildExpiration(courseDetail: CourseDetail?, context: CourseIntroActivity) {
        // isEmpty is null when the detail, sku or name is null; then neither branch runs and the
        // row keeps its current visibility.
        val isEmpty = courseDetail?.sku?.validTimeName?.isEmpty()
        if (isEmpty == true) {
            rl_course_expiration.gone()
        }
        if (isEmpty == false) {
            tv_expiration.text = courseDetail?.sku?.validTimeName
            rl_course_expiration.visible()
        }
    }

    // Title, tag, teachers and content are always filled; price, guarantee and validity are
    // skipped entirely when sku is null, leaving those views unchanged.
    private fun setCourseInfo(courseDetail: CourseDetail) {
        tv_course_title.text = courseDetail.title
        tv_course_sub_title.text = courseDetail.subtitle
        buildCourseTag(courseDetail)
        buildTeachers(courseDetail, this)
        buildCourseContent(courseDetail, this)
        courseDetail.sku?.let {
            buildPrice(this, it)
            buildGuarantee(this, it)
            buildExpiration(courseDetail, this)
        }
    }

    /**
     * 设置服务保障
     */
    private fun CourseIntroActivity.setupGuarantee(guaranteeList: List<ServiceSecurity>) {
        // joinToString uses its default separator of comma plus space, so titles A and B become
        // "A, B".
        tv_service_guarantee.text = guaranteeList.joinToString {
            it.title
        }
    }
}
