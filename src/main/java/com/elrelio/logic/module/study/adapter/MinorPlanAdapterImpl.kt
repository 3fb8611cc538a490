/*
 * Binds the mixed rows of a non-major study plan list: section headers, expandable plan cards,
 * section tasks, remarks, elective entries, live and exam tasks, and recommended plan cards. Each
 * item type code registered in init picks a layout, and the same code picks the entity cast in
 * convert and in onClickItem, so a code must always be paired with one entity class. convert hands
 * each row to a setter that fills texts, backgrounds and button styles. Some setters register
 * child views with addOnClickListener so that onClickChildItem receives their taps. Taps lead to
 * activities, to MbaRouter URLs, or to the nullable callBack.
 */
package com.elrelio.logic.module.study.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.fitFloat
import com.elneren.common.ext.gone
import com.elneren.common.ext.inVisible
import com.elneren.common.ext.internalStartActivity
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.visible
import com.elneren.common.util.addAlpha
import com.elneren.common.util.imageloader.loadImageCircle
import com.elrelio.logic.R
import com.elrelio.logic.module.study.OtherPlanTaskEntity
import com.elrelio.logic.module.study.PlanEntity
import com.elrelio.logic.module.study.PlanTaskEntity
import com.elrelio.logic.module.study.PlanTitleEntity
import com.elrelio.logic.module.study.ui.MorePlanListActivity
import com.elrelio.logic.module.study.ui.PlanDetailActivity
import com.elrelio.logic.module.study.ui.StudyOptionTaskActivity
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Section
import com.elrelio.service_lib.api.bean.Taskd
import com.elrelio.service_lib.api.bean.VideoRecord
import com.misalix.router.addFromParam

/**
 * 辅修学习计划列表Adapter
 */
class MinorPlanAdapterImpl(callBack: StudyPlanAdapterCallBack) :
    StudyPlanAdapterBase<MultiItemEntity, BaseViewHolder>(callBack) {

    /**
     * Maps each item type code to its row layout. convert and onClickItem cast the entity based on
     * this same code, so an entity of the wrong class under a code throws ClassCastException when
     * the row is bound or tapped.
     */
    init {
        addItemType(0, R.layout.item_study_plan_list_title)
        addItemType(18, R.layout.item_minor_plan)
        addItemType(33, R.layout.item_minor_subject_task)
        addItemType(34, R.layout.item_remark_task)
        addItemType(35, R.layout.item_elective_task)
        addItemType(36, R.layout.item_plan_live_task)
        addItemType(37, R.layout.item_plan_exam_task)
        addItemType(38, R.layout.item_recommend_plan)
    }

    override fun isMajor(): Boolean = false

    /**
     * Does nothing when view is null, because every branch needs view.context or a route. For code
     * 33 the order of checks matters: a datum section is checked first, then a paper, and only
     * then does the generic route run.
     */
    override fun onClickItem(view: View?, index: Int, entity: MultiItemEntity) {
        view ?: return
        when (entity.itemType) {
            33 -> {
                val bean = (entity as PlanTaskEntity).section
                bean ?: return

                // A datum section tells the callback, then opens the PDF viewer with the section's
                // route path and title. The return stops the same path from also going through
                // MbaRouter below.
                if (bean.isDatum) {
                    callBack?.onDatumClick(false, bean.id)
                    PdfViewActivity.start(view.context, bean.sectionRoutePath, bean.title)
                    return
                }
                // The callback gets the route path plus a lambda that performs the routing. The
                // section is therefore routed only if the callback calls that lambda.
                if (bean.isPaper) {
                    callBack?.onPaperClick(bean.sectionRoutePath) {
                        MbaRouter.routerWithUrl(bean.sectionRoutePath)
                    }
                    return
                }
                // For all other sections, the route is tagged with a from-param. After a
                // successful route, isMockExam is checked before isTrainingCamp, so a section with
                // both flags reports only onExamClick.
                MbaRouter.routerWithUrl(bean.sectionRoutePath,
                    urlInterceptor = {
                        it.addFromParam("学习页")
                    },
                    onArrival = {
                        when {
                            bean.isMockExam -> callBack?.onExamClick()
                            bean.isTrainingCamp -> callBack?.onTrainingClick()
                            else -> {
                                // do nothing
                            }
                        }
                    })
            }

            // Remark rows ignore taps.
            34 -> Unit
            35 -> {
                //选修课点击
                (entity as PlanTaskEntity).let {
                    // Only plan type 18 opens the elective task screen, passing dxRole, taskDay
                    // and false. Any other plan type ignores the tap.
                    if (it.planType == 18) {
                        StudyOptionTaskActivity.start(
                            view.context,
                            it.dxRole,
                            it.taskDay,
                            false
                        )
                    }
                }
            }

            36 -> {
                entity as OtherPlanTaskEntity
                entity.tasked?.let {
                    // A live task without a sectionId ignores the tap. The row index is passed to
                    // onLiveClick with the task.
                    if (it.sectionId != null) {
                        callBack?.onLiveClick(it, index)
                    }
                }
            }

            37 -> {
                entity as OtherPlanTaskEntity
                // routeUrl may be null and is passed on as it is. onExamClick runs from the
                // router's arrival hook, not before routing.
                MbaRouter.routerWithUrl(entity.tasked?.routeUrl, onArrival = { callBack?.onExamClick() })
            }

            38 -> {
                entity as PlanTaskEntity
                entity.planCardBean?.let {
                    // A recommended card opens its detail screen only when its planCardBean is
                    // editable.
                    if (it.editable) {
                        PlanDetailActivity.start(view.context, it.dxRole)
                    }
                }
            }

            else -> {

            }
        }
    }

    /**
     * Child taps arrive here only for views registered with addOnClickListener in the setters
     * below: iv_join_plan in the title row, btn_join_plan in the recommend row, and
     * iv_plan_consult in the plan card.
     */
    override fun onClickChildItem(view: View?, index: Int, entity: MultiItemEntity) {
        view ?: return
        when (view.id) {
            R.id.iv_join_plan -> view.context.internalStartActivity(MorePlanListActivity::class.java)
            R.id.btn_join_plan -> {
                // The cast relies on btn_join_plan existing only in recommend rows, whose entity
                // is a PlanTaskEntity. Without a planCardBean the tap is dropped.
                entity.let { it as PlanTaskEntity }.planCardBean?.let {
                    callBack?.onJoinPlanClick(it)
                }
            }

            R.id.iv_plan_consult -> {
                // The cast relies on iv_plan_consult being registered only by setMinorPlanItem,
                // whose entity is a PlanEntity.
                callBack?.onPlanConsult(entity as PlanEntity)
            }
        }
    }

    /**
     * Dispatches on helper.itemViewType, which comes from the codes registered in init. Unknown
     * codes bind nothing.
     */
    override fun convert(helper: BaseViewHolder, entity: MultiItemEntity) {
        when (helper.itemViewType) {
            0 -> {
                setPlanTitleItem(helper, entity as PlanTitleEntity)
            }

            18 -> {
                setMinorPlanItem(helper, entity as PlanEntity)
            }

            33 -> {
                setMinorTaskItem(helper, entity as PlanTaskEntity)
            }

            34 -> {
                setRemarkTaskItem(helper, entity as PlanTaskEntity)
            }

            35 -> {
                setElectiveTaskItem(helper, entity as PlanTaskEntity)
            }

            36 -> {
                setLiveTaskItem(helper, entity as OtherPlanTaskEntity)
            }

            37 -> {
                setExamTaskItem(helper, entity as OtherPlanTaskEntity)
            }

            38 -> {
                setRecommendPlan(helper, entity as PlanTaskEntity)
            }

            else -> Unit
        }
    }

    /**
     * Binds nothing when the plan has no bean.
     */
    private fun setMinorPlanItem(helper: BaseViewHolder, entity: PlanEntity) {
        val plan = entity.bean ?: return
        // Only plans with sub-items get the expand toggle from expandedItemClick. Other plans
        // clear the listener so that a recycled view does not keep a toggle from an earlier row.
        if (entity.subItems.size > 0) {
            helper.expandedItemClick(entity.isExpanded, entity.planId)
        } else {
            helper.itemView.setOnClickListener(null)
        }

        val lineLeftTop = helper.getView<View>(R.id.line_left_top)
        lineLeftTop.setItemColorFlag(plan.missionColor)
        val itemBg = helper.getView<View>(R.id.rv_view_bg)

        //背景圆角
        val bgShape = ShapeBuilder().apply {
            // Expanded plans that have children use the two-argument corner form, and all other
            // plans use the single radius. This changes the tinted background's shape while the
            // tasks are shown below it.
            if (entity.isExpanded && entity.hasSub()) {
                corner(14f, 14f)
            } else {
                corner(14f)
            }
            // A blank missionColor falls back to the default color string before alpha is added.
            // setRecommendPlan and the complete badge below use the same fallback.
            solid((if (plan.missionColor.isBlank()) "#2066FF" else plan.missionColor).addAlpha(0.13f))
        }
        itemBg.background = bgShape.build()

        // The consult icon shows when either wechatUrl or wechatCrmKey is non-empty. The left
        // color line shows only while the plan is incomplete and the complete icon only once it is
        // complete, so exactly one of the two is visible.
        helper.setText(R.id.tv_plan_title, plan.dxName)
            .setText(R.id.tv_plan_date, plan.dayIndexName)
            .setText(R.id.tv_plan_progress, plan.taskdContent)
            .setGone(
                R.id.iv_plan_consult,
                plan.wechatUrl.isNullOrEmpty().not() ||
                        plan.wechatCrmKey.isNullOrEmpty().not()
            )
            .setGone(R.id.line_left_top, !plan.isComplete)
            .setGone(R.id.iv_plan_complete, plan.isComplete)

        val complete = helper.getView<ImageView>(R.id.iv_plan_complete)
        complete.background = ShapeBuilder().apply {
            corner(25f)
            solid(if (plan.missionColor.isBlank()) "#2066FF" else plan.missionColor)
        }.build()

        // An expanded card with children gets a top-rounded white container so it can join the
        // task rows beneath it. Those rows end with a bottom-rounded last task. Any other card is
        // rounded on all sides.
        if (entity.isExpanded && entity.hasSub()) {
            helper.setBackgroundRes(R.id.cl_minor_plan, R.drawable.shape_top_round_16_color_white)
        } else {
            helper.setBackgroundRes(R.id.cl_minor_plan, R.drawable.shape_round_16_color_white)
        }

        //展开收起三角形旋转180°
        val triangle = helper.getView<ImageView>(R.id.iv_triangle)
        // The triangle shows only when there are children. Its rotation is 0 when expanded and 180
        // when collapsed.
        if (entity.hasSub()) triangle.visible() else triangle.gone()
        triangle.rotation = if (entity.isExpanded) 0f else 180f
        helper.addOnClickListener(R.id.iv_plan_consult)
    }

    /**
     * Fills the feature tag, divider, name, type and sub-task, then the background. If the entity
     * has a section, the section drives the subtitle and the button; otherwise the tasked record
     * does. Last, the two progress bars are shown or hidden.
     */
    private fun setMinorTaskItem(helper: BaseViewHolder, entity: PlanTaskEntity) {
        val context = helper.itemView.context
        val tvFeature = helper.getView<TextView>(R.id.tv_feature)
        val feature = entity.sectionFeature
        if (feature != null) {
            tvFeature.visibility = View.VISIBLE
            tvFeature.text = feature.featureDesc
            // featureFontColor must be a string that Color.parseColor accepts, or Color.parseColor
            // throws IllegalArgumentException during binding.
            tvFeature.setTextColor(Color.parseColor(feature.featureFontColor))
            val shapBuild = ShapeBuilder().apply {
                corner(R.dimen.dp_4.fitFloat, false)
                solid(feature.featureBgColor)
            }
            tvFeature.background = shapBuild.build()
        } else {
            tvFeature.visibility = View.GONE
        }

        // The divider is hidden only under the last task of a group.
        helper.setVisible(R.id.task_division, !entity.isLastTask)

        // A missing section gives an empty task name and an empty type label.
        val taskName = entity.section.let { it?.title ?: "" }
        helper.setText(R.id.tv_task_name, taskName)

        val taskType = entity.section.let { it?.sectionTypeName ?: "" }
        helper.setText(R.id.tv_task_type, taskType)

        val plan = entity.tasked
        // The sub-task strip shows only when the tasked record has a subTask, filled with that
        // subTask's type name and title.
        if (plan?.subTask != null) {
            helper.setGone(R.id.ll_sub_task, true)

            val subTask = plan.subTask
            helper.setText(R.id.tv_live_tips_tag, subTask?.taskdTypeName)
            helper.setText(R.id.tv_study_live_tips, subTask?.taskdTitle)

        } else {
            helper.setGone(R.id.ll_sub_task, false)
        }

        // The last task gets bottom-rounded corners that close the card. Other tasks get plain
        // white so that neighbouring rows join.
        if (entity.isLastTask) {
            helper.setBackgroundRes(R.id.task_view, R.drawable.shape_bottom_round_10_color_white)
        } else {
            helper.setBackgroundColor(R.id.task_view, context.color(R.color.colorWhite))
        }

        val bean = entity.section
        // With a section, the subtitle depends on its kind: video, then question or paper, then
        // anything else. The button follows section.isFinish. Without a section, both the button
        // and the subtitle come from tasked.
        if (bean != null) {
            if (bean.isVod) {
                convertSectionVodItem(helper, bean)
            } else {
                if (bean.isQues || bean.isPaper) {
                    convertSectionQuestion(helper, bean)
                } else {
                    convertSectionOtherItem(helper, bean)
                }
            }
            setMinorCompleteBtn(helper, entity)
        } else {
            setCompleteBtn(helper, entity)
            setSubTitle(helper, entity.tasked)
        }

        //自定义进度条
        val viewTaskProgress = helper.itemView.findViewById<View>(R.id.view_task_progress)
        // Reads the current text of the rate and goal views, which this method never sets. The bar
        // is visible only when both texts are non-blank. For example, a rate of "3" with an empty
        // goal hides it.
        val rate = helper.itemView.findViewById<TextView>(R.id.tv_task_progress).text
        val goal = helper.itemView.findViewById<TextView>(R.id.tv_task_tag).text
        viewTaskProgress.visibility = if (rate.isNullOrBlank() || goal.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        //刷题进度条
        val viewPracticeProgress = helper.getView<View>(R.id.view_task_practice_progress)
        // The practice bar follows the same rule as the progress bar: both its rate and its goal
        // text must be non-blank.
        val practiceRate = helper.itemView.findViewById<TextView>(R.id.tv_task_practice_progress).text
        val practiceGoal = helper.itemView.findViewById<TextView>(R.id.tv_task_practice_tag).text
        viewPracticeProgress.visibility = if (practiceRate.isNullOrBlank() || practiceGoal.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        helper.addOnClickListener(R.id.ll_sub_task)
    }

    /**
     * Shows the subject title only when showSubjectTitle is set.
     */
    private fun setRemarkTaskItem(helper: BaseViewHolder, entity: PlanTaskEntity) {
        val context = helper.itemView.context

        helper.itemView.findViewById<TextView>(R.id.tv_subject).visibility = if (entity.showSubjectTitle) {
            View.VISIBLE
        } else {
            View.GONE
        }
        //科目名称，有方案名时附在括号中
        helper.itemView.findViewById<TextView>(R.id.tv_subject).text = if (entity.schemeName.isNullOrBlank()) {
            entity.subjectName
        } else {
            "${entity.subjectName}（${entity.schemeName}）"
        }

        //最后一条item显示底部圆角背景
        if (entity.isLastTask) {
            // Both branches set both the padding and the background, so a recycled row never keeps
            // the state of the other branch. Only the last row uses the larger 20dp bottom
            // padding.
            helper.getView<View>(R.id.tv_remark).setPaddingBottom(20.dp)
            val taskView = helper.getView<LinearLayout>(R.id.task_view)
            taskView.setBackgroundResource(R.drawable.shape_bottom_round_10_color_white)
        } else {
            helper.getView<View>(R.id.tv_remark).setPaddingBottom(10.dp)
            val taskView = helper.getView<LinearLayout>(R.id.task_view)
            taskView.setBackgroundColor(context.color(R.color.colorWhite))
        }

        helper.setText(R.id.tv_remark, entity.remark)
    }

    private fun setElectiveTaskItem(helper: BaseViewHolder, entity: PlanTaskEntity) {
        val context = helper.itemView.context
        // Puts optionTaskdNum into the study_plan_option_section format string.
        val name = String.format(context.getString(R.string.study_plan_option_section), entity.optionTaskdNum)
        helper.setText(R.id.tv_elective, name)
        // The prompt color is used only when the day plan is finished and the plan type is not 17.
        // Every other case uses the primary text color.
        if (entity.isFinishDayPlan && entity.planType != 17) {
            helper.setTextColor(R.id.tv_elective, context.color(R.color.mba_prompt_text_color))
            helper.setTextColor(R.id.iv_elective_next, context.color(R.color.mba_prompt_text_color))
        } else {
            helper.setTextColor(R.id.tv_elective, context.color(R.color.mba_primary_text_color))
            helper.setTextColor(R.id.iv_elective_next, context.color(R.color.mba_primary_text_color))
        }
    }

    private fun setRecommendPlan(helper: BaseViewHolder, entity: PlanTaskEntity) {
        // Binds nothing when there is no planCardBean.
        val plan = entity.planCardBean ?: return
        val context = helper.itemView.context
        val lineLeftTop = helper.getView<View>(R.id.line_left_top)
        lineLeftTop.setItemColorFlag(plan.missionColor)
        val bg = helper.getView<View>(R.id.rv_view_bg)

        //背景圆角
        val bgShape = ShapeBuilder().apply {
            // An empty missionColor falls back to the default before alpha is added. Here the
            // check is isEmpty, not isBlank.
            solid((if (plan.missionColor.isEmpty()) "#2066FF" else plan.missionColor).addAlpha(0.13f))
            corner(14f, 14f)
        }
        bg.background = bgShape.build()

        helper.setText(R.id.tv_plan_title, plan.dxName)
            .setText(R.id.tv_plan_description, plan.dxIntro)
        // Fills the format string with the total day count first and the total task count second.
        val daysAll = String.format(context.getString(R.string.study_plan_task_day_num), plan.taskDayNumAll, plan.taskNumAll)
        helper.setText(R.id.tv_plan_day, daysAll)

        //设置btnJoin圆角角
        val btnJoin = helper.getView<TextView>(R.id.btn_join_plan)
        val joinShap = ShapeBuilder().apply {
            corner(27f)
            solid("#FFE8EFFF")
            stroke("#FFC4D6FF", 0.5f)
        }
        btnJoin.background = joinShap.build()

        helper.addOnClickListener(R.id.btn_join_plan)
    }


    private fun setPlanTitleItem(helper: BaseViewHolder, entity: PlanTitleEntity) {
        // Resolves planTitleRes once for the text and again for the icon check. The join icon
        // shows only for com_study_plan, but its click is registered in every case.
        helper.setText(R.id.title, helper.itemView.context.getString(entity.planTitleRes()))
            .setGone(R.id.iv_join_plan, entity.planTitleRes() == R.string.com_study_plan)
            .addOnClickListener(R.id.iv_join_plan)
    }


    private fun setLiveTaskItem(helper: BaseViewHolder, entity: OtherPlanTaskEntity) {
        val context = helper.itemView.context
        // Hides the live tag first. setSubTitle then runs after it and may show the tag again for
        // a live task that is in progress.
        helper.setVisible(R.id.view_live_tag, false)
        val name = entity.tasked?.taskdTitle ?: ("")
        helper.setText(R.id.tv_live_name, name)
        val ivLiveCover = helper.getView<ImageView>(R.id.iv_live_cover)
        ivLiveCover.loadImageCircle(entity.tasked?.liveImg)

        setSubTitle(helper, entity.tasked)

        val btnGo = helper.getView<TextView>(R.id.btn_go_complete)
        // A finished task shows the complete text and style. An unfinished one always reads
        // study_insist_watch, and it gets the go style when taskdStatus is 1, or when taskdType is
        // 4 with a non-empty routeUrl. For example, status 0 with type 4 and routeUrl "x" still
        // gets the go style. Otherwise the button looks complete while keeping the watch text.
        if (entity.tasked != null && entity.tasked?.finished() == true) {
            //已完成
            btnGo.text = context.getString(R.string.study_plan_complete)
            btnGo.setCompleteStyle()
        } else {
            //未完成
            btnGo.text = context.getString(R.string.study_insist_watch)
            if (entity.tasked?.taskdStatus == 1) {
                btnGo.setGoCompleteStyle()
            } else if (entity.tasked?.taskdType == 4 && entity.tasked?.routeUrl?.isNotEmpty() == true) {
                btnGo.setGoCompleteStyle()
            } else {
                btnGo.setCompleteStyle()
            }
        }
        setOtherPlanLayout(helper, entity)
    }


    private fun setExamTaskItem(helper: BaseViewHolder, entity: OtherPlanTaskEntity) {
        val name = entity.tasked?.taskdTitle ?: ("")
        helper.setText(R.id.tv_live_name, name)
        // The subtitle may be null and is passed directly to setText.
        val tips = entity.tasked?.taskdSubTitle
        helper.setText(R.id.tv_live_tips, tips)

        val btnGo = helper.getView<TextView>(R.id.btn_go_complete)
        // Finished shows a grey pill with grey text. Unfinished shows the outlined light pill with
        // theme text, the same look setCompleteBtn uses for pending tasks.
        if (entity.tasked != null && entity.tasked?.finished() == true) {
            //已完成
            btnGo.text = helper.itemView.context.getString(R.string.study_plan_complete)

            val btnShape = ShapeBuilder().apply {
                corner(27f)
                solid("#FFEDEFF2")
            }
            btnGo.background = btnShape.build()
            btnGo.setTextColor(Color.parseColor("#FF808080"))

        } else {
            //未完成
            btnGo.text = helper.itemView.context.getString(R.string.study_insist_to_do)

            val btnShape = ShapeBuilder().apply {
                corner(27f)
                solid("#FFE8EFFF")
                stroke("#FFC4D6FF", 0.5f)
            }
            btnGo.background = btnShape.build()
            btnGo.setTextColor(helper.itemView.context.color(R.color.colorTheme))
        }
        setOtherPlanLayout(helper, entity)
    }

    //设置直播、考试item的整体布局位置
    private fun setOtherPlanLayout(helper: BaseViewHolder, entity: OtherPlanTaskEntity) {
        val parent = helper.itemView

        // The top margin is reset to 0 for tasks that are not first, so a recycled view does not
        // keep a 12dp gap from an earlier first row.
        var topMargin = 0
        //第一条任务加顶部间距
        if (entity.isFirstTask) {
            topMargin = 12.dp
        }
        val layoutParams = parent?.layoutParams
        // Keeps the existing left, right and bottom margins. Each falls back to 0 if the params
        // carry no margins.
        val leftMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        val rightMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
        val bottomMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

        parent?.let {
            // The cast throws if the item view's params are not RecyclerView.LayoutParams.
            val params = it.layoutParams as RecyclerView.LayoutParams
            params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            it.layoutParams = params
        }
        //是否显示分割线
        helper.getView<View>(R.id.task_view_division).inVisible(!entity.isLastTask)

        // A single task is fully rounded, a middle task is plain white, the first task is rounded
        // at the top and the last task at the bottom.
        if (entity.isFirstTask && entity.isLastTask) {
            helper.setBackgroundRes(R.id.task_view, R.drawable.shape_round_10_color_white)
        } else if (entity.isFirstTask.not() && entity.isLastTask.not()) {
            helper.setBackgroundColor(R.id.task_view, helper.itemView.context.color(R.color.colorWhite))
        } else if (entity.isFirstTask) {
            helper.setBackgroundRes(R.id.task_view, R.drawable.shape_top_round_10_color_white)
        } else {
            helper.setBackgroundRes(R.id.task_view, R.drawable.shape_bottom_round_10_color_white)
        }
    }

    //设置完成按钮
    private fun setCompleteBtn(helper: BaseViewHolder, planTaskEntity: PlanTaskEntity) {
        val context: Context = helper.itemView.context
        // isComplete is null when tasked is null. Then neither branch runs, and the button keeps
        // whatever style and text it already had.
        val isComplete: Boolean? = planTaskEntity.tasked?.finished()
        val btnGo: TextView = helper.getView(R.id.btn_go_complete)
        if (isComplete == false) {
            //未完成
            val btnShape = ShapeBuilder().apply {
                corner(27f)
                solid("#FFE8EFFF")
                stroke("#FFC4D6FF", 0.5f)
            }
            btnGo.background = btnShape.build()
            btnGo.setTextColor(context.color(R.color.colorTheme))

            // Pending tasks show the outlined style. With status 1, a live task reads
            // study_insist_watch and others read study_insist_to_do. Status 0 switches to the grey
            // style but keeps the to-do text. Any other status keeps the outlined style with the
            // to-do text.
            if (planTaskEntity.tasked?.taskdStatus == 1) {
                val live = planTaskEntity.tasked?.isLive ?: false
                btnGo.text = if (live) {
                    context.getString(R.string.study_insist_watch)
                } else {
                    context.getString(R.string.study_insist_to_do)
                }
            } else if (planTaskEntity.tasked?.taskdStatus == 0) {
                val btnShape2 = ShapeBuilder().apply {
                    corner(27f)
                    solid("#FFEDEFF2")
                }
                btnGo.background = btnShape2.build()
                btnGo.setTextColor(Color.parseColor("#FF808080"))
                btnGo.text = context.getString(R.string.study_insist_to_do)
            } else {
                btnGo.text = context.getString(R.string.study_insist_to_do)
            }
        }
        if (isComplete == true) {
            //已完成
            val btnShape = ShapeBuilder().apply {
                corner(27f)
                solid("#FFEDEFF2")
            }
            btnGo.background = btnShape.build()
            btnGo.setTextColor(Color.parseColor("#FF808080"))
            btnGo.text = context.getString(R.string.study_insist_done)
        }
    }

    //设置完成按钮
    private fun setMinorCompleteBtn(helper: BaseViewHolder, planTaskEntity: PlanTaskEntity) {
        // Driven only by the section's isFinish and isLiving, not by tasked. Returns without
        // changes when there is no section.
        val context: Context = helper.itemView.context
        val bean: Section? = planTaskEntity.section
        bean ?: return
        val btnGo: TextView = helper.getView(R.id.btn_go_complete)
        if (bean.isFinish == false) {
            //未完成
            val btnShape = ShapeBuilder().apply {
                corner(27f)
                solid("#FFE8EFFF")
                stroke("#FFC4D6FF", 0.5f)
            }
            btnGo.background = btnShape.build()
            btnGo.setTextColor(context.color(R.color.colorTheme))

            // A pending section that is currently live reads study_insist_watch; any other pending
            // section reads study_insist_to_do.
            btnGo.text = if (bean.isLiving) {
                context.getString(R.string.study_insist_watch)
            } else {
                context.getString(R.string.study_insist_to_do)
            }

        } else {
            //已完成
            val btnShape = ShapeBuilder().apply {
                corner(27f)
                solid("#FFEDEFF2")
            }
            btnGo.background = btnShape.build()
            btnGo.setTextColor(Color.parseColor("#FF808080"))
            btnGo.text = context.getString(R.string.study_insist_done)
        }
    }


    /**
     * Starts from the video duration, or from an empty string when videoInfo is null. A finished
     * section shows subHeadFirst instead.
     */
    private fun convertSectionVodItem(helper: BaseViewHolder, item: Section) {
        helper.setGone(R.id.view_live_tag, false)
        val videoInfo = item.videoInfo
        // 时长
        var subHeadText: String? = videoInfo?.timeLongName ?: ("")

        if (item.isFinish) {
            subHeadText = item.subHeadFirst
        } else if (item.videoRecord != null) {
            // 0/15min
            // 进度
            val record: VideoRecord? = item.videoRecord
            var progress = subHeadText
            // With a record, a play time of "5min" and a duration of "15min" give "5min/15min". An
            // empty play time leaves the duration alone.
            if (record?.playTimeLongName?.isNotEmpty() == true) {
                progress = record.playTimeLongName + "/" + subHeadText
            }
            subHeadText = progress
        }

        helper.setText(R.id.tv_live_tips, subHeadText)

    }

    /**
     * Question and paper sections hide the live tag and show subHeadFirst, just as
     * convertSectionOtherItem does.
     */
    private fun convertSectionQuestion(helper: BaseViewHolder, item: Section) {
        helper.setGone(R.id.view_live_tag, false)
        helper.setText(R.id.tv_live_tips, item.subHeadFirst)
    }

    private fun convertSectionOtherItem(helper: BaseViewHolder, item: Section) {
        helper.setGone(R.id.view_live_tag, false)
        helper.setText(R.id.tv_live_tips, item.subHeadFirst)
    }

    /**
     * A null task leaves the live tag and the tips unchanged. Only a live task with taskdStatus 1
     * shows the tag and hides the tips. Every other task hides the tag and shows taskdSubTitle.
     */
    private fun setSubTitle(helper: BaseViewHolder, bean: Taskd?) {
        bean ?: return
        if (bean.isLive) {
            if (bean.taskdStatus != 1) {
                //未直播
                helper.setGone(R.id.view_live_tag, false)
                helper.setGone(R.id.tv_live_tips, true)
                helper.setText(R.id.tv_live_tips, bean.taskdSubTitle)
            } else {
                //直播中
                helper.setGone(R.id.view_live_tag, true)
                helper.setGone(R.id.tv_live_tips, false)
            }
        } else {
            //非直播课
            helper.setGone(R.id.view_live_tag, false)
            helper.setGone(R.id.tv_live_tips, true)
            helper.setText(R.id.tv_live_tips, bean.taskdSubTitle)
        }
    }
}
