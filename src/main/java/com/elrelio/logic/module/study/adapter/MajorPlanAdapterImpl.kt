/*
 * Binds and handles taps for a study-plan list in which one plan header row (type 17) is followed
 * by task rows of several view types, all backed by either PlanEntity or PlanTaskEntity. The init
 * block maps each view type to a layout, convert dispatches a row to the matching setter by that
 * type, and the setters share setMajorTask, setMajorTaskItemBg and setMajorTaskItemPadding so that
 * task rows look alike. Row taps go to onClickItem and taps on registered child views go to
 * onClickChildItem, and both report through the callBack held by StudyPlanAdapterBase. The
 * missionPrimaryFlag value (1, 2, 3 or other) picks the background, icon and report images in
 * every setter.
 */
package com.elrelio.logic.module.study.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.dpFloat
import com.elneren.common.ext.drawable
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.visible
import com.elneren.common.util.toastLong
import com.elneren.common.util.imageloader.loadImageRoundedCorners
import com.elrelio.logic.R
import com.elrelio.logic.module.study.PlanEntity
import com.elrelio.logic.module.study.PlanTaskEntity
import com.elrelio.logic.module.study.ui.InsistStudyReportActivity
import com.elrelio.logic.module.study.ui.SSBArchiveActivity
import com.elrelio.logic.module.study.ui.StudyOptionTaskActivity
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.logic.sys.widget.CustomizeProgressBarView
import com.elrelio.service_lib.api.bean.PlanBean
import com.misalix.router.addFromParam

/**
 * Works on MultiItemEntity, so each handler casts the entity to PlanEntity or PlanTaskEntity
 * according to its itemType, and a view type must always be paired with the matching entity class.
 */
class MajorPlanAdapterImpl(callBack: StudyPlanAdapterCallBack) :
    StudyPlanAdapterBase<MultiItemEntity, BaseViewHolder>(callBack) {

    /**
     * Built once per adapter and reused for every unfinished, actionable 1v1 or target row;
     * getBtnBackground picks it over btnGoComplete when is1v1 is true.
     */
    private val btnGoComplete1v1 = ShapeBuilder().apply {
        corner(30f)
        gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#614629", "#2D1303")
    }.build()

    /**
     * The finished or inactive counterpart of btnGoComplete1v1, returned by getBtnBackground for
     * 1v1 and target rows.
     */
    private val btnComplete1v1 = ShapeBuilder().apply {
        stroke("#F1E5D0", 0.5f)
        corner(30f)
        solid(R.color.colorWhite)
    }.build()

    /**
     * The same numbers are switched on in convert and onClickItem, so a new view type needs an
     * entry here, a branch in convert and, if it is tappable, a branch in onClickItem.
     */
    init {
        addItemType(17, R.layout.item_private_school_class)
        addItemType(4097, R.layout.item_private_school_class_task)
        addItemType(4098, R.layout.item_private_school_class_1v1)
        addItemType(4099, R.layout.item_private_school_class_target)
        addItemType(4100, R.layout.item_private_school_class_remark)
        addItemType(4101, R.layout.item_private_school_class_elective)
    }

    /**
     * Does nothing for the remark row (4100) or the header (17), because only task and elective
     * types have a branch here.
     */
    override fun onClickItem(view: View?, index: Int, entity: MultiItemEntity) {
        if (view == null) return
        when (entity.itemType) {
            // The checks run in a fixed order and each one that matches returns: a question routes
            // straight to its URL, a datum opens the PDF viewer, a live item with a section goes
            // to the callback, and only then are status and routing checked.
            4097, 4098, 4099 -> {
                // A task row without tasked data ignores the tap.
                val task = (entity as PlanTaskEntity).tasked ?: return

                if (task.isQues) {
                    MbaRouter.routerWithUrl(task.routeUrl)
                    return
                }

                if (task.isDatum) {
                    // The callback is told before the PDF viewer starts; routeUrl and taskdTitle
                    // fall back to empty strings when null.
                    callBack?.onDatumClick(true, task.id.toInt())
                    PdfViewActivity.start(view.context, task.routeUrl ?: "", task.taskdTitle ?: "")
                    return
                }

                // Type 2 with a sectionId is handed to onLiveClick together with the row index, so
                // the callback decides what happens, whatever the status.
                if (task.taskdType != null && 2 == task.taskdType && task.sectionId != null) {
                    callBack?.onLiveClick(task, index)
                } else {
                    // A status other than 1, null included, blocks types 1 and 4 with a toast.
                    // Example: type 4 with status 0 shows section_not_updated and does not route,
                    // while type 3 with status 0 still routes.
                    if (task.taskdStatus == null || task.taskdStatus != 1) {
                        if (task.taskdType != null && 4 == task.taskdType) {
                            toastLong(R.string.section_not_updated)
                            return
                        }
                        if (task.taskdType != null && 1 == task.taskdType) {
                            toastLong(R.string.section_not_updated)
                            return
                        }
                    }
                    // A null or empty routeUrl leaves the tap without effect. The lambda passed as
                    // the route callback reports exam and training tasks, and urlInterceptor attaches a
                    // from parameter to the route.
                    if (null != task.routeUrl && task.routeUrl!!.isNotEmpty()) {
                        MbaRouter.routerWithUrl(task.routeUrl, {
                            if (task.isExam()) {
                                callBack?.onExamClick()
                            }
                            if (task.isTraining) {
                                callBack?.onTrainingClick()
                            }
                        }, urlInterceptor = {
                            it.addFromParam("学习页")
                        })
                    }
                }
            }

            // Elective rows open StudyOptionTaskActivity only when planType is 17; any other
            // planType ignores the tap.
            4101 -> {
                val electives = entity as PlanTaskEntity
                if (electives.planType == 17) {
                    StudyOptionTaskActivity.start(
                        view.context,
                        electives.dxRole,
                        electives.taskDay,
                        true
                    )
                }

            }
        }
    }

    /**
     * Receives taps only on the child views that the binders register with addOnClickListener: the
     * practice strip and the report icon.
     */
    override fun onClickChildItem(view: View?, index: Int, entity: MultiItemEntity) {
        if (view == null) return
        when (view.id) {
            // setClassAfterPractice registers this view even when there is no sub-task, so the
            // early return on a null subTask keeps such taps harmless.
            R.id.ll_class_after_practice -> {
                val task = (entity as PlanTaskEntity).tasked
                val sub = task?.subTask ?: return
                MbaRouter.routerWithUrl(sub.routeUrl)
            }
            // Only the header row (type 17) carries a PlanEntity; there flag 3 opens the archive
            // screen, and every other case, task rows included, opens InsistStudyReportActivity.
            R.id.iv_report -> {
                if (entity.itemType == 17) {
                    val plan = (entity as PlanEntity).bean
                    if (plan != null && plan.missionPrimaryFlag == 3) {
                        view.context.internalStartActivity(SSBArchiveActivity::class.java)
                        return
                    }
                }
                view.context.internalStartActivity(InsistStudyReportActivity::class.java)
            }
        }
    }

    /**
     * Unknown view types bind nothing, and the cast must match the class that the type was
     * registered for.
     */
    override fun convert(helper: BaseViewHolder, entity: MultiItemEntity) {
        when (helper.itemViewType) {
            4097 -> setMajorNormalTask(helper, entity as PlanTaskEntity)
            4098 -> setMajor1V1Task(helper, entity as PlanTaskEntity)
            4099 -> setMajorTargetTask(helper, entity as PlanTaskEntity)
            4100 -> setMajorRemarkTask(helper, entity as PlanTaskEntity)
            17 -> setMajorPlan(helper, entity as PlanEntity)
            4101 -> setMajorElectiveTask(helper, entity as PlanTaskEntity)
        }
    }

    /**
     * Picks the header background and report icon by missionPrimaryFlag, with any flag other than
     * 2 or 3 drawn like flag 1.
     */
    private fun setMajorPlanStyle(helper: BaseViewHolder, planBean: PlanBean) {
        // The header counts as single only when it has no must and no optional tasks. Example:
        // mustTaskdNum 0 and optionTaskdNum 0 gives one 16dp radius argument, while mustTaskdNum 3
        // passes two.
        val isSingle = planBean.mustTaskdNum <= 0 && planBean.optionTaskdNum <= 0
        val bgView = helper.getView<ImageView>(R.id.bg_top)
        when (planBean.missionPrimaryFlag) {
            1 -> {
                if (isSingle) {
                    bgView.loadImageRoundedCorners(R.drawable.bg_gxt_plan, 16f.dpFloat)
                } else {
                    bgView.loadImageRoundedCorners(R.drawable.bg_gxt_plan, 16f.dpFloat, 16f.dpFloat)
                }
                // setVisible is called in every branch so that a recycled header always shows the
                // icon.
                helper.setVisible(R.id.iv_report, true)
                helper.setImageResource(R.id.iv_report, R.drawable.iv_gxt_report)
            }
            2 -> {
                if (isSingle) {
                    bgView.loadImageRoundedCorners(R.drawable.bg_bfj_plan, 16f.dpFloat)
                } else {
                    bgView.loadImageRoundedCorners(R.drawable.bg_bfj_plan, 16f.dpFloat, 16f.dpFloat)
                }
                helper.setVisible(R.id.iv_report, true)
                helper.setImageResource(R.id.iv_report, R.drawable.iv_bfj_report)
            }
            3 -> {
                if (isSingle) {
                    bgView.loadImageRoundedCorners(R.drawable.bg_private_schools_class_plan, 16f.dpFloat)
                } else {
                    bgView.loadImageRoundedCorners(R.drawable.bg_private_schools_class_plan, 16f.dpFloat, 16f.dpFloat)
                }
                helper.setVisible(R.id.iv_report, true)
                helper.setImageResource(R.id.iv_report, R.drawable.iv_ssb_report)
            }
            else -> {
                if (isSingle) {
                    bgView.loadImageRoundedCorners(R.drawable.bg_gxt_plan, 16f.dpFloat)
                } else {
                    bgView.loadImageRoundedCorners(R.drawable.bg_gxt_plan, 16f.dpFloat, 16f.dpFloat)
                }
                helper.setVisible(R.id.iv_report, true)
                helper.setImageResource(R.id.iv_report, R.drawable.iv_gxt_report)
            }
        }
    }

    /**
     * A header without a bean keeps whatever the recycled view showed before.
     */
    private fun setMajorPlan(helper: BaseViewHolder, entity: PlanEntity) {
        if (entity.bean == null) {
            return
        }
        helper.setText(R.id.tv_private_school_class_name, entity.bean.dxName)
        helper.setText(
            R.id.tv_private_school_class_content,
            entity.bean.taskdContent
        )

        // BaseViewHolder.setGone shows the view when the flag is true and removes it otherwise, so
        // the complete label appears only for a complete plan, and the progress bar below appears
        // only for an incomplete one.
        helper.setGone(R.id.tv_complete_name, entity.bean.isComplete)

        val progressBarView = helper.getView<CustomizeProgressBarView>(R.id.progress_bar)
        progressBarView.visible(!entity.bean.isComplete)

        // The bar counts finished tasks against mustTaskdNum only. Example: 3 finished of 5 must
        // tasks sets max 5 and progress 3, and optional tasks never count.
        progressBarView.setMax(entity.bean.mustTaskdNum)
        progressBarView.setProgress(entity.bean.finishTaskdNum)

        setMajorPlanStyle(helper, entity.bean)

        // Registration is what routes a tap on the icon to the iv_report branch of
        // onClickChildItem.
        helper.addOnClickListener(R.id.iv_report)
    }

    /**
     * Shared binder for the normal, 1v1 and target rows; it fills the subject header, feature tag
     * and section text, then delegates to the practice, button and progress helpers.
     */
    private fun setMajorTask(
        helper: BaseViewHolder,
        entity: PlanTaskEntity,
    ) {
        // The subject header shows only when showSubjectTitle is set, and its icon only on the
        // first task; flags other than 2 or 3 use the flag-1 icon.
        helper.setGone(R.id.fl_subject_title, entity.showSubjectTitle)
            .setGone(R.id.iv_subject, entity.isFirstTask)
            .setBackgroundRes(
                R.id.iv_subject, when (entity.missionPrimaryFlag) {
                    1 -> R.drawable.ic_gxt_subject
                    3 -> R.drawable.ic_ssb_subject
                    2 -> R.drawable.ic_bfj_subject
                    else -> R.drawable.ic_gxt_subject
                }
            )
        // A blank scheme leaves the bare subject name. Example: subjectName Math and schemeName A
        // give Math（A） with full-width parentheses.
        val title = if (entity.schemeName.isNullOrBlank()) {
            entity.subjectName
        } else {
            "${entity.subjectName}（${entity.schemeName}）"
        }

        helper.setText(R.id.tv_subject_title, title)


        // The tag is hidden outright when there is no sectionFeature, so a recycled row never
        // keeps an earlier row's tag.
        val featureTagView = helper.getView<TextView>(R.id.tv_feature_tag)
        val sectionFeature = entity.sectionFeature
        if (sectionFeature != null) {
            featureTagView.visibility = View.VISIBLE
            featureTagView.text = sectionFeature.featureDesc
            // featureFontColor must be a string that Color.parseColor accepts, and a new shape is
            // built for every bind because each feature brings its own background color.
            featureTagView.setTextColor(Color.parseColor(sectionFeature.featureFontColor))
            featureTagView.background = ShapeBuilder().apply {
                corner(4f)
                solid(sectionFeature.featureBgColor)
            }.build()
        } else {
            featureTagView.visibility = View.GONE
        }


        // A missing tasked gives an empty section name instead of leaving the recycled text in
        // place.
        val sectionName = entity.tasked?.taskdTitle ?: ""
        helper.setText(R.id.tv_section_name, sectionName)

        // Status 0 on a non-live task hides the type name. With a null tasked the comparison is
        // false, so the else branch sets an empty string.
        if (entity.tasked?.taskdStatus == 0 && !entity.tasked.isLive) {
            helper.setText(R.id.tv_section_type, "")
        } else {
            helper.setText(R.id.tv_section_type, entity.tasked?.taskdTypeName ?: "")
        }
        // Each helper sets both states of its views, which keeps recycled rows correct.
        setClassAfterPractice(helper, entity)
        setCompleteBtn(helper, entity)
        setTaskProgress(helper, entity)
    }

    /**
     * Position decides the shape: a task that is both first and last gets the single shape, then
     * first, last and middle are checked in that order.
     */
    private fun setMajorTaskItemBg(helper: BaseViewHolder, entity: PlanTaskEntity) {
        val context = helper.itemView.context
        helper.itemView.background = when {
            entity.isFirstTask && entity.isLastTask -> getBackground(
                entity,
                context,
                R.drawable.shape_psc_single_bg,
                R.drawable.shape_gxt_single_bg,
                R.drawable.shape_bfj_single_bg
            )
            entity.isFirstTask -> getBackground(
                entity,
                context,
                R.drawable.shape_psc_top_bg,
                R.drawable.shape_gxt_top_bg,
                R.drawable.shape_bfj_top_bg
            )
            entity.isLastTask -> getBackground(
                entity,
                context,
                R.drawable.shape_psc_bottom_bg,
                R.drawable.shape_gxt_bottom_bg,
                R.drawable.shape_bfj_bottom_bg
            )
            else -> getBackground(
                entity,
                context,
                R.drawable.shape_psc_centre_bg,
                R.drawable.shape_gxt_centre_bg,
                R.drawable.shape_bfj_centre_bg
            )
        }
    }

    /**
     * The flag selects among the three drawables: 3 returns the private one, 2 the intended one,
     * and 1 or any other flag the major one.
     */
    private fun getBackground(
        task: PlanTaskEntity,
        context: Context,
        private: Int,
        major: Int,
        intended: Int
    ) = when (task.missionPrimaryFlag) {
        3 -> context.drawable(private)
        2 -> context.drawable(intended)
        1 -> context.drawable(major)
        else -> context.drawable(major)
    }

    /**
     * The bottom padding closes up the groups. Example: the last task of a subject that is not the
     * last task overall gets 0, the very last task gets 20dp and any other row 12dp. A row that is
     * last on both counts falls to the second branch and gets 20dp.
     */
    private fun setMajorTaskItemPadding(helper: BaseViewHolder, entity: PlanTaskEntity) {
        if (entity.isLastForSubject && !entity.isLastTask) {
            helper.getView<View>(R.id.item_content_bg).setPaddingBottom(0)
        } else if (entity.isLastTask) {
            helper.getView<View>(R.id.item_content_bg).setPaddingBottom(20.dp)
        } else {
            helper.getView<View>(R.id.item_content_bg).setPaddingBottom(12.dp)
        }
    }


    /**
     * Tells StudyPlanAdapterBase that this adapter is the major variant.
     */
    override fun isMajor(): Boolean {
        return true
    }

    /**
     * The three task types currently bind the same way and differ only in their layouts and,
     * through is1v1, in their button styling.
     */
    private fun setMajorNormalTask(helper: BaseViewHolder, entity: PlanTaskEntity) {
        setMajorTask(helper, entity)
        setMajorTaskItemBg(helper, entity)
        setMajorTaskItemPadding(helper, entity)
    }

    private fun setMajor1V1Task(helper: BaseViewHolder, entity: PlanTaskEntity) {
        setMajorTask(helper, entity)
        setMajorTaskItemBg(helper, entity)
        setMajorTaskItemPadding(helper, entity)
    }

    private fun setMajorTargetTask(helper: BaseViewHolder, entity: PlanTaskEntity) {
        setMajorTask(helper, entity)
        setMajorTaskItemBg(helper, entity)
        setMajorTaskItemPadding(helper, entity)
    }

    /**
     * A remark row uses its own layout, so it repeats the title logic and the padding rule on
     * tv_remark instead of on item_content_bg.
     */
    private fun setMajorRemarkTask(
        helper: BaseViewHolder,
        entity: PlanTaskEntity,
    ) {
        helper.setGone(R.id.tv_subject_title, entity.showSubjectTitle)
        val title = if (entity.schemeName.isNullOrBlank()) {
            entity.subjectName
        } else {
            "${entity.subjectName}（${entity.schemeName}）"
        }
        helper.setText(R.id.tv_subject_title, title)
        helper.setText(R.id.tv_remark, entity.remark)
        setMajorTaskItemBg(helper, entity)
        if (entity.isLastForSubject && !entity.isLastTask) {
            helper.getView<View>(R.id.tv_remark).setPaddingBottom(0)
        } else if (entity.isLastTask) {
            helper.getView<View>(R.id.tv_remark).setPaddingBottom(20.dp)
        } else {
            helper.getView<View>(R.id.tv_remark).setPaddingBottom(12.dp)
        }
    }

    private fun setMajorElectiveTask(
        helper: BaseViewHolder,
        entity: PlanTaskEntity,
    ) {
        // The resource string is a format template filled with optionTaskdNum.
        helper.setText(
            R.id.tv_elective,
            String.format(
                helper.itemView.context.getString(R.string.study_plan_option_section),
                entity.optionTaskdNum
            )
        )
        setMajorTaskItemBg(helper, entity)
        setMajorTaskItemPadding(helper, entity)
    }

    /**
     * True for types 4098 and 4099, so target rows share the 1v1 button styling.
     */
    private fun is1v1(entity: PlanTaskEntity): Boolean {
        return entity.itemType == 4098 || entity.itemType == 4099
    }

    /**
     * With a sub-task the practice strip is shown and the content keeps 12dp of bottom padding;
     * without one the strip is removed and the padding grows to 16dp.
     */
    private fun setClassAfterPractice(helper: BaseViewHolder, entity: PlanTaskEntity) {
        if (entity.tasked?.subTask != null) {
            helper.setGone(R.id.ll_class_after_practice, true)
            helper.setText(R.id.tv_class_after_practice_type, entity.tasked.subTask?.taskdTypeName)
            helper.setText(R.id.tv_class_after_practice_name, entity.tasked.subTask?.taskdTitle)
            helper.getView<View>(R.id.content_bg).setPaddingBottom(12.dp)
        } else {
            helper.setGone(R.id.ll_class_after_practice, false)
            helper.getView<View>(R.id.content_bg).setPaddingBottom(16.dp)
        }
        helper.addOnClickListener(R.id.ll_class_after_practice)
    }

    private fun setCompleteBtn(helper: BaseViewHolder, entity: PlanTaskEntity) {
        val context = helper.itemView.context
        // A missing tasked counts as not finished.
        val isFinish = entity.tasked?.finished() ?: false
        val completeBtnView = helper.getView<TextView>(R.id.btn_go_complete)
        completeBtnView.text = getBtnText(isFinish, context, entity)
        completeBtnView.setTextColor(getBtnColor(isFinish, entity, context))
        completeBtnView.background = getBtnBackground(isFinish, entity)
    }

    /**
     * Finished wins over all else, the watch text needs both status 1 and a live task, and
     * everything else reads to do.
     */
    private fun getBtnText(
        isFinish: Boolean,
        context: Context,
        entity: PlanTaskEntity
    ): String {
        return if (isFinish) {
            context.getString(R.string.study_insist_done)
        } else if (entity.tasked?.taskdStatus == 1 && entity.tasked.isLive) {
            context.getString(R.string.study_insist_watch)
        } else {
            context.getString(R.string.study_insist_to_do)
        }
    }

    private fun getBtnBackground(
        isFinish: Boolean,
        entity: PlanTaskEntity
    ): Drawable? {
        // A finished task, or one whose status is not 1 (a missing tasked included, since null is
        // not 1), gets the complete style. Only an unfinished task with status 1 gets the
        // go-complete style.
        return if (isFinish || entity.tasked?.taskdStatus != 1) {
            if (is1v1(entity)) {
                btnComplete1v1
            } else {
                btnComplete
            }
        } else {
            if (is1v1(entity)) {
                btnGoComplete1v1
            } else {
                btnGoComplete
            }
        }
    }

    /**
     * Uses the same condition as getBtnBackground so that text color and background always switch
     * together.
     */
    private fun getBtnColor(isFinish: Boolean, entity: PlanTaskEntity, context: Context): Int {
        return if (isFinish || entity.tasked?.taskdStatus != 1) {
            if (is1v1(entity)) {
                Color.parseColor("#CCA67F")
            } else {
                context.color(R.color.mba_three_text_color)
            }
        } else {
            if (is1v1(entity)) {
                Color.parseColor("#FFECCA")
            } else {
                context.color(R.color.mba_theme_normal_color)
            }
        }
    }

    /**
     * Rows without tasked data keep their previous progress views.
     */
    private fun setTaskProgress(helper: BaseViewHolder, entity: PlanTaskEntity) {
        val task = entity.tasked ?: return

        // The complete label replaces the subtitle only for a live task with status 1; every other
        // case shows taskdSubTitle.
        if (task.isLive) {
            if (task.taskdStatus == null || task.taskdStatus != 1) {
                helper.setGone(R.id.tv_progress_complete, false)
                helper.setGone(R.id.tv_task_progress, true)
                helper.setText(R.id.tv_task_progress, task.taskdSubTitle)
            } else {
                helper.setGone(R.id.tv_progress_complete, true)
                helper.setGone(R.id.tv_task_progress, false)
            }
        } else {
            helper.setGone(R.id.tv_progress_complete, false)
            helper.setGone(R.id.tv_task_progress, true)
            helper.setText(R.id.tv_task_progress, task.taskdSubTitle)
        }
        // The practice frame is hidden for a task that is not updated; otherwise it shows only
        // when there is a subtitle to display.
        if (task.notUpdated()) {
            helper.setGone(R.id.fl_control_practice, false)
        } else {
            helper.setGone(R.id.fl_control_practice, !task.taskdSubTitle.isNullOrEmpty())
        }
    }

}
