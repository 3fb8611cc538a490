/*
 * A bottom-anchored dialog that reports a study-plan result: a day title, a completion headline
 * and subtitle, a "done/total" figure, and a bottom button whose action depends on which goal was
 * reached. On creation it collects the view model's dxMission flow in the lifecycle owner's scope.
 * Each non-null result goes to provideDxMissionData, which fills the text fields and then pushes
 * them into the views. The fields keep their values between emissions, so a result with neither
 * flag set shows the previous texts again.
 */
package com.elrelio.logic.module.study.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import com.elneren.common.ext.scanForActivity
import com.elneren.common.ext.setHeight
import com.elneren.common.util.click
import com.elrelio.logic.R
import com.elrelio.logic.module.course.new_course.CoursePlayerViewModel
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.DxMissionFinishResult
import per.goweii.anylayer.dialog.DialogLayer

class CoursePlanDialog(
    val context: Context,
    dialogHeight: Int,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: CoursePlayerViewModel
) :
    DialogLayer(context) {
    /**
     * progress holds the finished count (finishCnt) and finishProgress the total (taskCnt), shown
     * as "progress/finishProgress", for example 3 finished of 5 gives "3/5".
     */
    private var finishProgress = 0
    private var progress = 0
    private var completeTitle = "" // 完成结果的标题
    private var completeSubTitle = "" // 完成结果的副标题
    private var label = ""        // 完成结果柱状图左边label
    private var actionText = ""    // 底部按钮文本
    private var dxMissionJob: Job? = null

    /**
     * Sets dialogHeight as the height of ll_bottom once, on initialize; the tv_bottom_btn action
     * that matters is attached later in provideDxMissionData.
     */
    init {
        contentView(R.layout.dialog_course_plan).gravity(Gravity.BOTTOM)
            .swipeDismiss(8)
            .cancelableOnTouchOutside(true).onInitialize { it.getView<View>(R.id.ll_bottom).setHeight(dialogHeight) }
            .onClickToDismiss(com.misalix.router.R.id.iv_close)
            .onClick({ _, _ ->

            }, R.id.tv_bottom_btn)
    }

    @SuppressLint("SetTextI18n")
    fun provideDxMissionData(dxMissionResult: DxMissionFinishResult) {
        getView<TextView>(R.id.tv_dialog_plan_title)?.text = dxMissionResult.taskDayName
        // isFinishDay is tested first, so when both flags are true the day texts win and the
        // button routes instead of closing the screen.
        if (dxMissionResult.isFinishDay) {
            finishProgress = dxMissionResult.taskCnt
            completeTitle = "今日计划已学完"
            completeSubTitle = "去题库练手巩固一下吧"
            label = "今日计划完成情况"
            actionText = "前往题库练习"
            progress = dxMissionResult.finishCnt
        } else if (dxMissionResult.isFinishCourse) {
            completeTitle = "本课计划已完成"
            completeSubTitle = "返回开启今日其他计划"
            label = "今日计划完成情况"
            actionText = "返回计划页"
            progress = dxMissionResult.finishCnt
            finishProgress = dxMissionResult.taskCnt
        }
        // Runs even when neither branch matched, writing whatever the fields held before; on a
        // first call that is empty text and "0/0".
        getView<TextView>(R.id.tv_dialog_plan_complete_title)?.text = completeTitle
        getView<TextView>(R.id.tv_dialog_plan_complete_sub_title)?.text = completeSubTitle
        getView<TextView>(R.id.tv_dialog_plan_hist_label)?.text = label
        getView<TextView>(R.id.tv_dialog_plan_hist_text)?.text = "$progress/$finishProgress"
        getView<TextView>(R.id.tv_bottom_btn)?.apply {
            text = actionText
            // The click handler is set again on every call and captures the current result: if the
            // day is not finished, it finishes the Activity found from the dialog's context;
            // otherwise it opens routerPath.
            click {
                if (!dxMissionResult.isFinishDay) {
                    this@CoursePlanDialog.context.scanForActivity()?.finish()
                } else {
                    MbaRouter.routerWithUrl(dxMissionResult.routerPath)
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Collection is tied to the owner's lifecycle scope and runs once the owner is started;
        // null emissions are skipped. A collector from an earlier creation is cancelled first.
        dxMissionJob?.cancel()
        dxMissionJob = lifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.dxMission.collect {
                it?.let {
                    provideDxMissionData(it)
                }
            }
        }
    }

    override fun show() {
        // Returns early so a second show while already visible does nothing.
        if (this.isShown()) return
        super.show()
    }
}
