/*
 * Consumes an outline response. It optionally filters the response, then caches its new-data flag
 * and last video record under courseId. After that it either tells the view the outline is empty
 * or passes the chapters to the presenter.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseResp

/**
 * CourseIndexHandler 课程大纲数据处理器
 * */
class CourseIndexHandler(
    private val filtration: ((CourseResp) -> CourseResp)?,
    private val courseId: String,
    private val presenter: BasisChapterPresenter,
) : Function1<ComResp<CourseResp>, Unit> {

    override fun invoke(resp: ComResp<CourseResp>) {

        /** 数据源拦截器 */
        val data = filtration?.invoke(resp.data) ?: resp.data
        // Destructuring follows the order of CourseResp's component functions, so reordering those
        // properties would silently swap these values.
        val (chapters, lastVideoRecord, isNewData) = data

        /** 放入缓存 */
        CourseCacheModel
            .put(courseId, isNewData)
        CourseCacheModel
            .put(courseId, lastVideoRecord)

        val isEmpty = chapters.isEmpty()

        if (isEmpty) {
            /** 大纲数据为空 */
            presenter.viewNotify(IndexEmptyAction)
        }

        if (!isEmpty) {
            /** 处理章节历史位置和下载数据 */
            presenter.handleChapterHistoryAndDownload(chapters)
        }
    }
}
