/*
 * A ChapterView action that ignores the view and passes the captured section to the stored
 * callback.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

internal class ChapterPlayerPresenterFindCurrentSectionNotify(private val block: (Section) -> Unit, private val section: Section): Function1<ChapterView, Unit> {
    override fun invoke(view: ChapterView) {
        block(section)
    }
    }
