/*
 * A ChapterView action that asks the view to replay the captured current section.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

internal class ChapterPlayerPresenterOnSectionPlayEndReplay(private val cur: Section): Function1<ChapterView, Unit> {
    override fun invoke(view: ChapterView) {
        view.playReplay(cur)
    }
}
