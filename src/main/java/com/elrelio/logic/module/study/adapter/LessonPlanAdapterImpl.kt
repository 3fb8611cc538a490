/*
 * Binds a minor-subject study plan as expandable groups: plan header rows (type 19) whose children
 * are task rows (type 4102), built on StudyPlanAdapterBase. convert styles each header from its
 * bean and each task from its section, calling the per-kind info binders and setCompleteBtn.
 * onClickItem handles taps on task rows, and onClickChildItem handles the consult icon and
 * homework block, which convert registers as child clicks. Those taps go to the router, the PDF
 * viewer or the callBack.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.getFitFloat
import com.elneren.common.ext.isTrue
import com.elneren.common.util.addAlpha
import com.elneren.common.util.setBackgroundDrawable
import com.elneren.common.util.toastLong
import com.elrelio.logic.R
import com.elrelio.logic.module.study.PlanEntity
import com.elrelio.logic.module.study.PlanTaskEntity
import com.elrelio.logic.sys.pdfViewer.PdfViewActivity
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Section
import com.misalix.router.RouterRegex
import com.misalix.router.addFromParam

class LessonPlanAdapterImpl(callBack: StudyPlanAdapterCallBack) : StudyPlanAdapterBase<MultiItemEntity, BaseViewHolder>(callBack) {
    init {
        //小科计划
        addItemType(19, R.layout.item_minor_plan)
        //小科任务
        addItemType(4102, R.layout.item_minor_subject_task)
    }

    /**
     * Reports this adapter to StudyPlanAdapterBase as the non-major (minor-subject) variant.
     */
    override fun isMajor(): Boolean = false

    override fun convert(helper: BaseViewHolder, entity: MultiItemEntity) {
        when (entity.itemType) {
            19 -> {
                val item = entity as PlanEntity
                // A header without a bean is left unbound, so its views keep whatever a recycled
                // holder last showed.
                item.bean ?: return
                //点击展开
                if (item.subItems.size > 0) {
                    // Only headers with children get the expand handler. Clearing the listener
                    // otherwise stops a recycled holder from keeping a previous header's handler.
                    helper.expandedItemClick(item.isExpanded,item.planId)
                } else {
                    helper.itemView.setOnClickListener(null)
                }

                helper.getView<View>(R.id.line_left_top).setItemColorFlag(item.bean.missionColor)

                //设置  t_plan的背景色及圆角
                val backBuilder = ShapeBuilder()
                // This test (expanded and has children) is repeated for the white card below,
                // which then takes a top-rounded drawable. The header thus opens a card that the
                // last task row closes.
                if (item.isExpanded && item.hasSub()) {
                    backBuilder.corner(14f, 14f)
                } else {
                    backBuilder.corner(14f)
                }
                // A blank missionColor falls back to a fixed blue. Here it is faded with
                // addAlpha(0.13f), while the date badge below uses the same colour at full
                // strength.
                backBuilder.solid((item.bean.missionColor.ifBlank { "#2066FF" }).addAlpha(0.13f))
                helper.setBackgroundDrawable(R.id.view_mission_color_bg, backBuilder.build())

                // The triangle is hidden when there are no children, and it is rotated 0 degrees
                // when expanded and 180 when collapsed.
                helper.getView<ImageView>(R.id.iv_triangle).run {
                    this.visibility = if (item.hasSub()) View.VISIBLE else View.GONE
                    this.rotation = if (item.isExpanded) 0f else 180f
                }

                //右侧日期背景色及圆角
                val rBuilder = ShapeBuilder()
                rBuilder.corner(25f).solid(item.bean.missionColor.ifBlank { "#2066FF" })
                helper.setBackgroundDrawable(R.id.iv_plan_complete, rBuilder.build())
                // setGone(true) shows a view. The complete badge shows when isComplete. The
                // consult icon shows when either the wechat url or crm key is non-empty. The left
                // colour bar shows only while the plan is incomplete.
                helper.setText(R.id.tv_plan_title, item.bean.dailyTaskdChapter?.title)
                        .setText(R.id.tv_plan_content, item.bean.taskdContent)
                        .setGone(R.id.iv_plan_complete, item.bean.isComplete)
                        .setGone(R.id.iv_plan_consult, (item.bean.wechatUrl?.isNotEmpty()).isTrue() || (item.bean.wechatCrmKey?.isNotEmpty()).isTrue())
                        .setGone(R.id.line_left_top, !item.bean.isComplete)
                if (item.isExpanded && item.hasSub()) {
                    helper.setBackgroundRes(R.id.cl_minor_plan, R.drawable.shape_top_round_16_color_white)
                } else {
                    helper.setBackgroundRes(R.id.cl_minor_plan, R.drawable.shape_round_16_color_white)
                }
                // Registering the icon routes its taps to onClickChildItem instead of the row
                // click.
                helper.addOnClickListener(R.id.iv_plan_consult)
            }
            4102 -> {
                val item = entity as PlanTaskEntity
                item.section ?: return
                val context = helper.itemView.context
                //任务进度
                val taskProgress = helper.getView<TextView>(R.id.tv_task_time_percent)
                // When sectionFeature exists, the badge takes its text and colours; otherwise it
                // is hidden. Color.parseColor throws if featureFontColor is not a valid colour
                // string.
                item.section.sectionFeature?.let {
                    taskProgress.isVisible = true
                    taskProgress.text = it.featureDesc
                    taskProgress.setTextColor(Color.parseColor(it.featureFontColor))
                    val shape = ShapeBuilder().apply {
                        corner(R.dimen.dp_4.getFitFloat(), false)
                        solid(it.featureBgColor)
                    }
                    taskProgress.background = shape.build()
                } ?: kotlin.run {
                    taskProgress.isVisible = false
                }
                // The divider is made invisible, not removed, under the last task of a group.
                helper.setVisible(R.id.task_division, !item.isLastTask)
                        .setText(R.id.tv_course_title, item.section.title)
                        .setText(R.id.tv_section_type, item.section.sectionTypeName)
                // When homework exists, its block shows its type name and the two subtitles
                // joined. When it is null, the block is hidden.
                item.section.homework?.apply {
                    helper.setGone(R.id.rl_homework, true)
                        .setText(R.id.tv_course_name, this.typeName)
                        .setText(R.id.tv_homework_content, this.subTitleFirst + this.subTitleSecond)
                        ?: helper.setGone(R.id.rl_homework, false)

                }?: kotlin.run { helper.setGone(R.id.rl_homework, false) }

                // The last task gets rounded bottom corners that close the group card. Other tasks
                // get plain white, and each bind resets this for recycled holders.
                if (item.isLastTask) {
                    helper.setBackgroundRes(
                            R.id.task_view,
                            R.drawable.shape_bottom_round_16_color_white
                    )
                } else {
                    helper.setBackgroundColor(R.id.task_view, context.color(R.color.colorWhite))
                }
                when {
                    // The order of checks matters: a section flagged both vod and question or
                    // paper is bound as vod.
                    item.section.isVod -> { //课程
                        convertSectionVodItem(helper, item.section)
                    }
                    item.section.isQues || item.section.isPaper -> {//题库
                        convertSectionQuestion(helper, item.section)
                    }
                    else -> convertSectionOtherItem(helper, item.section)
                }

                setCompleteBtn(helper, item)
                //学习进度
                helper.itemView.run {
                    // Each progress container shows only when both its value text and its tag
                    // text, read back from the views, are non-blank.
                    findViewById<View>(R.id.view_task_progress).isVisible =
                        !findViewById<TextView>(R.id.tv_task_progress).text.isNullOrBlank() &&
                                !findViewById<TextView>(R.id.tv_task_tag).text.isNullOrBlank()
                    helper.getView<View>(R.id.view_task_practice_progress).isVisible =
                        !findViewById<TextView>(R.id.tv_task_practice_progress).text.isNullOrBlank() &&
                                !findViewById<TextView>(R.id.tv_task_practice_tag).text.isNullOrBlank()
                }
                helper.addOnClickListener(R.id.rl_homework)
            }
        }
    }

    /**
     * Only task rows respond here; header taps go through the expand handler set in convert.
     */
    override fun onClickItem(view: View?, index: Int, entity: MultiItemEntity) {
        view ?: return
        when (entity.itemType) {
            4102 -> {
                val item = entity as PlanTaskEntity
                val section = (item.section ?: return)
                // Sections that haven't been updated yet show a toast and open nothing.
                if (section.notUpdate()) {
                    R.string.section_not_updated.toastLong()
                    return
                }
                when {
                    // For a handout, the callback is notified with false and the section id, and
                    // then the PDF opens directly.
                    section.isDatum -> {//讲义
                        callBack?.onDatumClick(false, section.id)
                        view.context.run {
                            PdfViewActivity.start(this, section.sectionRoutePath, section.title)
                        }
                    }
                    section.isPaper -> {//套卷
                        // For a paper, the callback receives the route path and a fallback lambda
                        // that routes to it, so the callback decides whether navigation happens.
                        callBack?.onPaperClick(section.sectionRoutePath) { MbaRouter.routerWithUrl(section.sectionRoutePath) }
                    }
                    else -> {//其它节
                        // Other sections route with the "学习页" source param. Once the route
                        // arrives, mock exams and training camps go to the callback, and other kinds
                        // do nothing.
                        MbaRouter.routerWithUrl(section.sectionRoutePath,
                                urlInterceptor = { it.addFromParam("学习页") },
                                onArrival = {
                                    when {
                                        section.isMockExam -> {//模考
                                            callBack?.onExamClick()
                                        }
                                        section.isTrainingCamp -> {//训练营
                                            callBack?.onTrainingClick()
                                        }
                                    }
                                })
                    }
                }
            }

        }
    }

    override fun onClickChildItem(view: View?, index: Int, entity: MultiItemEntity) {
        view ?: return
        when (view.id) {
            R.id.iv_plan_consult -> callBack?.onPlanConsult(entity as PlanEntity)
            //作业点击
            R.id.rl_homework -> {
                entity as PlanTaskEntity
                // Because this is let, not ?.let, a missing homework yields null and falls to the
                // else branch with a null url. Type 1 opens the PDF preview with the url, or an
                // empty string, and the section title.
                entity.section?.homework?.homeworkType.let {
                    //1: PDF 作业
                    if (it == 1) {

                        MbaRouter.router(RouterRegex.PDF_PREVIEW, "pdf_url" to (entity.section?.homework?.routePathUrl ?: ""),
                                "pdf_title" to (entity.section?.title ?: ""))
                    } else {
                        MbaRouter.routerWithUrl(entity.section?.homework?.routePathUrl)
                    }
                }
            }
        }
    }

    /**
     * 课程
     */
    private fun convertSectionVodItem(helper: BaseViewHolder, item: Section) {
        // A finished section shows subHeadFirst. Otherwise, with play time "12:00" and duration
        // "45:00" the text is "12:00/45:00". With no record or an empty play time it is "45:00",
        // and with no videoInfo it is "".
        val recordTime = item.videoInfo?.timeLongName ?: ""
        val allRecordTime = if (item.isFinish) item.subHeadFirst else {
            item.videoRecord?.run {
                if (this.playTimeLongName.isNotEmpty()) this.playTimeLongName + "/" + recordTime else recordTime
            } ?: recordTime
        }
        helper.setText(R.id.tv_section_info, allRecordTime)
    }

    /**
     * 题库/套卷
     */
    private fun convertSectionQuestion(helper: BaseViewHolder, item: Section) {
        item.apply {
            helper.setText(R.id.tv_section_info, subHeadFirst)
        }
    }

    /**
     * 其它类型
     */
    private fun convertSectionOtherItem(helper: BaseViewHolder, item: Section) {
        helper.setText(R.id.tv_section_info, item.subHeadFirst)
    }

    /**
     * 设置 完成按钮
     */
    private fun setCompleteBtn(helper: BaseViewHolder, item: PlanTaskEntity) {
        // Every state sets background, text colour and label, so a recycled button never mixes
        // states. An unfinished, not-updated section uses the inherited btnComplete drawable with
        // grey text. An unfinished, updated one gets a light blue stroked pill in the theme
        // colour. A finished one gets a grey pill with the done label.
        val context = helper.itemView.context
        item.section ?: return
        val textView = helper.getView<TextView>(R.id.btn_go_complete)

        if (!item.section.isFinish) {
            val isLess = item.section.notUpdate()
            if (isLess) {
                textView.apply {
                    background = btnComplete
                    setTextColor(context.color(R.color.mba_three_text_color))
                }
            }
            if (!isLess) {
                textView.run {
                    val builderV = ShapeBuilder()
                    builderV.corner(27f)
                    builderV.solid("#FFE8EFFF")
                    builderV.stroke("#FFC4D6FF", 0.5f)
                    background = builderV.build()
                    setTextColor(context.color(R.color.colorTheme))
                }
            }
            textView.text = context.getString(R.string.study_insist_to_do)
        }
        //完成
        if (item.section.isFinish) {
            val builderV = ShapeBuilder()
            builderV.corner(27f)
            builderV.solid("#FFEDEFF2")
            textView.background = builderV.build()
            textView.setTextColor(Color.parseColor("#FF808080"))
            textView.text = context.getString(R.string.study_insist_done)
        }
    }
}
