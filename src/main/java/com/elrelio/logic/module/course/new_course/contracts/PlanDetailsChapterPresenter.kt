/*
 * Chapter presenter for the course details page: section clicks are refused with a toast unless
 * the section is bought, then routed by section type, and loaded chapters are pushed to the view.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.Section
import com.elneren.common.util.toastShort

/**
 * Function: 课程详情页章节
 */
class PlanDetailsChapterPresenter(dxRole: String, view: PlanChapterView)
    : BasisPlanChapterPresenter(dxRole, view) {

    /**
     * Handouts are marked finished in the router callback; questions or papers first check saved
     * paper records, then in the router callback update the section and refresh the chapter list;
     * other sections just navigate.
     */
    override fun onSectionClick(index: Int, item: Section) {
        if (!item.isBuy) {
            toastShort(R.string.course_not_join_plan)
            return
        }
        super.onSectionClick(index, item)
        if (item.isDatum) {
            MbaRouter.routerWithUrl(item.sectionRoutePath) { finishHandouts(item, index, true) }
        } else if (item.isQues || item.isPaper) {
            queryPaperRecords(item.sectionRoutePath) {
                MbaRouter.routerWithUrl(item.sectionRoutePath) {
                    updateSection(item)
                    viewNotify { refreshChapter() }
                }
            }
        } else {
            MbaRouter.routerWithUrl(item.sectionRoutePath)
        }
    }

    /**
     * After the base handling, shows the chapter list if one is available, then locates the last
     * position.
     */
    override fun onChapterCallBack() {
        super.onChapterCallBack()
        getChapterList()?.let { list->
            viewNotify { provideChapter(list) }
        }
        findLastPosition()
    }
}
