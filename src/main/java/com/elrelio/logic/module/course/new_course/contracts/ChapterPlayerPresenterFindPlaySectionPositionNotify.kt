/*
 * A ChapterView action that asks the view to restore its expanded stage, chapter and scroll
 * position. The IntRef values and hasStage are read only when it is invoked, so writes made to
 * them after construction still take effect.
 */
package com.elrelio.logic.module.course.new_course.contracts


internal class ChapterPlayerPresenterFindPlaySectionPositionNotify(private val expandStageIndex: Int, 
        private val expandChapterIndex: Int,
        private val scrollIndex: Int,
        private val presenter: ChapterPlayerPresenter): Function1<ChapterView, Unit> {
    override fun invoke(view: ChapterView) {
        view.refreshDefPosition(expandStageIndex, expandChapterIndex,
                scrollIndex, presenter.hasStage)
    }
}
