/*
 * Callbacks for the user's own notes: the presenter supplies chapter items, expands, refreshes or
 * scrolls chapters by index, signals a new note and reports the remaining trial count.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.basic.mvp.MVPView

interface MineNoteView : MVPView {
    /**
     * 展开我的笔记章节
     */
    fun expandNoteChapter(expandIndex: Int)
    /**
     * 刷新我的笔记列表页章节
     */
    fun refreshNoteList(chapterPosition: Int?)
    /**
     * 跟随播放状态滚动我的笔记
     */
    fun scrollNoteChapter(scrollIndex: Int)
    /**
     * 新增我的笔记
     */
    fun plusUser()
    /**
     * 提供我的笔记列表
     */
    fun provideMineNote( chapterList: List<MultiItemEntity>)
    /**
     * 提供剩余的课程试听数量
     */
    fun provideNoteLeftTryCount(count: Int)
}
