/*
 * A ChapterView action that asks the view to prepare the player for the captured section.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.service_lib.api.bean.Section

internal class ChapterPlayerPresenterProcessNextSectionClickPrepare(private val section: Section): Function1<ChapterView, Unit> {
        override fun invoke(view: ChapterView) {
            view.preparePlayer(section)
        }
    }
