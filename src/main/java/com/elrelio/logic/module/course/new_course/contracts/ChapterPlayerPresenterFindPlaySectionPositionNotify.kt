/*
 * A ChapterView action that asks the view to restore its expanded stage, chapter and scroll
 * position. The IntRef values and hasStage are read only when it is invoked, so writes made to
 * them after construction still take effect.
 */
package com.elrelio.logic.module.course.new_course.contracts

import kotlin.jvm.internal.Ref

internal class ChapterPlayerPresenterFindPlaySectionPositionNotify(private val expandStageIndex: Ref.IntRef, 
        private val expandChapterIndex: Ref.IntRef,
        private val scrollIndex: Ref.IntRef,
        private val presenter: ChapterPlayerPresenter): Function1<ChapterView, Unit> {
    override fun invoke(view: ChapterView) {
        view.refreshDefPosition(expandStageIndex.element, expandChapterIndex.element,
                scrollIndex.element, presenter.hasStage)
    }
}
