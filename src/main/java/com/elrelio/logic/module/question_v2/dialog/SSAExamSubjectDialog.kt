/*
 * Presents a bottom sheet listing exam subjects, with one inflated row per SubjectTestExam showing
 * title, progress, suggested time and an action button that routes to the subject's URL. Callers
 * pass the list through setData before showing or through setNewData afterwards. Both initView and
 * setNewData call createItemView, which rebuilds every row from listData. Swipe, outside-touch and
 * back-key dismissal are all turned off, so the close icon is the sheet's own way out.
 */
package com.elrelio.logic.module.question_v2.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elneren.common.ext.getDp
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.sys.dialog.BottomDialogLayer
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.SubjectTestExam

import kotlin.LazyThreadSafetyMode

import per.goweii.anylayer.dialog.DialogLayer

class SSAExamSubjectDialog(val context: Context) : BottomDialogLayer(context) {

    /**
     * 创建dialog视图
     */
    override fun getLayoutId(): Int = R.layout.dialog_ssa_exam_subject

    /**
     * Resolved on first use without synchronization, so it must be read from one thread and only
     * once the layout exists.
     */
    private val itemContainer by lazy(LazyThreadSafetyMode.NONE) {
        requireView<LinearLayout>(R.id.item_container)
    }

    /**
     * Stays null until setData or setNewData runs, and while it is null createItemView builds
     * nothing.
     */
    private var listData: List<SubjectTestExam>? = null

    override fun initView() {
        backgroundDimDefault()
        click(requireView<ImageView>(com.misalix.router.R.id.iv_close)) {
            dismiss()
        }
        createItemView()
    }

    override fun canSwipeDismiss(): Boolean {
        return false
    }

    /**
     * Ignores the requested flag and always passes false, so touches outside never close the
     * sheet; the back-key override below does the same.
     */
    override fun cancelableOnTouchOutside(cancelable: Boolean): DialogLayer {
        return super.cancelableOnTouchOutside(false)
    }

    override fun cancelableOnClickKeyBack(cancelable: Boolean): DialogLayer {
        return super.cancelableOnClickKeyBack(false)
    }

    private fun createItemView() {
        listData?.let {
            // Clearing first stops a rebuild from setNewData from stacking new rows under the old
            // ones, and an empty list leaves the container empty.
            itemContainer.removeAllViews()
            for (subject in it) {
                itemContainer.addView(View.inflate(context, R.layout.item_ssa_exam_subject, null)
                    .apply {
                        // 科目名称
                        findViewById<TextView>(R.id.tv_subject_name).text = subject.examTitle
                        // 做题进度
                        findViewById<TextView>(R.id.tv_exercises_progress).text =
                            subject.quesExamTitle
                        // 建议用时
                        findViewById<TextView>(R.id.tv_suggest).text = subject.timeRecommendTitle
                        // 是否可以进入考试
                        findViewById<TextView>(R.id.btn_go_exam).apply {
                            // Enabled only with a non-empty route and an unfinished subject, so a
                            // finished subject shows the submit text from fetchActionText but
                            // cannot be tapped.
                            isEnabled = subject.routePathUrl.isNotEmpty() && !subject.isFinish
                        }
                        findViewById<TextView>(R.id.btn_go_exam).text = fetchActionText(subject)
                        click(findViewById<TextView>(R.id.btn_go_exam)) {
                            MbaRouter.routerWithUrl(subject.routePathUrl)
                        }
                    }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = 16.getDp()
                })
            }
        }
    }

    private fun fetchActionText(subject: SubjectTestExam): String {
        // Subject id 4 is checked first, so it always gets the not-open text, even when finished.
        return if (subject.subjectId == 4) {
            context.getString(R.string.com_not_open_yet)
        } else {
            if (subject.isFinish) context.getString(R.string.com_submit_paper)
            else context.getString(R.string.next_section_action_ques)
        }
    }

    /**
     * Only stores the list and returns this for chaining, and the rows are built later when
     * initView runs.
     */
    fun setData(dataList: List<SubjectTestExam>): SSAExamSubjectDialog {
        listData = dataList
        return this
    }

    /**
     * Rebuilds at once through itemContainer, so the layout must already be created; before that,
     * setData is the call to use.
     */
    fun setNewData(dataList: List<SubjectTestExam>) {
        listData = dataList
        createItemView()
    }

}
