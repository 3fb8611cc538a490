/*
 * Binds one chapter row of the fullscreen course index. It shows the chapter title and a
 * not-updated marker, then fills a horizontal RecyclerView with that chapter's sections through a
 * new PlayerChapterAdapter. Taps on a section go to onChapterClickCallback. scrollIndex, set by
 * the caller, makes the row whose chapter id matches its first value scroll to the section
 * position in its second value.
 */
package com.elrelio.logic.module.course.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.service_lib.api.bean.CourseChapter
import com.elrelio.service_lib.api.bean.Section

/**
 * Description: 横屏模式下，完整课程目录adapter
 */
class PlayerIndexAdapter(val list: List<CourseChapter>) : BaseQuickAdapter<CourseChapter, BaseViewHolder>(R.layout.item_player_index, list) {

    interface OnChapterClickCallback{
        fun onChapterClick(section: Section)
    }

    var onChapterClickCallback : OnChapterClickCallback ?= null

    //记录滚动index
    var scrollIndex : Pair<Int,Int> ?= null

    override fun convert(helper: BaseViewHolder, item: CourseChapter?) {
        item?.let { chapter ->

            //设置title
            helper.setText(R.id.tv_video_index_title, chapter.title)
            // setVisible switches between visible and invisible, so the marker keeps its space
            // when hidden.
            helper.setVisible(R.id.tv_not_update, chapter.notUpdate())
            //设置recyclerView以及adapter
            val recyclerView = helper.getView<RecyclerView>(R.id.rv_video_index_chapter)

            // The layout manager is created once per row view and survives recycling; the inner
            // adapter, by contrast, is replaced on every bind.
            if (recyclerView.layoutManager == null) {
                recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false)
            }
            val adapter = PlayerChapterAdapter(chapter.sectionList)
            adapter.setOnItemClickListener { _, _, position ->
                onChapterClickCallback?.let { callback ->
                    val clickSection = adapter.getItem(position)
                    // The callback fires only when the tapped section exists and some chapter in
                    // this adapter's data contains its id.
                    val clickChapter = getClickChapter(clickSection)
                    if (clickSection != null && clickChapter != null) {
                        clickChapter.isExpanded
                        //跳转到指定小节
                        callback.onChapterClick(clickSection)
                    }
                }
            }
            recyclerView.adapter = adapter

            scrollIndex?.let {
                if (it.first == item.id) {
                    // The scroll is posted so it runs after the new inner adapter is attached. The
                    // position is read again when the post runs and falls back to 0 if scrollIndex
                    // was cleared by then.
                    recyclerView.post { recyclerView.scrollToPosition(scrollIndex?.second ?: 0) }
                }
            }
        }
    }

    private fun getClickChapter(playingSection: Section?): CourseChapter? {
        // Searches every chapter's sections by id; the first chapter that holds the id wins.
        return data.find { chapter ->
            chapter.sectionList.any { playingSection?.id == it.id }
        }
    }
}
