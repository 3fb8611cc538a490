/*
 * Renders a study-calendar list that mixes header rows, subject rows, section cards and swipeable
 * task rows. It registers one layout per item type and routes binding to a helper for each row
 * kind. It then styles every card and task row so that consecutive rows look like one rounded
 * group. Child clicks on task rows open routes or a bottom skip dialog, and they are handled only
 * when a ViewBinderHelper was supplied. The same helper tracks each row's swipe state, keyed by
 * task id.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.bridato.flexiblerichtextview.FlexibleRichTextView
import com.elneren.common.ext.getDp
import com.elneren.common.ext.orZero
import com.elneren.common.util.SpanUtils
import com.elrelio.common.ui.SwipeLayout
import com.elrelio.common.ui.ViewBinderHelper
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.AIClassHeader
import com.elrelio.service_lib.api.bean.AIClassPlanBean
import com.elrelio.service_lib.api.bean.AIClassPlanTaskd
import com.elrelio.service_lib.api.bean.AIClassRestudyBean
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.dialog.DialogLayer

class AIClassStudyCalendarAdapter(
    private val viewBinderHelper: ViewBinderHelper? = null,
    data: List<MultiItemEntity> = emptyList(),
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Receives the task id once the user confirms skipping in the bottom dialog.
     */
    var doOnSkipClick: ((String) -> Unit)? = null

    init {
        addItemType(3, R.layout.item_ai_class_study_header)
        addItemType(0, R.layout.item_ai_class_study_calendar_subject)//学科
        addItemType(1, R.layout.item_ai_class_study_calendar)
        addItemType(2, R.layout.item_ai_class_study_calendar_item)

        // With no viewBinderHelper, every child click is ignored, so a read-only list never routes
        // or skips.
        setOnItemChildClickListener { _, view, position ->
            viewBinderHelper ?: return@setOnItemChildClickListener
            when (view?.id) {
                R.id.tv_skip -> {//跳过
                    // The skip button sits two levels inside the SwipeLayout, so a click counts
                    // only while the row is swiped open.
                    val parentLayout = view.parent?.parent
                    if ((parentLayout as? SwipeLayout)?.isOpened != true) return@setOnItemChildClickListener
                    val item = getItem(position) as? AIClassPlanTaskd ?: return@setOnItemChildClickListener
                    // The row is closed before the dialog appears; closing uses the same id that
                    // bind registered.
                    viewBinderHelper.closeLayout(item.id)
                    AnyLayer.dialog(mContext)
                        .backgroundDimDefault()
                        .gravity(Gravity.BOTTOM)
                        .animStyle(DialogLayer.AnimStyle.BOTTOM)
                        .contentView(R.layout.dialog_ai_class_skip_plan)
                        .onClickToDismiss(R.id.dialog_root, com.misalix.router.R.id.iv_close)
                        .onClickToDismiss({ _, _ ->
                            doOnSkipClick?.invoke(item.id)
                        }, R.id.tv_skip)
                        .show()
                }
                R.id.tv_to_study -> {//去学习
                    val item = getItem(position) as? AIClassPlanTaskd ?: return@setOnItemChildClickListener
                    MbaRouter.routerWithUrl(item.routeUrl)
                }
                R.id.ll_homework -> {//课后练习
                    val route = (getItem(position) as? AIClassPlanTaskd ?: return@setOnItemChildClickListener).subTask?.routeUrl
                    MbaRouter.routerWithUrl(route)
                }
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (item) {
            is AIClassHeader -> {
                holder.setText(R.id.tv_header, item.text)
            }
            is AIClassRestudyBean -> {
                holder.setText(R.id.tv_study_calendar_subject, item.subjectName)
            }
            is AIClassPlanBean -> {
                convertSectionCard(holder, item)
            }
            is AIClassPlanTaskd -> {
                convertPlanItem(holder, item)
            }
        }
        // Runs after the type-specific binding, for every row, so recycled views always have their
        // group styling reset.
        applyGroupBackground(holder, item)
    }

    private fun applyGroupBackground(holder: BaseViewHolder, item: MultiItemEntity) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        // Adapter positions include header views, so the header count is subtracted to index into
        // data.
        val dataPosition = position - headerLayoutCount
        if (dataPosition !in data.indices) return
        val itemType = item.itemType
        // Header and subject rows sit outside any card group and keep their own styling.
        if (itemType == 3 || itemType == 0) return

        val previous = data.getOrNull(dataPosition - 1)
        val next = data.getOrNull(dataPosition + 1)
        val isStart = itemType == 1
        // A group ends when the next row is not a type 2 task, and this includes the last row in
        // the list. For types [3,1,2,2,1], index 1 starts a group and index 3 ends it.
        val isEnd = next?.itemType != 2

        holder.itemView.apply {
            background = GroupBackground.of(isStart, isEnd)
            (this as? FrameLayout)?.foreground = GroupBackground.strokeOverlay(isStart, isEnd)
            // Padding is set to 0 explicitly when the row is not an end row, so a recycled former
            // end row does not keep its bottom gap.
            val paddingBottom = if (isEnd) getDp(16) else 0
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            (layoutParams as ViewGroup.MarginLayoutParams).let {
                // A group that starts right after a header gets 8dp, any other group start gets
                // 12dp, and rows inside a group get no top margin.
                it.topMargin = when {
                    dataPosition == 0 -> getDp(16)
                    isStart -> getDp(if (previous?.itemType == 3) 8 else 12)
                    else -> 0
                }
                it.bottomMargin = if (dataPosition == data.lastIndex) getDp(24) else 0
                // Writing the params back makes the view request a new layout with the changed
                // margins.
                layoutParams = it
            }
        }
    }

    private fun convertSectionCard(holder: BaseViewHolder, item: AIClassPlanBean) {
        // The AI description applies only to subjectId 1 or 2 when aidxFlag is 1. Otherwise the
        // plain typeDesc is shown.
        val isShowAI = (item.subjectId == 1 || item.subjectId == 2) && item.aidxFlag == 1
        // knowSpecialType 1 gives the low label and 2 gives the medium label. Any other value,
        // null included, falls through to the high label.
        var knowledgeDesc: CharSequence? = when {
            !isShowAI -> item.typeDesc
            item.knowSpecialType == 1 -> SpanUtils()
                .append("低频").setForegroundColor(Color.parseColor("#FF36C33A"))
                .append("知识点，时间不足可后续学习").create()
            item.knowSpecialType == 2 -> SpanUtils()
                .append("中频").setForegroundColor(Color.parseColor("#FF4F5666"))
                .append("知识点，推荐优先学习")
                .create()
            else -> SpanUtils()
                .append("高频").setForegroundColor(Color.parseColor("#FFF74F4F"))
                .append("知识点，难度高，需重点学习")
                .create()
        }
        if (isShowAI){
            // With at least 20 exams, the frequency text is replaced by a mastery sentence. A
            // studyDegree of 8500 is 8000 or more, so it shows green with a suggestion to skip. A
            // value of 3000 shows red, and 5000 shows the neutral color.
            if (item.examCnt.orZero() >= 20){
                knowledgeDesc = SpanUtils()
                    .append("该知识点的掌握度")
                    .append(item.studyDegreeName + "%").setForegroundColor(when {
                        item.studyDegree.orZero() <= 4000 -> Color.parseColor("#FFF74F4F")
                        item.studyDegree.orZero() >= 8000 -> Color.parseColor("#FF36C33A")
                        else -> Color.parseColor("#FF4F5666")
                    })
                    .append(when {
                        item.studyDegree.orZero() <= 4000 -> "，建议重点学习。"
                        item.studyDegree.orZero() >= 8000 -> "，已经基本掌握了，建议跳过。"
                        else -> "，继续努力。"
                    })
                    .create()
            }
        }

        // Only one of the two description views is visible, depending on isShowAI, and both stay
        // hidden when the text is blank. The text is still set on both views.
        holder.setText(R.id.tv_type_name, item.typeName)
            .setGone(R.id.tv_type_desc_logic_math, isShowAI && !knowledgeDesc.isNullOrBlank())
            .setGone(R.id.tv_type_desc, !isShowAI && !knowledgeDesc.isNullOrBlank())
            .setText(R.id.tv_type_desc_logic_math, knowledgeDesc)
            .getView<FlexibleRichTextView>(R.id.tv_type_desc).setText(knowledgeDesc)
        val iconRes = item.aiFlagImage()
        holder.setImageResource(R.id.iv_type, iconRes)
    }

    private fun convertPlanItem(holder: BaseViewHolder, item: AIClassPlanTaskd) {
        holder.setText(R.id.tv_study_title, item.taskdRelaTitle)
            .setText(R.id.tv_task_subtitle, item.taskdTypeName)
            .setText(R.id.tv_task_subtitle_time, item.taskdSubTitle)
            .setGone(R.id.ll_homework, item.subTask != null)
            .setGone(R.id.view_homework, item.subTask != null)
            .setGone(R.id.tv_study_tag, item.aidxFlag == 7)
            .setText(R.id.tv_homework_type, item.subTask?.taskdTypeName)
            .setText(R.id.tv_homework, item.subTask?.taskdTitle)
            .setBackgroundRes(
                R.id.tv_to_study, when (item.isFinish) {
                    // Skipped (3) and finished (1) tasks share the finished button background, but
                    // each gets its own label.
                    3, 1 -> R.drawable.ic_al_class_plan_task_finish
                    else -> R.drawable.ic_al_class_plan_task
                }
            )
            .setText(
                R.id.tv_to_study, when (item.isFinish) {
                    3 -> "已跳过"
                    1 -> "已完成"
                    else -> if (item.taskRelaType == 2) "去做题" else "去学习"
                }
            ).setGone(R.id.tv_to_study, viewBinderHelper != null)
            .getView<SwipeLayout>(R.id.swipe_layout).setLockDrag(item.isFinish == 3 || item.isFinish == 1 || viewBinderHelper == null)
        // These registrations are what route taps on these views to the listener set up in init.
        holder.addOnClickListener(R.id.tv_to_study, R.id.ll_homework, R.id.tv_skip)

        if (item.isFinish == 3 || item.isFinish == 1 || viewBinderHelper == null) {
            viewBinderHelper?.lockSwipe(item.id)
        }
        // Binding by task id lets the helper restore each row's open or closed state after
        // recycling.
        viewBinderHelper?.bind(holder.getView(R.id.swipe_layout), item.id)
    }
}
