/*
 * Shows a course introduction screen for one course id passed in the launch intent. During
 * parameter parsing the id goes to the presenter, loadData asks the presenter for the course
 * detail, and the presenter answers through provideClassDetail. That callback fills the title,
 * subtitle, fit-user row, content images or an empty state, the price block and the school
 * certification labels. Before the activity is destroyed, it tells the presenter to cancel its
 * countdown.
 */
package com.elrelio.logic.module.globalmba.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elneren.common.ext.color
import com.elneren.common.ext.drawable
import com.elneren.common.ext.getDp
import com.elneren.common.ext.getFontType
import com.elneren.common.ext.gone
import com.elneren.common.ext.visible
import com.elneren.common.util.SpanUtils
import com.elrelio.logic.R
import com.elrelio.logic.module.globalmba.constracts.GlobalMbaCourseIntroPresenter
import com.elrelio.logic.module.globalmba.constracts.GlobalMbaCourseIntroView
import com.elrelio.logic.sys.base.BaseMvpActivity
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.Sku
import com.elrelio.service_lib.api.bean.SpuImgList
import kotlinx.android.synthetic.main.activity_global_course_intro.*

/**
 * 课程介绍
 */

class GlobalMbaCourseIntroActivity : BaseMvpActivity<GlobalMbaCourseIntroPresenter>(), GlobalMbaCourseIntroView {

    companion object {
        const val PARAM_COURSE_ID = "course_id"

        /**
         * Launches the screen from any context, storing the course id under PARAM_COURSE_ID so
         * that parseParam can read it back.
         */
        fun start(context: Context, courseId: String) {
            val intent = Intent(context, GlobalMbaCourseIntroActivity::class.java)
            intent.putExtra(PARAM_COURSE_ID, courseId)
            context.startActivity(intent)
        }
    }

    override fun providePresenter(): GlobalMbaCourseIntroPresenter = GlobalMbaCourseIntroPresenter(this)

    override fun provideViewRes(): Int = R.layout.activity_global_course_intro
    override fun useEventBus(): Boolean = false
    override fun parseParam() {
        super.parseParam()
        // A missing extra or a null intent becomes an empty string, so the presenter always
        // receives a non-null id.
        presenter?.courseId = intent?.getStringExtra(PARAM_COURSE_ID) ?: ""
    }

    override fun initView() {
    }

    override fun loadData() {
        presenter?.courseDetail()
    }

    override fun onDestroy() {
        // The countdown is cancelled before the base class finishes its own teardown.
        presenter?.cancelCountDown()
        super.onDestroy()
    }

    // Course info is filled first, then the certification block; both read the same CourseDetail.
    override fun provideClassDetail(courseDetail: CourseDetail) {
        setCourseInfo(courseDetail)
        setSchoolCertify(courseDetail)
    }

    private fun buildCourseContent(detail: CourseDetail, activity: Activity) {
        // Fall back to the text content as a single entry when there are no images
        if (detail.spuImgList.isNullOrEmpty() && detail.content.isNotEmpty()) {
            // Wraps the text content as a single image-list entry whose second field is empty.
            // This mutates the passed detail, so a later call with the same object sees a
            // non-empty list and adds nothing more.
            val content = SpuImgList(detail.content, "")
            detail.spuImgList.add(content)
        }
        // Checked again after the fallback, so the empty layout appears only when both the image
        // list and the text content are empty.
        if (detail.spuImgList.isNullOrEmpty()) {
            activity.empty_layout.visible()
            activity.iv_class_detail.gone()
        } else {
            activity.iv_class_detail.visible()
            activity.empty_layout.gone()
            activity.iv_class_detail.setImages(detail.spuImgList)
        }
    }

    private fun buildPrice(activity: Activity, sku: Sku) {
        // The struck-through old price shows only when both a non-zero original price and its
        // display name exist. For example, originalPrice 0.0f hides it even if a name is set.
        if (sku.originalPrice != 0 && sku.originalPriceName.isNotEmpty()) {
            activity.tv_class_old_price.visibility = View.VISIBLE
            activity.tv_class_old_price.text = String.format(activity.getString(R.string.com_old_price_temp), sku.originalPriceName)
            activity.tv_class_old_price.paint.apply {
                // Assigning flags replaces every paint flag with strike-through alone, which is
                // why anti-aliasing is switched back on right after.
                flags = Paint.STRIKE_THRU_TEXT_FLAG
                isAntiAlias = true
            }

        } else {
            activity.tv_class_old_price.visibility = View.GONE
        }
        // A sale price of 0 or below shows only the free label at the large size. Otherwise the
        // price label is shown at the primary size, then a space, then salePriceName at the large
        // size in the extra-bold font.
        activity.tv_course_price.text = if (sku.salePrice <= 0) {
            //绘制免费
            SpanUtils()
                .append(activity.getString(R.string.com_free))
                .setFontSize(activity.resources.getDimension(R.dimen.textSizeUsn).toInt())
                .setBold()
                .create()
        } else {
            //绘制价格
            SpanUtils()
                .append(activity.getString(R.string.com_price))
                .setFontSize(activity.resources.getDimension(R.dimen.mba_primary_text_size).toInt())
                .append(" ")
                .append(sku.salePriceName)
                .setFontSize(activity.resources.getDimension(R.dimen.textSizeUsn).toInt())
                .setTypeface(getFontType(activity, "D-DIN-PRO-800-ExtraBold.otf"))
                .create()
        }
    }

    private fun setCourseInfo(courseDetail: CourseDetail): CourseDetail {
        tv_course_title.text = courseDetail.title
        tv_course_sub_title.text = courseDetail.subtitle
        // The fit-user row is visible only when its text is non-empty. The text is set either way.
        rl_fit_user.visible(courseDetail.mlkFitUser.isNotEmpty())
        tv_fit_user.text = courseDetail.mlkFitUser
        //content
        buildCourseContent(courseDetail, this)
        //price
        val sku = courseDetail.sku
        // With a null sku, the price views keep whatever the layout defines.
        sku?.let { buildPrice(this, it) }
        return courseDetail
    }

    private fun buildSchoolLabel(activity: Activity, label: String): TextView {
        val tv = TextView(activity)
        tv.setTextColor(activity.color(R.color.mba_theme_normal_color))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
        tv.background = activity.drawable(R.drawable.shape_round_4_color_e5edff)
        // Gives each label 6dp of horizontal and 3dp of vertical padding.
        tv.setPadding(getDp(6), getDp(3), getDp(6), getDp(3))
        tv.text = label
        return tv
    }

    private fun setSchoolCertify(courseDetail: CourseDetail) {
        val isCertify = courseDetail.mlkSchoolAuthList.isNotEmpty()
        if (isCertify) {
            ll_school_certifying.visible()
            // Labels are appended in a runnable posted to the container. The flexible layout is
            // never cleared first, so each call adds a fresh set.
            ll_school_certifying.post {
                courseDetail.mlkSchoolAuthList.forEach {
                    // Each label wraps its content and has an 8dp end margin to separate it from
                    // the next one.
                    sl_school_certifying.addView(buildSchoolLabel(this@GlobalMbaCourseIntroActivity, it), LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                        it.marginEnd = getDp(8)
                    })
                }
            }
        }
        // Hides the whole certification block when the school list is empty.
        if (!isCertify) {
            ll_school_certifying.gone()
        }
    }
}
