/*
 * Drives a three-level expandable course index in a RecyclerView: stage rows (type 17) contain
 * chapter rows (type 18), which contain section rows (type 19), and BRVAH's expand and collapse
 * insert or remove the child rows below a parent. convert sends each row to provideStage,
 * provideChapter or provideSection. Those methods set backgrounds, paddings and bottom margins so
 * that consecutive rows join into rounded white outer cards holding inner gray section cards. The
 * hasStage flag picks between two modes: in one, a stage groups its chapters into a single card;
 * in the other, stage rows are hidden and each chapter is its own card. Clicks go from row
 * listeners to the replaceable OnCourseIndexItemClick handler, which can fire onAdapterUpOffset,
 * and subclasses fill section rows with the protected helpers near the end.
 */
package com.elrelio.logic.module.course.new_course.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.drawable_ext.ShapeBuilder
import com.elneren.common.ext.color
import com.elneren.common.ext.getDp
import com.elneren.common.ext.indexToHuman
import com.elneren.common.ext.setPaddingBottom
import com.elneren.common.ext.setPaddingLeft
import com.elneren.common.ext.setPaddingTop
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.CourseStage
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_CHAPTER
import com.elrelio.service_lib.api.bean.ITEM_TYPE_LEVEL_STAGE
import com.elrelio.service_lib.api.bean.Section

/**
 * The layout ids let a subclass swap the row layouts, but any replacement must still contain every
 * view id that the provide methods look up, or binding fails.
 */
abstract class BasisCourseIndexAdapter(
    data: List<MultiItemEntity>? = null,
    stageLayoutInt: Int = R.layout.item_course_stage,
    chapterLayoutInt: Int = R.layout.item_course_chapter,
    sectionLayoutInt: Int = R.layout.item_course_section
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    init {
        // 17 阶段, 18 章节, 19 节
        addItemType(17, stageLayoutInt)
        addItemType(18, chapterLayoutInt)
        addItemType(19, sectionLayoutInt)
        // Only section rows react to the adapter-level item click; whole-row clicks on stage and
        // chapter rows are handled by the listeners that convert sets on their itemView.
        setOnItemClickListener { _, _, position ->
            when (getItem(position)?.itemType) {
                19 -> {
                    (getItem(position) as Section).let { section ->
                        onChapterItemClick?.onSectionItemClick(position, section)
                    }
                }
            }
        }
        // Child clicks come from views registered with addOnClickListener, such as
        // ll_section_homework in convertSectionPractice, and are forwarded by row type together
        // with the clicked view so a handler can tell children apart.
        setOnItemChildClickListener { _, view, position ->
            getItem(position)?.let { item ->
                when (item.itemType) {
                    17 -> (item as CourseStage).let { stage ->
                        onChapterItemClick?.onStageChildClick(view, position, stage)
                    }
                    18 -> (item as CourseChapter).let { chapter ->
                        onChapterItemClick?.onChapterChildClick(view, position, chapter)
                    }
                    19 -> (item as Section).let { section ->
                        onChapterItemClick?.onSectionChildClick(view, position, section)
                    }
                }
            }
        }
    }

    /**
     * Builds a small rounded fill for section tags, using a corner radius of getDp(1.5f) and the
     * given color string as the solid fill.
     */
    protected fun getSectionTagBg(color: String): Drawable? {
        return ShapeBuilder()
            .run {
                corner(getDp(1.5f))
                solid(color)
                build()
            }
    }

    /**
     * Invoked by OnCourseIndexItemClick when a click has just expanded the last chapter row or
     * last stage row in data; while null, such clicks have no extra effect.
     */
    var onAdapterUpOffset: (() -> Unit)? = null

    /**
     * convert reads this on every bind and passes it down to the provide methods, so changing it
     * reshapes only rows that are bound again afterwards.
     */
    private var hasStage = false
    // 是否开启阶段模式
    fun setStageFlag(stageFlag: Boolean) {
        this.hasStage = stageFlag
    }

    /**
     * provider 阶段
     */
    open fun provideStage(viewHolder: BaseViewHolder, item: CourseStage, hasStage: Boolean) {
        //topView
        viewHolder.setText(R.id.tv_course_stage_title, item.title)
        // setGone shows the view when its flag is true, so the title and expand arrow appear only
        // in stage mode.
        viewHolder.setGone(R.id.tv_course_stage_title, hasStage)
        viewHolder.setGone(R.id.iv_course_stage_expand, hasStage)
        if (hasStage) {
            viewHolder.itemView.setPaddingTop(getDp(22))
            // In stage mode the stage row is the top of a white card: expanded, it drops its
            // bottom padding and gap so the first chapter row continues the card; collapsed, it is
            // a whole rounded card with 22 bottom padding and a 10 gap below.
            if (item.isExpanded) {
                viewHolder.itemView.setBackgroundResource(R.drawable.shape_top_round_10_color_white)
                viewHolder.itemView.setPaddingBottom(getDp(0))
                setItemViewBottomSpace(viewHolder, getDp(0))
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.shape_round_10_color_white)
                viewHolder.itemView.setPaddingBottom(getDp(22))
                setItemViewBottomSpace(viewHolder, getDp(10))
            }

            // An empty chapterList takes priority over the expanded state, so a stage without
            // chapters always shows the no-data icon.
            viewHolder.getView<ImageView>(R.id.iv_course_stage_expand).setImageResource(
                when {
                    // 没有数据
                    item.chapterList.isEmpty() -> R.drawable.ic_knowledge_not_data
                    // 已展开
                    item.isExpanded -> R.drawable.ic_plan_expand
                    else -> R.drawable.ic_stage_expand
                }
            )
        }

        // Without stages the row has no padding or margin and its title and arrow are gone, so
        // nothing of it shows between chapter cards.
        if (!hasStage) {
            viewHolder.itemView.setPaddingTop(getDp(0))
            viewHolder.itemView.setPaddingBottom(getDp(0))
            setItemViewBottomSpace(viewHolder, getDp(0))
        }
    }

    /**
     * In stage mode chapters use the second-level icons and hide the arrow when they have no
     * sections; without stages chapters are top level and reuse the stage icon set, including the
     * no-data icon for an empty sectionList.
     */
    private fun setChapterExpandIcon(imageView: ImageView, item: CourseChapter, hasStage: Boolean) {
        when {
            hasStage -> {
                imageView.visibility = if (item.sectionList.isEmpty()) View.GONE else View.VISIBLE
                imageView.setImageResource(
                    when {
                        //已展开
                        item.isExpanded -> R.drawable.ic_knowledge_expand_2th
                        // 未展开
                        else -> R.drawable.ic_knowledge_not_expand_2th
                    }
                )
            }
            else -> {
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(
                    when {
                        // 没有数据
                        item.sectionList.isEmpty() -> R.drawable.ic_knowledge_not_data
                        item.isExpanded -> R.drawable.ic_plan_expand
                        else -> R.drawable.ic_stage_expand
                    }
                )
            }
        }
    }

    /**
     * provider 章节
     */
    open fun provideChapter(viewHolder: BaseViewHolder, item: CourseChapter, hasStage: Boolean) {
        //topView
        viewHolder.getView<TextView>(R.id.tv_course_chapter_title)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, if (hasStage) 16f else 17f)

        setChapterExpandIcon(viewHolder.getView(R.id.iv_course_chapter_expand), item, hasStage)

        // The call with only paddingLeft resolves to the left-padding overload, so the current top
        // and bottom padding are kept.
        viewHolder.setPadding<LinearLayout>(R.id.ll_content, paddingLeft = getDp(16))

        if (hasStage) {

            // An expanded chapter with sections is checked before isLast, so an expanded last
            // chapter stays open at the bottom and its last section row closes the card instead,
            // through provideSection's isLastChapter branch.
            when {
                //已展开
                item.isExpanded && item.hasSubItem() -> {
                    viewHolder.itemView.setBackgroundColor(Color.WHITE)
                    viewHolder.setPadding<LinearLayout>(R.id.ll_content, paddingTop = getDp(16), paddingBottom = getDp(16))
                    viewHolder.setVisible(R.id.iv_line, false)
                    setItemViewBottomSpace(viewHolder, getDp(0))
                }
                // 最后一个章节
                item.isLast -> {
                    // Example: the last chapter of the last stage gets the bottom-rounded
                    // background, 20 top and 22 bottom padding and a 16 gap; in any other stage
                    // the gap is 10.
                    viewHolder.itemView.setBackgroundResource(R.drawable.shape_bottom_round_10_color_white)
                    viewHolder.setPadding<LinearLayout>(R.id.ll_content, paddingTop = getDp(20), paddingBottom = getDp(22))
                    viewHolder.setVisible(R.id.iv_line, false)
                    if (item.isLastStage) {
                        setItemViewBottomSpace(viewHolder, getDp(16))
                    } else {
                        setItemViewBottomSpace(viewHolder, getDp(10))
                    }

                }
                else -> {
                    // A middle chapter is plain white with the iv_line divider shown, so it sits
                    // inside the stage card.
                    viewHolder.itemView.setBackgroundColor(Color.WHITE)
                    viewHolder.setPadding<LinearLayout>(R.id.ll_content, paddingTop = getDp(20), paddingBottom = getDp(20))
                    viewHolder.setVisible(R.id.iv_line, true)
                    setItemViewBottomSpace(viewHolder, getDp(0))
                }
            }

        }

        // Without stages each chapter is its own card: expanded with sections, it is only the top
        // of that card, which its sections close; otherwise it is a whole rounded card with a 16
        // gap after the last stage and 10 elsewhere.
        if (!hasStage) {
            viewHolder.setVisible(R.id.iv_line, false)
            if (item.isExpanded && item.hasSubItem()) {
                viewHolder.itemView.setBackgroundResource(R.drawable.shape_top_round_10_color_white)
                viewHolder.setPadding<LinearLayout>(R.id.ll_content, paddingTop = getDp(22), paddingBottom = getDp(20))
                setItemViewBottomSpace(viewHolder, getDp(0))
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.shape_round_10_color_white)
                viewHolder.setPadding<LinearLayout>(R.id.ll_content, paddingTop = getDp(22), paddingBottom = getDp(22))
                if (item.isLastStage && item.isLast) {
                    setItemViewBottomSpace(viewHolder, getDp(16))
                } else {
                    setItemViewBottomSpace(viewHolder, getDp(10))
                }
            }
        }
    }

    /**
     * 节的历史学习及未解锁样式
     */
    protected fun setStepLockStyle(viewHolder: BaseViewHolder, item: Section, hasStage: Boolean) {
        // History styling takes priority over locking for the section name: a history row is bold
        // in the theme color even when isStepLock is set, while the status, tag and homework texts
        // and the separators still follow the lock.
        val isStepLock = item.isStepLock
        val isHistory = item.isHistory

        viewHolder.getView<View>(R.id.ll_section_content).setPaddingLeft(getDp(16))

        //历史学习
        if (isHistory) {
            viewHolder.setTextColor(R.id.tv_section_name, mContext.color(R.color.mba_theme_normal_color))
            viewHolder.setTypeface(R.id.tv_section_name, Typeface.DEFAULT_BOLD)
        }
        if (!isHistory) {
            viewHolder.setTypeface(R.id.tv_section_name, Typeface.DEFAULT)
            // 未解锁
            setTextStepLockColor(viewHolder, R.id.tv_section_name, isStepLock, R.color.colorTextBlack)
        }

        // 未解锁
        setTextStepLockColor(viewHolder, R.id.tv_is_vip, isStepLock, R.color.colorTextBlackLight)
        setTextStepLockColor(viewHolder, R.id.tv_section_status, isStepLock, R.color.colorTextBlackLight)
        setBgStepLockColor(viewHolder, R.id.separator, isStepLock, R.color.colorTextBlackLight)

        setTextStepLockColor(viewHolder, R.id.tv_homework_name, isStepLock, R.color.colorTextGray)
        setTextStepLockColor(viewHolder, R.id.tv_homework_content, isStepLock, R.color.colorTextGray)
        setBgStepLockColor(viewHolder, R.id.line_view, isStepLock, R.color.colorTextGray)
    }

    /**
     * A locked step paints every target in colorTextGrayLight; otherwise the caller's colorIdRes
     * is used, so each view keeps its own unlocked color.
     */
    private fun setTextStepLockColor(holder: BaseViewHolder, id: Int, isStepLock: Boolean, colorIdRes: Int) {
        holder.setTextColor(id, if (isStepLock) mContext.color(R.color.colorTextGrayLight) else mContext.color(colorIdRes))
    }

    /**
     * Same rule as setTextStepLockColor, applied to the background of separator views.
     */
    private fun setBgStepLockColor(holder: BaseViewHolder, id: Int, isStepLock: Boolean, colorIdRes: Int) {
        holder.setBackgroundColor(id, if (isStepLock) mContext.color(R.color.colorTextGrayLight) else mContext.color(colorIdRes))
    }

    /**
     * provider 节
     */
    open fun provideSection(viewHolder: BaseViewHolder, item: Section, hasStage: Boolean) {
        // 章节第一条 并且 最后一条
        if (item.isFirst && item.isLast) {
            // Sections draw two layers: ll_content is an inner gray card rounded according to the
            // section's place in its chapter, and itemView is the outer white card, which the
            // section closes when it is the chapter's last row.
            viewHolder.getView<LinearLayout>(R.id.ll_content).setBackgroundResource(R.drawable.shape_round_10_color_gray)
            viewHolder.setVisible(R.id.iv_line, false)
            // With stages only the last chapter's last section closes the stage card; a section of
            // an earlier chapter stays flat white with no padding or gap, because the next chapter
            // row continues the card.
            if (hasStage) {
                // 当前节所在章节的最后一章
                if (item.isLastChapter) {
                    viewHolder.itemView.setPaddingBottom(getDp(22))
                    viewHolder.itemView.setBackgroundResource(R.drawable.shape_bottom_round_10_color_white)
                    if (item.isLastStage) {
                        setItemViewBottomSpace(viewHolder, getDp(16))
                    } else {
                        setItemViewBottomSpace(viewHolder, getDp(10))
                    }
                } else {
                    setItemViewBottomSpace(viewHolder, getDp(0))
                    viewHolder.itemView.setBackgroundColor(Color.WHITE)
                    viewHolder.itemView.setPaddingBottom(getDp(0))
                }
            }
            // Without stages every chapter is its own card, so its last section always closes it;
            // the 16 gap is used only when the section is in both the last stage and the last
            // chapter, and the gap is 10 elsewhere.
            if (!hasStage) {
                viewHolder.itemView.setPaddingBottom(getDp(22))
                viewHolder.itemView.setBackgroundResource(R.drawable.shape_bottom_round_10_color_white)
                if (item.isLastStage && item.isLastChapter) {
                    setItemViewBottomSpace(viewHolder, getDp(16))
                } else {
                    setItemViewBottomSpace(viewHolder, getDp(10))
                }
            }
        } else if (item.isFirst) {
            // A first section that is not also last opens the gray card with top rounding and
            // shows the divider toward the next section.
            viewHolder.getView<LinearLayout>(R.id.ll_content).setBackgroundResource(R.drawable.shape_top_round_10_color_gray)
            viewHolder.setVisible(R.id.iv_line, true)
            viewHolder.itemView.setPaddingBottom(getDp(0))
            viewHolder.itemView.setBackgroundColor(Color.WHITE)
            setItemViewBottomSpace(viewHolder, getDp(0))
        } else if (item.isLast) {
            // For the outer card a last section follows the same rules as the single-section case;
            // only the inner gray card differs, rounded at the bottom alone.
            viewHolder.getView<LinearLayout>(R.id.ll_content).setBackgroundResource(R.drawable.shape_bottom_round_10_color_gray)
            viewHolder.setVisible(R.id.iv_line, false)
            if (hasStage) {
                if (item.isLastChapter) {
                    viewHolder.itemView.setPaddingBottom(getDp(22))
                    viewHolder.itemView.setBackgroundResource(R.drawable.shape_bottom_round_10_color_white)
                    if (item.isLastStage) {
                        setItemViewBottomSpace(viewHolder, getDp(16))
                    } else {
                        setItemViewBottomSpace(viewHolder, getDp(10))
                    }
                } else {
                    setItemViewBottomSpace(viewHolder, getDp(0))
                    viewHolder.itemView.setBackgroundColor(Color.WHITE)
                    viewHolder.itemView.setPaddingBottom(getDp(0))
                }
            }
            if (!hasStage) {
                viewHolder.itemView.setPaddingBottom(getDp(22))
                viewHolder.itemView.setBackgroundResource(R.drawable.shape_bottom_round_10_color_white)
                if (item.isLastStage && item.isLastChapter) {
                    setItemViewBottomSpace(viewHolder, getDp(16))
                } else {
                    setItemViewBottomSpace(viewHolder, getDp(10))
                }
            }
        } else {
            // Middle sections use a flat light fill and show the divider, joining the gray card
            // between its first and last rows.
            viewHolder.getView<LinearLayout>(R.id.ll_content).setBackgroundColor(mContext.color(R.color.colorFBFBFB))
            viewHolder.setVisible(R.id.iv_line, true)
            viewHolder.itemView.setPaddingBottom(getDp(0))
            viewHolder.itemView.setBackgroundColor(Color.WHITE)
            setItemViewBottomSpace(viewHolder, getDp(0))
        }
    }

    /**
     * Inside run the paddingLeft parameter shadows the view's paddingLeft, while paddingTop,
     * paddingRight and paddingBottom read the view's current values. setPadding resolves to the
     * View member, not this extension, so only the left edge changes.
     */
    private fun <ViewGroupType : ViewGroup> BaseViewHolder.setPadding(viewId: Int, paddingLeft: Int = 0) {
        getView<ViewGroupType>(viewId).run {
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
    }

    /**
     * Replaces top and bottom and keeps the current left and right; both default to 0, so naming
     * only one of them sets the other to zero.
     */
    private fun <ViewGroupType : ViewGroup> BaseViewHolder.setPadding(viewId: Int, paddingTop: Int = 0, paddingBottom: Int = 0) {
        getView<ViewGroupType>(viewId).run {
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
    }

    /**
     * item View 顶部间距
     */
    protected fun setItemViewTopSpace(viewHolder: BaseViewHolder, size: Int) {
        // Keeps the current bottom margin, so it must run after setItemViewBottomSpace; the
        // reverse order loses the top margin, because that method sets it to zero.
        val params = viewHolder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, size, 0, params.bottomMargin)
        viewHolder.itemView.layoutParams = params
    }

    /**
     * item View 底部间距
     */
    private fun setItemViewBottomSpace(viewHolder: BaseViewHolder, size: Int) {
        // Sets top, left and right margins to 0 along with the bottom, so each provide call
        // rewrites the whole margin of a recycled view.
        val params = viewHolder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, 0, 0, size)
        viewHolder.itemView.layoutParams = params
    }


    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        item ?: return
        when (helper.itemViewType) {
            // 阶段
            17 -> {
                (item as CourseStage).let { stage ->
                    if (hasStage) {
                        // The listener reads bindingAdapterPosition at click time instead of
                        // capturing a position, because expanding and collapsing shift rows; -1
                        // (RecyclerView.NO_POSITION) means the row is no longer bound, and the
                        // click is dropped.
                        helper.itemView.setOnClickListener {
                            helper.bindingAdapterPosition.let { p ->
                                if (p != -1) {
                                    if (stage.isExpanded) {
                                        collapse(p, false)
                                    } else {
                                        expand(p, false)
                                    }
                                    // The handler runs after the toggle, so when onStageItemClick
                                    // checks the stage's isExpanded it already holds the new
                                    // state.
                                    onChapterItemClick?.onStageItemClick(p, stage)
                                }
                            }
                        }
                    } else {
                        // Clearing the listener keeps a recycled view from holding a toggle
                        // listener left over from an earlier bind in stage mode.
                        helper.itemView.setOnClickListener(null)
                    }
                    provideStage(helper, stage, hasStage)
                }
            }
            // 章节
            18 -> {
                (item as CourseChapter).let { chapter ->
                    helper.itemView.setOnClickListener {
                        helper.bindingAdapterPosition.let { p ->
                            if (p != -1) {
                                if (chapter.isExpanded) {
                                    collapse(p, false)
                                } else {
                                    expand(p, false)
                                }
                                // As with stages, the handler sees the state after the toggle;
                                // unlike stages, chapters toggle in both modes.
                                onChapterItemClick?.onChapterItemClick(p, chapter)
                            }
                        }
                    }
                    provideChapter(helper, chapter, hasStage)
                }
            }
            // 节
            19 -> {
                (item as Section).let { section ->
                    provideSection(helper, section, hasStage)
                }
            }
        }
    }

    /**
     * Positions are looked up with indexOf at each step, because every collapse removes rows and
     * shifts everything below. Chapters are collapsed before their stage, and the stage itself
     * only in stage mode, the only mode where convert lets a click toggle it.
     */
    fun collapseAll() {
        // filter builds a separate list of stage rows, so collapsing inside the loop does not
        // disturb the iteration.
        data.filter {
            it.itemType == ITEM_TYPE_LEVEL_STAGE
        }.forEach {
            if (it is CourseStage) {
                it.chapterList.forEach { chapter ->
                    if (chapter.isExpanded) {
                        collapse(data.indexOf(chapter), false)
                    }
                }
                if (it.isExpanded && hasStage) {
                    collapse(data.indexOf(it), false)
                }
            }
        }
    }

    /**
     * Being inner, its checks read the adapter's current data and onAdapterUpOffset; the open
     * methods are the points a host overrides, and the defaults handle only the last-item offset
     * case.
     */
    open inner class OnCourseIndexItemClick {
        private fun isClickLastChapter(chickChapterId: Int): Boolean {
            // Compares against the last chapter row currently in data, which can belong to an
            // earlier stage when later stages are collapsed; data.last throws
            // NoSuchElementException when no type-18 row exists.
            return data.last {
                it.itemType == ITEM_TYPE_LEVEL_CHAPTER
            }.run {
                if (this is CourseChapter) {
                    // This return exits isClickLastChapter itself, as a non-local return from the
                    // run lambda; the trailing false applies only when that row is not a
                    // CourseChapter.
                    return this.id == chickChapterId
                }
                false
            }
        }

        private fun isClickLastStage(chickStageId: Int): Boolean {
            return data.last {
                it.itemType == ITEM_TYPE_LEVEL_STAGE
            }.run {
                if (this is CourseStage) {
                    return this.id == chickStageId
                }
                false
            }
        }

        /**
         * Example: a click expands a chapter whose id equals that of the last chapter row in data,
         * so onAdapterUpOffset fires; collapsing that chapter, or clicking any other chapter, does
         * nothing by default.
         */
        open fun onChapterItemClick(position: Int, item: CourseChapter) {
            if (item.isExpanded) {
                if (isClickLastChapter(item.id)) {
                    onAdapterUpOffset?.invoke()
                }
            }
        }

        /**
         * Same rule for stage rows, matched by id against the last stage row in data.
         */
        open fun onStageItemClick(position: Int, item: CourseStage) {
            if (item.isExpanded) {
                if (isClickLastStage(item.id)) {
                    onAdapterUpOffset?.invoke()
                }
            }
        }

        /**
         * Empty defaults, so a host overrides only the clicks it needs.
         */
        open fun onChapterChildClick(view: View, position: Int, item: CourseChapter) {
        }

        open fun onStageChildClick(view: View, position: Int, item: CourseStage) {
        }

        open fun onSectionChildClick(view: View, position: Int, item: Section) {
        }

        open fun onSectionItemClick(position: Int, item: Section) {
        }
    }

    /**
     * While null, clicks still toggle expansion but nothing else reacts.
     */
    var onChapterItemClick: OnCourseIndexItemClick? = null


    /**
     * 折叠所有的阶段和章节，再展开指定位置的章节
     */
    fun collapseAllAfterExpand(position: Int): Int {
        // Collapses everything first so that only stage rows come before the target: offset counts
        // the stages passed, and the expanded position is offset plus index.indexToHuman().
        collapseAll()
        var offset = 0
        with(data.filter {
            it.itemType == ITEM_TYPE_LEVEL_STAGE
        }.iterator()) {
            // position is compared with each stage's own chapter index, so the first stage that
            // has a chapter at that index is used. return p exits collapseAllAfterExpand from
            // inside the nested lambdas; if no stage matches, nothing is expanded and position is
            // returned unchanged.
            forEach {
                it as CourseStage
                it.chapterList.forEachIndexed { index, chapter ->
                    if (index == position) {
                        (offset + index.indexToHuman()).let { p ->
                            expand(p)
                            return p
                        }
                    }
                }
                // offset grows by one for each stage whose chapters did not reach the index.
                offset++
            }
        }

        return position
    }


    /**
     * Builds a video section's status from its duration: a finished section gets the completion
     * string as a prefix, and an unfinished one with a played time shows played/total, so 03:20
     * and 10:00 give 03:20/10:00; a null videoInfo gives an empty duration.
     */
    protected fun convertSectionVodItem(helper: BaseViewHolder, item: Section) {
        with(item.videoInfo) {
            var timeLongName = this?.timeLongName ?: ""
            when {
                item.isFinish -> {
                    timeLongName = "${getString(R.string.study_plan_complete)} $timeLongName"
                }
                else -> {
                    // A null videoRecord, or an empty played time, leaves only the duration.
                    item.videoRecord?.run {
                        timeLongName = when {
                            playTimeLongName.isNotEmpty() -> "$playTimeLongName/$timeLongName"
                            else -> timeLongName
                        }
                    }
                }
            }
            helper.setText(R.id.tv_section_status, timeLongName)
        }
    }

    protected fun convertSectionPractice(helper: BaseViewHolder, item: Section) {
        // homework!! relies on hasHomeWork meaning homework is non-null; the two when blocks are
        // mutually exclusive, so exactly one of them shows or hides ll_section_homework.
        val hasHomeWork = item.hasHomeWork()
        when {
            hasHomeWork -> {
                val homework = item.homework!!
                helper.setGone(R.id.ll_section_homework, true)
                // Registering the child click sends taps on the homework block through the child
                // click listener set in init, and on to onSectionChildClick.
                helper.addOnClickListener(R.id.ll_section_homework)
                helper.setText(R.id.tv_homework_content, "${homework.subTitleFirst}${homework.subTitleSecond}")
                // The divider shows only when at least one subtitle part is non-empty, matching
                // the joined content text beside it.
                helper.setGone(R.id.line_view, homework.subTitleFirst.isNotEmpty() || homework.subTitleSecond.isNotEmpty())
                // 设置题目名称
                helper.getView<TextView>(R.id.tv_homework_name).run {
                    text = homework.typeName
                    // homeworkType 1 always gets ic_homework_2; other types choose their icon by
                    // recommendQuesFlag.
                    if (homework.homeworkType == 1) {
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_homework_2, 0, 0, 0)
                    } else {
                        if (item.recommendQuesFlag) {
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_homework_1, 0, 0, 0)
                        }
                        if (!item.recommendQuesFlag) {
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_homework, 0, 0, 0)
                        }
                    }
                }
            }
        }
        when {
            !hasHomeWork -> {
                helper.setGone(R.id.ll_section_homework, false)
            }
        }
    }


    /**
     * Finished question sections show the two sub-head parts joined together; unfinished ones put
     * quesNum into the not-finished string resource.
     */
    protected fun convertSectionQuestion(helper: BaseViewHolder, item: Section) {
        val isFinish = item.isFinish
        when {
            // 已经完成
            isFinish -> {
                helper.setText(R.id.tv_section_status, "${item.subHeadFirst}${item.subHeadSecond}")
            }
        }
        when {
            // 未完成
            !isFinish -> {
                helper.setText(R.id.tv_section_status, String.format(getString(R.string.course_section_practice_status_not_finish), item.quesNum))
            }
        }
    }
}
