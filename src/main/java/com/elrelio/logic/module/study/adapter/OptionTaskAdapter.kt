/*
 * Builds a study task list with three row kinds and routes taps on them. The three kinds are title
 * rows from MustTask, section rows from Taskd, and 1v1 rows that wrap a Taskd in
 * Option1V1TaskBean. convert picks a binder by view type. Both row binders check whether the entry
 * at the neighbouring data index is a title row; if so, or at the end of the list, the row closes
 * its section and gets a rounded bottom with extra padding. Button text, colour and background
 * come from finished(), taskdStatus and the live or type flags, and taps go either to MbaRouter or
 * to onTaskClick.
 */
package com.elrelio.logic.module.study.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.gone
import com.elneren.common.ext.humanToIndex
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.visible
import com.elneren.common.util.toastLong
import com.elrelio.logic.R
import com.elrelio.logic.module.study.Option1V1TaskBean
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.MustTask
import com.elrelio.service_lib.api.bean.Taskd

/**
 * Bottom padding in dp, converted with .dp, given only to rows that close a section so the rounded
 * card bottom has room.
 */
private const val BOTTOM_PADDING = 20

/** 任务section */
private const val TASK_SECTION = 2
/**
 * View type of 1v1 rows; it only has to differ from TASK_SECTION and TASK_TITLE so that
 * addItemType maps each type to its own layout.
 */
private const val TASK_SECTION_CHILD = 4098

/** 任务标题 */
private const val TASK_TITLE = 1

/**
 * Created with no data (null), so rows arrive later. Every row's itemType must be one of the three
 * constants registered in init.
 */
class OptionTaskAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null),
    BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    var onPaperClick: ((String, () -> Unit) -> Unit)? = null

    /**
     * Receives the task and its adapter position from onItemClick. This happens after routing
     * exam, training or datum tasks, or directly for type-2 tasks that are not at status 1.
     */
    var onTaskClick: ((Taskd, Int) -> Unit)? = null

    // 可进行时的按钮背景
    private val btnGoComplete1v1: Drawable

    // 已完成或未开放时的按钮背景
    private val btnComplete1v1: Drawable


    /**
     * Each view type is mapped to a layout, and the adapter becomes its own item and child click
     * listener. The two 1v1 button drawables are built once here and shared by every 1v1 row
     * instead of being built per bind.
     */
    init {
        addItemType(TASK_TITLE, R.layout.item_insist_today_task_index)
        addItemType(TASK_SECTION, R.layout.item_option_today_task_section)
        addItemType(TASK_SECTION_CHILD, R.layout.item_option_private_school_class_1v1)
        setOnItemChildClickListener(this)
        setOnItemClickListener(this)
        val builder = ShapeBuilder()
        // Gradient background with 30 corner radius for the active button; the flat solid shape
        // below is for finished or not-open tasks.
        builder.gradient(GradientDrawable.Orientation.RIGHT_LEFT, "#17212B", "#425570")
        builder.corner(30f)
        btnGoComplete1v1 = builder.build()
        val completeBuilder = ShapeBuilder()
        completeBuilder.solid("#F0D2BC")
        completeBuilder.corner(30f)
        btnComplete1v1 = completeBuilder.build()
    }


    /**
     * Title and section rows use as?, so a mismatched item binds as null; 1v1 rows use a plain
     * cast to Option1V1TaskBean.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            TASK_TITLE -> taskTitle(helper, item as? MustTask)
            TASK_SECTION -> taskSection(helper, item as? Taskd)
            TASK_SECTION_CHILD -> task1v1(helper, item as Option1V1TaskBean)
        }
    }

    private fun taskTitle(viewHolder: BaseViewHolder, taskTitleBean: MustTask?) {
        val itemView: View = viewHolder.itemView
        val subjectName = itemView.findViewById<TextView>(R.id.tv_subject_name)

        // A blank or missing schemeName shows only the subject. For example, subject "Math" with
        // scheme "A" gives "Math（A）" with full-width brackets. A null bean falls into the first
        // branch and shows null text.
        val taskSubTitle = if (taskTitleBean?.schemeName.isNullOrBlank()) {
            taskTitleBean?.subjectName
        } else {
            taskTitleBean?.subjectName + "（" + taskTitleBean?.schemeName + "）"
        }
        subjectName.text = taskSubTitle

        itemView.findViewById<TextView>(R.id.tv_task_long).text =
            taskTitleBean?.timeLongName
    }

    /** 是否是 section 第一个 */
    private fun isSectionFirst(position: Int) =
        humanToIndex(position) <= 0 || data[humanToIndex(position)].itemType == TASK_TITLE

    /** 是否是 section 最后一个 */
    private fun isSectionLast(position: Int) =
        indexToHuman(position) >= data.size ||
            data[indexToHuman(position)].itemType == TASK_TITLE

    /** 判断是否是 section 中唯一一个 */
    private fun isSingleSection(position: Int) =
        isSectionFirst(position) && isSectionLast(position)

    /** 1v1 */
    private fun task1v1(helper: BaseViewHolder, bean: Option1V1TaskBean) {
        // A bean with no task leaves the row as it is and binds nothing.
        val task = bean.task ?: return
        helper.setImageResource(
            R.id.iv_1v1_tag,
            if (bean.is1v1) R.drawable.iv_1v1_tag else R.drawable.iv_target_tag
        )
        // isSectionLast reads data[indexToHuman(position)]: reaching data.size or a TASK_TITLE
        // entry means this row closes its section. isSingleSection is true only when isSectionLast
        // is also true, so the choice follows isSectionLast. Closing rows get the rounded-bottom
        // white shape; other rows get plain white so that stacked rows join into one card.
        val layoutRoot = helper.getView<LinearLayout>(R.id.layout_root)
        layoutRoot.setBackgroundResource(
            if (isSingleSection(helper.bindingAdapterPosition) ||
                isSectionLast(helper.bindingAdapterPosition)
            ) {
                R.drawable.shape_bottom_round_14_white
            } else {
                R.color.colorWhite
            }
        )

        // Uses the same condition as the background. Setting 0 for other rows also clears padding
        // kept by a recycled view.
        layoutRoot.setPaddingBottom(
            if (isSingleSection(helper.bindingAdapterPosition) ||
                isSectionLast(helper.bindingAdapterPosition)
            ) {
                BOTTOM_PADDING.dp
            } else {
                0
            }
        )
        val tvTag = helper.getView<TextView>(R.id.tv_tag)
        // A section feature shows the tag with its text, text colour and a 4-corner solid
        // background taken from the feature. featureFontColor must be a string Color.parseColor
        // accepts, or it throws IllegalArgumentException.
        val sectionFeature = task.sectionFeature
        if (sectionFeature != null) {
            tvTag.visibility = View.VISIBLE
            tvTag.text = sectionFeature.featureDesc
            tvTag.setTextColor(Color.parseColor(sectionFeature.featureFontColor))
            val builder = ShapeBuilder()
            builder.corner(4f)
            builder.solid(sectionFeature.featureBgColor)
            tvTag.background = builder.build()
        } else {
            tvTag.visibility = View.GONE
        }

        // A missing title shows as empty text.
        helper.setText(R.id.tv_section_content, task.taskdTitle ?: "")
        // The type name is blanked only for a status-0 task that is not live. A live status-0 task
        // and any status-1 task show it, with null shown as empty.
        helper.setText(
            R.id.tv_section_tag,
            if (task.taskdStatus == 0 && !task.isLive) "" else task.taskdTypeName ?: ""
        )

        // The helper's setGone takes a visible flag: true shows layout_practice with the
        // sub-task's tag and title, and false removes it.
        if (task.subTask != null) {
            helper.setGone(R.id.layout_practice, true)
            helper.setText(R.id.tv_practice_tag, task.subTask?.taskdTypeName)
            helper.setText(R.id.tv_practice_content, task.subTask?.taskdTitle)
            // The divider gets 14dp bottom padding when a practice block follows it and 16dp when
            // none does.
            helper.getView<View>(R.id.view_line).setPaddingBottom(14.dp)
        } else {
            helper.setGone(R.id.layout_practice, false)
            helper.getView<View>(R.id.view_line).setPaddingBottom(16.dp)
        }
        // Registered on every bind so that onItemChildClick receives taps on the practice block
        // and can open the sub-task route.
        helper.addOnClickListener(R.id.layout_practice)

        // 完成按钮
        val finish = task.finished()
        // The three helpers below share one split. A finished task gets done text, white text and
        // the flat background. An unfinished task with status other than 1 gets the same look with
        // to-do text. Only an unfinished status-1 task gets golden text on the gradient.
        val btnAction = helper.getView<TextView>(R.id.btn_go_complete)
        btnAction.text = task1v1GetBtnText(finish, this, task)
        btnAction.setTextColor(task1v1GetBtnColor(finish, this, task))
        btnAction.background = task1v1GetBtnBackground(finish, this, task)
        //直播
        if (task.isLive) {
            // A live task at status 1 shows layout_live and hides tv_live_tag. At any other
            // status, and for every non-live task, layout_live is removed and the subtitle goes
            // into tv_live_tag.
            if (task.taskdStatus != 1) {
                helper.setGone(R.id.layout_live, false)
                helper.setGone(R.id.tv_live_tag, true)
                helper.setText(R.id.tv_live_tag, task.taskdSubTitle)
            } else {
                helper.setGone(R.id.layout_live, true)
                helper.setGone(R.id.tv_live_tag, false)
            }
        } else {
            helper.setGone(R.id.layout_live, false)
            helper.setGone(R.id.tv_live_tag, true)
            helper.setText(R.id.tv_live_tag, task.taskdSubTitle)
        }

        // 待更新
        if (task.notUpdated()) {
            helper.setGone(R.id.tv_section_not_update, true)
        } else {
            helper.setGone(
                R.id.tv_section_not_update,
                task.taskdSubTitle.isNullOrEmpty()
            )
        }
    }

    // 获取 1v1 按钮有动态不同文案
    private fun task1v1GetBtnText(
        status: Boolean,
        adapter: OptionTaskAdapter,
        task: Taskd
    ) =
        when (status) {
            // Finished tasks show done. Unfinished tasks show to-do unless they are at status 1
            // and live, which shows watch. The adapter argument is always this adapter at the only
            // call site.
            true -> {
                adapter.mContext.getString(R.string.study_insist_done)
            }
            else -> {
                when {
                    task.taskdStatus != 1 -> {
                        adapter.mContext.getString(R.string.study_insist_to_do)
                    }
                    task.isLive -> {
                        adapter.mContext.getString(R.string.study_insist_watch)
                    }
                    else -> {
                        adapter.mContext.getString(R.string.study_insist_to_do)
                    }
                }
            }
        }

    // 获取 1v1 按钮有动态不同背景
    private fun task1v1GetBtnBackground(
        status: Boolean,
        adapter: OptionTaskAdapter,
        task: Taskd
    ) =
        when (status) {
            // Finished tasks and tasks with status other than 1 share btnComplete1v1; only an
            // unfinished status-1 task gets btnGoComplete1v1.
            true -> {
                adapter.btnComplete1v1
            }
            else -> {
                when {
                    task.taskdStatus != 1 -> {
                        adapter.btnComplete1v1
                    }
                    else -> {
                        adapter.btnGoComplete1v1
                    }
                }
            }
        }


    //获取 1v1 按钮有动态颜色
    private fun task1v1GetBtnColor(
        status: Boolean,
        adapter: OptionTaskAdapter,
        task: Taskd
    ) =
        when (status) {
            // White text goes with the flat background and golden text with the gradient, so this
            // split must stay in step with task1v1GetBtnBackground.
            true -> {
                color(adapter.mContext, R.color.colorWhite)
            }
            else -> {
                when {
                    task.taskdStatus != 1 -> {
                        color(adapter.mContext, R.color.colorWhite)
                    }
                    else -> {
                        color(adapter.mContext, R.color.colorGolden)
                    }
                }
            }
        }

    /**
     * taskd may be null. Then the tag is hidden, every text is set to null, and the button is not
     * restyled because no type or status branch matches.
     */
    private fun taskSection(viewHolder: BaseViewHolder, taskd: Taskd?) {
        // Child clicks are registered on the practice block, its content text, its title and its
        // arrow. onItemChildClick matches the same four ids, so both lists must change together.
        viewHolder.addOnClickListener(
            R.id.layout_practice,
            R.id.tv_practice_title,
            R.id.iv_practice_arrow,
            R.id.tv_practice_content
        )
        // Same closing-row rule as the 1v1 binder: the rounded-bottom shape and BOTTOM_PADDING dp
        // go only to the last row of a section.
        val root = viewHolder.getView<FrameLayout>(R.id.layout_container)
        root.setBackgroundResource(
            if (isSingleSection(viewHolder.bindingAdapterPosition) ||
                isSectionLast(viewHolder.bindingAdapterPosition)
            ) {
                R.drawable.shape_bottom_round_14_white
            } else {
                R.color.colorWhite
            }
        )

        root.setPaddingBottom(
            if (isSingleSection(viewHolder.bindingAdapterPosition) ||
                isSectionLast(viewHolder.bindingAdapterPosition)
            ) {
                BOTTOM_PADDING.dp
            } else {
                0
            }
        )


        val itemView = viewHolder.itemView
        val tvTag = itemView.findViewById<TextView>(R.id.tv_tag)
        val sectionFeature = taskd?.sectionFeature
        if (sectionFeature != null) {
            tvTag.visibility = View.VISIBLE
            tvTag.text = sectionFeature.featureDesc
            tvTag.setTextColor(Color.parseColor(sectionFeature.featureFontColor))
            val builder = ShapeBuilder()
            builder.corner(4f)
            builder.solid(sectionFeature.featureBgColor)
            tvTag.background = builder.build()
        } else {
            tvTag.visibility = View.GONE
        }
        // tv_section_content and tv_live_tag both receive the subtitle; the type and status checks
        // further down decide which one stays visible.
        itemView.findViewById<TextView>(R.id.tv_course_name).text = taskd?.taskdTitle
        itemView.findViewById<TextView>(R.id.tv_section_tag).text =
            taskd?.taskdTypeName
        itemView.findViewById<TextView>(R.id.tv_section_content).text =
            taskd?.taskdSubTitle
        itemView.findViewById<TextView>(R.id.tv_live_tag).text =
            taskd?.taskdSubTitle

        val action = itemView.findViewById<TextView>(R.id.btn_section_action)
        // A finished task always gets the grey done button. Otherwise, type 2 shows themed watch
        // at status 1 and grey to-do at other statuses. Other types get the themed to-do button at
        // status 1.
        if (taskd != null && taskd.finished()) {
            action.setTextColor(Color.parseColor("#FF808080"))
            val builder = ShapeBuilder()
            builder.corner(27f)
            builder.solid("#FFEDEFF2")
            action.background = builder.build()
            action.text = mContext.getString(R.string.study_insist_done)
        } else {
            if (taskd?.taskdType == 2) {
                if (taskd?.taskdStatus == 1) {
                    val builder = ShapeBuilder()
                    builder.corner(27f)
                    builder.solid("#FFE8EFFF")
                    builder.stroke("#FFC4D6FF", 0.5f)
                    action.background = builder.build()
                    action.setTextColor(color(mContext, R.color.colorTheme))
                    action.text = mContext.getString(R.string.study_insist_watch)
                } else {
                    action.setTextColor(Color.parseColor("#FF808080"))
                    val builder = ShapeBuilder()
                    builder.corner(27f)
                    builder.solid("#FFEDEFF2")
                    action.background = builder.build()
                    action.text = mContext.getString(R.string.study_insist_to_do)
                }
            } else {
                if (taskd?.taskdStatus == 1) {
                    val builder = ShapeBuilder()
                    builder.corner(27f)
                    builder.solid("#FFE8EFFF")
                    builder.stroke("#FFC4D6FF", 0.5f)
                    action.background = builder.build()
                    action.setTextColor(color(mContext, R.color.colorTheme))
                    action.text = mContext.getString(R.string.study_insist_to_do)
                }
            }
        }
        // layout_practice follows whether a subTask exists. The divider is shown only when that
        // sub-task's title is non-blank.
        itemView.findViewById<LinearLayout>(R.id.layout_practice).visible(taskd?.subTask != null)
        itemView.findViewById<TextView>(R.id.tv_practice_content).text =
            taskd?.subTask?.taskdTitle
        itemView.findViewById<TextView>(R.id.tv_practice_tag).text =
            taskd?.subTask?.taskdTypeName
        itemView.findViewById<View>(R.id.view_line).visibility =
            if (taskd?.subTask?.taskdTitle.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        // Type-2 rows switch between layout_live and the content text by status and never show the
        // not-updated label. Other types hide layout_live; at status 0 the not-updated label
        // replaces the button, the type tag and the content.
        if (taskd?.taskdType == 2) {
            if (taskd?.taskdStatus == 1) {
                itemView.findViewById<LinearLayout>(R.id.layout_live)
                    .visible()
                itemView.findViewById<TextView>(R.id.tv_section_content).gone()
            } else {
                itemView.findViewById<LinearLayout>(R.id.layout_live).gone()
                itemView.findViewById<TextView>(R.id.tv_section_content)
                    .visible()
            }

            itemView.findViewById<TextView>(R.id.tv_section_not_update).gone()
            itemView.findViewById<TextView>(R.id.btn_section_action).visible()
            itemView.findViewById<TextView>(R.id.tv_section_tag).visible()
        } else {
            itemView.findViewById<LinearLayout>(R.id.layout_live).gone()
            if (taskd?.taskdStatus == 0) {
                itemView.findViewById<TextView>(R.id.tv_section_not_update)
                    .visible()
                itemView.findViewById<TextView>(R.id.btn_section_action).gone()
                itemView.findViewById<TextView>(R.id.tv_section_tag).gone()
                itemView.findViewById<TextView>(R.id.tv_section_content).gone()
            } else {
                itemView.findViewById<TextView>(R.id.tv_section_not_update).gone()
                itemView.findViewById<TextView>(R.id.btn_section_action)
                    .visible()
                itemView.findViewById<TextView>(R.id.tv_section_tag).visible()
                itemView.findViewById<TextView>(R.id.tv_section_content)
                    .visible()
            }
        }
        // This must run after the visibility steps above, because view_top depends on the content
        // text's final state. It is shown only when that text is visible and non-blank; for
        // example, a type-2 row at status 1 always hides it.
        itemView.findViewById<View>(R.id.view_top).visibility =
            if (itemView.findViewById<TextView>(R.id.tv_section_content).visibility ==
                View.VISIBLE &&
                !itemView.findViewById<TextView>(R.id.tv_section_content).text.isNullOrBlank()
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * Finds the task behind the tapped row, unwrapping 1v1 beans, and opens the sub-task's
     * routeUrl when one of the four practice ids was tapped. Other ids and tasks without a subTask
     * do nothing. Only the section and 1v1 binders register child clicks.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        var task: Taskd? = null
        // The library's getItem returns null for an out-of-range position, which ends the handler.
        val item = getItem(position) ?: return
        if (item.itemType == TASK_SECTION_CHILD) {
            task = (item as Option1V1TaskBean).task
        } else {
            task = item as Taskd
        }
        when (view?.id) {
            R.id.layout_practice, R.id.tv_practice_title, R.id.iv_practice_arrow, R.id.tv_practice_content -> {
                if (task != null) {
                    val subTask = task.subTask
                    if (subTask != null) {
                        MbaRouter.routerWithUrl(subTask.routeUrl)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Title rows return at once. For the other two kinds, a missing task also ends the handler.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val task: Taskd? = when (getItemViewType(position)) {
            TASK_SECTION_CHILD -> {
                val item = getItem(position) as? Option1V1TaskBean
                item?.task
            }
            TASK_SECTION -> {
                getItem(position) as? Taskd
            }
            else -> {
                return
            }
        }

        if (task == null) {
            return
        }
        // Question tasks route whatever their status. Status-1 tasks route only with a non-empty
        // routeUrl. Tasks at any other status show a long not-updated toast for types 1 and 4, go
        // to onTaskClick for type 2, and do nothing for other types.
        if (task.isQues) {
            MbaRouter.routerWithUrl(task.routeUrl)
        } else if (task.taskdStatus == 1) {
            val taskRoute = task.routeUrl
            if (!taskRoute.isNullOrEmpty()) {
                // onTaskClick runs inside the lambda handed to MbaRouter, and only for exam,
                // training or datum tasks, so it fires only if the router calls that lambda.
                MbaRouter.routerWithUrl(task.routeUrl, {
                    if (task.isExam() || task.isTraining || task.isDatum) onTaskClick?.invoke(
                        task,
                        position
                    )
                })
            }
        } else {
            // Covers tasks that are not question tasks and are not at status 1.
            if (task.taskdType == 4 || task.taskdType == 1) {
                R.string.section_not_updated.toastLong()
            } else if (task.taskdType == 2) {
                onTaskClick?.invoke(task, position)
            }
        }
    }
}
