/*
 * Lists the chapters of a locally played course, each with a title and a nested horizontal list of
 * its sections. Every bind creates a new LocalPlayerChapterAdapter for the chapter's sectionList
 * and attaches it, while the layout manager is created only once per recycled view. A tap on a
 * section is passed to onChapterClickCallback when one is set.
 */
package com.elrelio.logic.module.mine.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrelio.logic.R
import com.elrelio.logic.database_lib.CourseIndexChapter
import com.elrelio.logic.database_lib.SectionModel

class LocalPlayerIndexAdapter(val list: List<CourseIndexChapter>?) :
    BaseQuickAdapter<CourseIndexChapter, BaseViewHolder>(R.layout.item_player_index, list) {

    var onChapterClickCallback: OnChapterClickCallback? = null

    override fun convert(helper: BaseViewHolder, item: CourseIndexChapter?) {
        item?.let {
            // courseIndexModel must be set on every chapter; the !! throws on null.
            val courseIndexModel = it.courseIndexModel!!
            helper.setText(R.id.tv_video_index_title, courseIndexModel.title)
            val rv = helper.getView<RecyclerView>(R.id.rv_video_index_chapter)
            // Keeping an existing layout manager stops a recycled row from getting a new one on
            // every bind.
            if (rv.layoutManager == null) {
                rv.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            }
            val sectionAdapter = LocalPlayerChapterAdapter(it.sectionList)
            sectionAdapter.setOnItemClickListener { _, _, position ->
                if (onChapterClickCallback != null) {
                    // The position comes from the nested adapter, so it indexes only this
                    // chapter's sections.
                    onChapterClickCallback!!.onChapterClick(sectionAdapter.getItem(position) as SectionModel)
                }
            }
            rv.adapter = sectionAdapter
        }
    }
}
