/*
 * Drives an expandable two-level list of chapters (item type 18, CourseIndex) and their sections
 * (type 19, Section) on top of BaseMultiItemQuickAdapter. Subclasses supply row binding through
 * provideIndex and provideSection. convert wires chapter rows to toggle expand and collapse, and
 * every click goes to the single onChapterItemClick listener. setSelectChapterIndex scans a
 * snapshot of the list off the main thread and records the row range of the selected chapter.
 * isIndexSelectChapter answers from that range until the next scan.
 */
package com.elrelio.logic.module.course.new_course.adapter

import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.indexToHuman
import com.elrelio.service_lib.api.bean.CourseIndex
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_CHAPTER
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_SECTION
import com.elrelio.service_lib.api.bean.Section
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BasisChapterAdapter(
    data: List<MultiItemEntity>? = null,
    @LayoutRes indexLayoutInt: Int,
    @LayoutRes sectionLayoutInt: Int,
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Inclusive adapter-position range of the chapter found by setSelectChapterIndex; both stay 0
     * until a scan matches, so position 0 counts as selected before any match.
     */
    private var selectChapterStartIndex = 0
    private var selectChapterEndIndex = 0
    /**
     * Written only through setCurrentChapterIndex with no range check; collapseSuctionCap
     * validates it before use.
     */
    private var currentChapterIndex = 0

    init {
        // 18: 章节, 19: 课节
        addItemType(18, indexLayoutInt)
        addItemType(19, sectionLayoutInt)
        // Whole-row clicks are forwarded only for section rows; chapter rows get their own
        // listener in convert.
        setOnItemClickListener { _, _, position ->
            getItem(position)?.run {
                if (itemType == ITEM_TYPE_LEVEL_SECTION) {
                    (this as Section).apply {
                        onChapterItemClick?.onSectionItemClick(position, this)
                    }
                }
            }
        }
        setOnItemChildClickListener { _, view, position ->
            getItem(position)?.run {
                when (itemType) {
                    18 -> onChapterItemClick?.onIndexChildClick(
                        view,
                        position,
                        this as CourseIndex
                    )
                    19 -> onChapterItemClick?.onSectionChildClick(
                        view,
                        position,
                        this as Section
                    )
                }
            }
        }
    }

    override fun convert(viewHolder: BaseViewHolder, item: MultiItemEntity?) {
        when (viewHolder.itemViewType) {
            18 -> {
                item as CourseIndex
                provideIndex(viewHolder, item)
                if (item.stage()) {
                    // Stage rows get no click action, and the listener is cleared explicitly
                    // because the recycled holder may still carry one from an earlier chapter row.
                    viewHolder.itemView.setOnClickListener(null)
                } else {
                    viewHolder.itemView.setOnClickListener {
                        // The position is read at click time rather than captured at bind time,
                        // because expanding or collapsing other chapters shifts rows after
                        // binding; NO_POSITION means the row is being removed and the click is
                        // ignored.
                        val pos = viewHolder.bindingAdapterPosition
                        if (pos != RecyclerView.NO_POSITION) {
                            if (item.isExpanded) {
                                collapse(pos)
                            } else {
                                expand(pos)
                            }
                            onChapterItemClick?.onIndexItemClick(pos, item)
                        }
                    }
                }
            }
            19 -> {
                item as Section
                provideSection(viewHolder, item)
            }
        }
    }

    abstract fun provideIndex(viewHolder: BaseViewHolder, item: CourseIndex)

    abstract fun provideSection(viewHolder: BaseViewHolder, item: Section)

    fun isNextIndexItem(position: Int): Boolean {
        val nextPosition = position.indexToHuman()
        // Returns false when the next position runs past the end, so the last row never reports a
        // following chapter.
        return nextPosition < itemCount && data[nextPosition].itemType == ITEM_TYPE_LEVEL_CHAPTER
    }

    /**
     * 在后台计算选中课节所在章节的位置范围，完成后在主线程回调
     */
    fun setSelectChapterIndex(
        scope: LifecycleCoroutineScope,
        select: Section? = null,
        onViewUpdate: () -> Unit
    ) {
        // The loop runs over this copy, so expanding or collapsing rows on the main thread
        // meanwhile does not change what the scan sees.
        val dataList = CopyOnWriteArrayList(data)
        var start = selectChapterStartIndex
        var end = selectChapterEndIndex
        scope.launch(Dispatchers.IO) {
            // A chapter matches when it holds the given section by id, or, with no section given,
            // a section flagged isHistory. The break leaves only the inner loop, so if several
            // chapters match, the last one wins. Example: a match at index 3, expanded with 4
            // sections, gives range 3..7; if collapsed, 3..3.
            for ((index, item) in dataList.withIndex()) {
                if (item !is CourseIndex) continue
                for (prev in item.sectionList) {
                    if (select != null) {
                        if (select.id == prev.id) {
                            start = index
                            end = if (item.isExpanded) {
                                index + item.sectionList.size
                            } else index
                            break
                        }
                    } else if (prev.isHistory) {
                        start = index
                        end = if (item.isExpanded) {
                            index + item.sectionList.size
                        } else index
                        break
                    }
                }
            }
            // The callback always runs on the main thread, even when nothing matched and the range
            // keeps its old values.
            withContext(Dispatchers.Main) {
                selectChapterStartIndex = start
                selectChapterEndIndex = end
                onViewUpdate()
            }
        }
    }


    fun setCurrentChapterIndex(pos: Int) {
        currentChapterIndex = pos
    }

    /**
     * 当前课节是否为选中课节
     */
    fun isIndexSelectChapter(index: Int): Boolean {
        return index <= selectChapterEndIndex && selectChapterStartIndex <= index
    }

    /**
     * 只展开当前章节将其余章节都收起来
     */
    fun collapseAllAfterExpand(position: Int) {
        for (index in data.size - 1 downTo 0) {
            collapse(index)//从后往前收起，避免位置错乱
        }
        // position is applied after every chapter is collapsed, so it must be the chapter's index
        // in the fully collapsed list.
        expand(position)
    }

    // 点击吸顶时收起当前吸顶章节
    fun collapseSuctionCap(): Boolean {
        // 防止数组越界
        if (currentChapterIndex >= 0 && currentChapterIndex < data.size) {
            if (data[currentChapterIndex] is CourseIndex) {
                collapse(currentChapterIndex)
                return true
            }
        }
        return false
    }

    var onChapterItemClick: OnChapterItemClick? = null

    /**
     * Empty open defaults let a caller override only the callbacks it needs.
     */
    open class OnChapterItemClick {
        open fun onIndexItemClick(position: Int, item: CourseIndex) {}
        open fun onIndexChildClick(view: View, position: Int, item: CourseIndex) {}
        open fun onSectionItemClick(position: Int, item: Section) {}
        open fun onSectionChildClick(view: View, position: Int, item: Section) {}
    }
}
