/*
 * Narrows a course tree to a given set of section ids, building new lists through copies instead
 * of editing the input's lists.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.CourseResp

internal class FromAIClassChapterFilter(private val data: List<Int>) {
    // Keeps only sections whose id is in data, then drops chapters and stages left empty
    operator fun invoke(requestChapter: CourseResp): CourseResp {
        // For example, with data [3], a chapter holding sections 1 and 3 keeps only 3, a chapter
        // holding 1 and 2 is dropped, and a stage with no chapters left is dropped; empty data
        // yields no stages.
        return requestChapter.copy(stageChapterList = requestChapter.stageChapterList.map { stage ->
            stage.copy(chapterList = stage.chapterList.map { chapter ->
                chapter.copy(
                    sectionList = chapter.sectionList.filter { data.contains(it.id) }
                        .toMutableList()
                )
            }.filter { it.sectionList.isNotEmpty() }.toMutableList())
        }.filter { it.chapterList.isNotEmpty() }.toMutableList())
    }
}
