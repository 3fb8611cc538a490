/*
 * Bottom sheet shown after a course is bought or enrolled in. Callers chain setters to store a
 * course or package detail and an add-teacher callback. initView wires the close icon and calls
 * setViewData, which reads those stored fields once to fill the status line, title and line list.
 * Values set after that run are not shown. When both details are set, the single course detail
 * wins.
 */
package com.elrelio.logic.sys.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseDetail
import com.elrelio.service_lib.api.bean.PackageCourseDetail

class CoursePaySuccessDialog(context: Context) : BottomDialogLayer(context) {

    private var viewName = ""
    private var courseDetail: CourseDetail? = null
    private var packageCourseDetail: PackageCourseDetail? = null
    override fun getLayoutId() = R.layout.dialog_pay_success


    private var onAddWechat: (() -> Unit)? = null
    override fun initView() {
        contentView?.let {
            it.findViewById<ImageView>(R.id.iv_close).click {
                dismiss()
            }
            setViewData()
        }
    }

    /**
     * The status text reads buy success when the price is above zero, and enrol success when it is
     * zero, negative or missing. For example, salePrice 0 gives enrol success. The course branch
     * reads the price from its sku, while the package branch reads salePrice on the package
     * itself.
     */
    private fun setViewData() {
        contentView?.let {
            val textList: List<String>
            if (courseDetail != null) {
                it.findViewById<TextView>(R.id.tv_pay_status).text =
                    if ((courseDetail?.sku?.salePrice ?: 0) > 0) {
                        it.context.getString(R.string.course_pay_success_buy_success)
                    } else {
                        it.context.getString(R.string.course_pay_success_enrol_success)
                    }
                it.findViewById<TextView>(R.id.tv_title).text = courseDetail?.sku?.leadWechatTitleAfter
                // Split the text into lines, dropping literal "\n" sequences
                textList = courseDetail?.sku?.leadWechatTextAfter?.runCatching {
                    this.split(Regex("\\n+")).map { it.replace("\\n", "") }
                }?.getOrNull() ?: emptyList()

                courseDetail?.sku?.consultRoutePath?.apply {
                }
            } else {
                it.findViewById<TextView>(R.id.tv_pay_status).text =
                    if ((packageCourseDetail?.salePrice ?: 0) > 0) {
                        it.context.getString(R.string.course_pay_success_buy_success)
                    } else {
                        it.context.getString(R.string.course_pay_success_enrol_success)
                    }
                it.findViewById<TextView>(R.id.tv_title).text = packageCourseDetail?.sku?.leadWechatTitleAfter
                // Same splitting as the course branch, applied to the package sku text.
                textList = packageCourseDetail?.sku?.leadWechatTextAfter?.runCatching {
                    this.split(Regex("\\n+")).map { it.replace("\\n", "") }
                }?.getOrNull() ?: emptyList()

                packageCourseDetail?.sku?.consultRoutePath?.apply {

                }
            }

            // The sheet is dismissed before the callback runs. With no callback set, the button
            // only closes the sheet.
            it.findViewById<TextView>(R.id.tv_add_teacher).click {
                dismiss()
                onAddWechat?.invoke()
            }
            // An empty textList gives an adapter with no rows.
            it.findViewById<RecyclerView>(R.id.recycler_view).adapter = PaySuccessAdapter(textList)
        }
    }

    fun viewName(viewName: String): CoursePaySuccessDialog {
        this.viewName = viewName
        return this
    }

    /**
     * Both overloads can be filled on one dialog, and setViewData checks courseDetail first.
     */
    fun setCourseData(courseDetail: CourseDetail?): CoursePaySuccessDialog {
        this.courseDetail = courseDetail
        return this
    }

    fun setCourseData(packageCourseDetail: PackageCourseDetail?): CoursePaySuccessDialog {
        this.packageCourseDetail = packageCourseDetail
        return this
    }

    fun setAddWechat(onAddWechat: () -> Unit): CoursePaySuccessDialog {
        this.onAddWechat = onAddWechat
        return this
    }

    override fun show() {
        super.show()
    }

}
