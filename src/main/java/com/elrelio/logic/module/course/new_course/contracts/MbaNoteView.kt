/*
 * Callbacks through which a presenter drives the course note list: supplying mixed-type items,
 * scrolling or expanding a chapter by index, refreshing, and switching the tag style.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView

interface MbaNoteView : MVPView {
    /**
     * 提供笔记列表
     */
    fun provideMbaNote(noteList: List<MultiItemEntity>)
    /**
     * 跟随播放状态滚动笔记
     */
    fun scrollMbaNoteChapter(index: Int)
    /**
     * 刷新笔记列表
     */
    fun refreshMbaNoteList()
    /**
     * 展开笔记
     */
    fun expandMbaChapter(index: Int)
    /**
     * 切换笔记样式
     */
    fun changeNoteTagStyle(isSign: Boolean)
}
