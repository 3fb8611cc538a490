/*
 * Renders a list of course indexes. Each row shows the index title, a lock icon and a not-updated
 * marker, plus a horizontal nested list of its chapters built from the index's subItems. A tap on
 * a chapter is passed on as a Section through onChapterClickCallback. scrollIndex lets the caller
 * choose which index row scrolls its chapter list, and to which position, when that row is bound.
 * Items that are not CourseIndex bind nothing.
 */
package com.elrelio.logic.module.course.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elneren.common.ext.color
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseIndex
import com.elrelio.service_lib.api.bean.Section
import kotlin.Pair

class PlayerPlanIndexAdapter(val list: List<MultiItemEntity>?) :
        BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(R.layout.item_player_plan_index, list) {

    var onChapterClickCallback: OnChapterClickCallback? = null
    /**
     * first is matched against a CourseIndex id and second is the chapter position to scroll to in
     * that row; when this is null, no row is scrolled.
     */
    var scrollIndex: Pair<Int, Int>? = null

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {

        if (item is CourseIndex) {
            helper.setText(R.id.tv_video_index_title, item.title)
            // setVisible(false) makes tv_not_update invisible but it still takes space, while
            // setGone(false) removes the lock icon from the layout. A non-empty index shows
            // not-updated when it is step-locked or its chapters are unavailable.
            if (item.isEmptyIndex) {
                helper.setTextColor(R.id.tv_video_index_title, mContext.color(R.color.mba_three_text_color))
                helper.setVisible(R.id.tv_not_update, false)
                helper.setGone(R.id.iv_chapter_lock, false)
            } else {
                helper.setTextColor(R.id.tv_video_index_title, mContext.color(R.color.mba_gray_1_color))
                helper.setVisible(R.id.tv_not_update, item.isStepLock || !item.availableChapter)
                helper.setGone(R.id.iv_chapter_lock, item.isStepLock)
            }
            val rvChapterList: RecyclerView = helper.getView(R.id.rv_video_index_chapter)
            // Rows are recycled, so the horizontal layout manager is attached only the first time
            // this view is bound; a new chapter adapter is still built and set on every bind.
            if (rvChapterList.layoutManager == null) {
                rvChapterList.run {
                    layoutManager = LinearLayoutManager(
                            mContext, LinearLayoutManager.HORIZONTAL, false)
                }
            }
            val adapter =
                    PlayerPlanChapterAdapter(item.subItems)
            adapter.setOnItemClickListener { _, _, position ->
                onChapterClickCallback?.onChapterClick(adapter.getItem(position) as Section)
            }
            rvChapterList.adapter = adapter
            scrollIndex?.let {
                if (scrollIndex!!.first == item.id) {
                    // Posting puts the scroll on the view's message queue, so it runs after this
                    // bind has set the new chapter adapter.
                    rvChapterList.post {
                        rvChapterList.scrollToPosition(scrollIndex?.second ?: 0)
                    }
                }
            }
        }
    }

    interface OnChapterClickCallback {
        fun onChapterClick(section: Section)
    }

}
