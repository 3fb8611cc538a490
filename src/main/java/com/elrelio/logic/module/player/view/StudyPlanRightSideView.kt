/*
 * Right-side panel for study-plan mission results. It collects viewModel.dxMission while the
 * lifecycle is started and fills titles, a progress count and an action button from each non-null
 * result. The close icon asks the view model to hide the panel rather than hiding the view itself.
 */
package com.elrelio.logic.module.player.view

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.elneren.common.ext.scanForActivity
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.CoursePlayerViewModel
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.CustomTextView
import com.elrelio.service_lib.api.bean.DxMissionFinishResult

class StudyPlanRightSideView(
    context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: CoursePlayerViewModel
) : PlayerRightSideView(context) {

    /**
     * These hold the last values shown. If a result has neither finish flag set, they keep their
     * earlier values, which start as empty text and 0.
     */
    private var progress = 0
    private var finishProgress = 0
    private var completeTitle = ""
    private var completeSubTitle = ""
    private var label = ""
    private var actionText = ""

    init {
        inflate(context, R.layout.layout_study_plan_right_side_view, this)
        findViewById<ImageView>(R.id.iv_close).click { viewModel.onHideRightSide() }
        lifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.dxMission.collect {
                it?.run {
                    provideStudyPlanData(this)
                }
            }
        }
    }

    fun provideStudyPlanData(dxFinishResult: DxMissionFinishResult) {
        findViewById<TextView>(R.id.tv_study_plan_time).text = dxFinishResult.taskDayName
        // isFinishDay is checked first, so a result with both flags set gets the day-finished
        // texts.
        when {
            dxFinishResult.isFinishDay -> {
                finishProgress = dxFinishResult.taskCnt
                completeTitle = "今日计划已学完"
                completeSubTitle = "去题库练手巩固一下吧"
                label = "今日计划完成情况"
                actionText = "前往题库练习"
                progress = dxFinishResult.finishCnt
            }
            dxFinishResult.isFinishCourse -> {
                completeTitle = "本课计划已完成"
                completeSubTitle = "返回开启今日其他计划"
                label = "今日计划完成情况"
                actionText = "返回计划页"
                progress = dxFinishResult.finishCnt
                finishProgress = dxFinishResult.taskCnt
            }
        }

        findViewById<TextView>(R.id.tv_complete_title).text = completeTitle
        findViewById<TextView>(R.id.tv_complete_sub_title).text = completeSubTitle
        findViewById<TextView>(R.id.tv_label).text = label
        // Shows finished tasks over total tasks; for example, finishCnt 3 and taskCnt 5 give
        // "3/5".
        findViewById<CustomTextView>(R.id.tv_plan_progress).text = "$progress/$finishProgress"

        findViewById<TextView>(R.id.btn_action).text = actionText
        findViewById<TextView>(R.id.btn_action).click {
            // Any result without isFinishDay, including a finished course, closes the hosting
            // activity when one is found. A finished day opens routerPath instead.
            if (!dxFinishResult.isFinishDay) {
                context.scanForActivity()?.finish()
            } else {
                MbaRouter.routerWithUrl(dxFinishResult.routerPath)
            }
        }
    }
}
