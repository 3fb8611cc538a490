/*
 * Binds a list of study tasks grouped under titles. Type 0 rows are KnowledgeTaskTitleItem headers
 * with an icon. Type 1 rows are KnowledgeTaskItem entries, which are practice tasks, or video
 * courses when they carry a Section. Only a task row's action button is clickable: a course goes
 * to the doOnCourseClick callback, and any other task opens its routeUrl through MbaRouter. Each
 * task row also sets its bottom spacing from the type of the row after it.
 */
package com.elrelio.logic.module.question_v2.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.color
import com.elneren.common.ext.dp
import com.elneren.common.ext.drawable
import com.elneren.common.ext.drawableLeft
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Section

class DetailsKnowledgeAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(
    emptyList()
) {

    init {
        addItemType(0, R.layout.item_details_knowledge_title)
        addItemType(1, R.layout.item_details_knowledge)
        // The position is checked for type 1 because only task rows register tv_action as a
        // clickable child.
        setOnItemChildClickListener { adapter, view, position ->
            if (getItem(position)?.itemType == 1) {
                val taskItem = getItem(position) as? KnowledgeTaskItem
                val section = taskItem?.section
                if (section != null) {
                    onCourseClick?.invoke(section)
                } else {
                    // A task row without a Section is a practice task, so it navigates by URL
                    // instead of calling the course callback.
                    MbaRouter.routerWithUrl(taskItem?.routeUrl)
                }
            }
        }
    }

    private var onCourseClick: ((Section) -> Unit)? = null
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity?) {
        holder.setIsRecyclable(false)
        if (item == null) return
        // This dispatches on the item's own type, and the cast picks the matching bindTitleView
        // overload; items of any other type stay unbound.
        when (item.itemType) {
            0 -> {
                bindTitleView(holder, item as KnowledgeTaskTitleItem)
            }

            1 -> {
                bindTitleView(holder, item as KnowledgeTaskItem)
            }
        }
    }

    private fun bindTitleView(
        holder: BaseViewHolder,
        item: KnowledgeTaskTitleItem
    ) {
        holder.getView<TextView>(R.id.tv_title).let {
            it.text = item.title
            it.drawableLeft(
                mContext.drawable(
                    item.icon
                )
            )
        }
        holder.setText(R.id.tv_subtitle, item.titleDesc)
    }

    private fun bindTitleView(
        holder: BaseViewHolder,
        item: KnowledgeTaskItem
    ) {
        val section = item.section
        // A task without a Section is practice ("去练习") and one with a Section is a course ("去看课").
        // Completion is read from the item for practice and from the Section for courses.
        val taskText = if (section == null) {
            if (item.isFinish) {
                "已完成"
            } else {
                "去练习"
            }
        } else {
            if (section.isFinish) {
                "已完成"
            } else {
                "去看课"
            }
        }
        // The write/English background wins over the finished state; e.g. a finished write task
        // still gets the write_english background.
        val statusBg = if (item.isWriteOrEnglish) {
            R.drawable.ic_ai_study_improve_action_write_english_bg
        } else if (if (section == null) item.isFinish else section.isFinish) {
            R.drawable.ic_ai_study_improve_action_finish_bg
        } else {
            R.drawable.ic_ai_study_improve_action_bg
        }
        holder.setText(R.id.tv_title, item.title)
            .setBackgroundRes(R.id.iv_tag,
                if (section == null) R.drawable.ic_knowledge_ques else R.drawable.ic_knowledge_video
            )
            .setText(R.id.tv_action, taskText)
            .setBackgroundRes(R.id.tv_action,
                statusBg)
            .getView<LinearLayout>(R.id.ll_label).let {
                // This clears the views added by the previous bind, since this container is
                // rebuilt on every bind.
                it.removeAllViews()
                // At most the first three labels become tag chips. A null label list adds none,
                // but the subtitle text below is still appended.
                item.label?.take(3)?.forEach { title ->
                    val dp8 = 8.dp
                    val textView = TextView(it.context)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.marginEnd = dp8
                    textView.layoutParams = layoutParams
                    val dp1 = 1.dp
                    val dp2 = 2.dp
                    textView.setPadding(dp8, dp1, dp8, dp2)
                    textView.textSize = 11f
                    textView.text = title
                    textView.setTextColor(mContext.color(R.color.mba_theme_normal_color))
                    textView.background = mContext.drawable(R.drawable.shape_ai_study_improve_tag_bg)
                    it.addView(textView)
                }
                val textView = TextView(it.context)
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.marginEnd = 8.dp
                textView.layoutParams = layoutParams
                textView.text = item.subTitle
                textView.setTextColor(mContext.color(R.color.mba_three_text_color))
                textView.textSize = 14f
                it.addView(textView)
            }

        val space: View? = holder.getView<LinearLayout>(R.id.space)
        // getItem returns null past the end, so the last row gets 24dp. A row followed by another
        // task row gets 14dp, and one followed by a title gets 24dp.
        val nextItem = getItem(holder.bindingAdapterPosition + 1)
        val margin = if (nextItem?.itemType == 1) 14.dp else 24.dp
        val layoutParams: ViewGroup.MarginLayoutParams? = space?.layoutParams as? ViewGroup.MarginLayoutParams
        // The current start, top and end margins are kept so only the bottom margin changes;
        // missing margin params count as 0.
        val startMargin = layoutParams?.leftMargin ?: 0
        val topMargin = layoutParams?.topMargin ?: 0
        val endMargin = layoutParams?.rightMargin ?: 0
        space?.let {
            it.layoutParams = (it.layoutParams as RecyclerView.LayoutParams).apply {
                setMargins(startMargin, topMargin, endMargin, margin)
            }
        }
        // This makes tv_action a child click target, handled by the listener set in init.
        holder.addOnClickListener(R.id.tv_action)
    }

    fun doOnCourseClick(onCourseClick: (Section) -> Unit) {
        this.onCourseClick = onCourseClick
    }
}
