/*
 * Chooses which section of a course's chapter list to open and play. It also sends taps on
 * sections either to the player or to another screen, and handles moving on to the next section.
 * When chapter data arrives, onChapterCallBack ranks every section in each CourseIndex entry and
 * selects the best one. It then hands the chapter list to the view and prepares the player when
 * that section can play. Every view call goes through viewNotify.
 */
package com.elrelio.logic.module.course.new_course.contracts

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.elrelio.common.res.constant.BusEvent
import com.elrelio.logic.R
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.api.bean.CourseIndex
import com.elrelio.service_lib.api.bean.Section
import com.elneren.common.util.toastShort

class PlanPlayerChapterPresenter(dxRole: String, view: PlanChapterView) : BasisPlanChapterPresenter(dxRole,view) {

    /**
     * Holds an id in the same string form as section.id.toString(). A section with this id
     * outranks every other rule in findCurrentSectionPriority, so it must be set before the
     * chapter callback runs.
     */
    var assignSectionId = ""

    override fun onChapterCallBack() {
        super.onChapterCallBack()
        // If no section scores above zero, the section is not updated and no position is found,
        // but the chapter list is still sent to the view.
        findCurrentSection()?.let { section ->
            updateSection(section)
            findPlaySectionPosition(section)
            getChapterList()?.let { chapter -> viewNotify {
                provideChapter(chapter) }
            }
            // A section that cannot play is still selected and positioned, but the player is only
            // prepared for one that can.
            if (section.canPlay()) {
                viewNotify {
                    preparePlayer(section)
                }
            }
        } ?: getChapterList()?.let { chapter -> viewNotify {
            provideChapter(chapter) }
        }
    }

    override fun onSectionClick(index: Int, item: Section) {
        super.onSectionClick(index, item)
        // The first matching branch wins, so a playable item always goes to the player even if it
        // is also marked as datum, questions or paper.
        when {
            item.canPlay() -> viewNotify {
                preparePlayer(item)
            }
            item.isDatum -> MbaRouter.routerWithUrl(item.sectionRoutePath) {
                // Runs in the router callback and passes false for the handout's index.
                finishHandouts(item, index,false)
            }
            // Paper records are queried before routing, and the route opens only inside that
            // callback.
            item.isQues || item.isPaper -> queryPaperRecords(item.sectionRoutePath) {
                MbaRouter.routerWithUrl(item.sectionRoutePath)
            }
            else -> MbaRouter.routerWithUrl(item.sectionRoutePath)
        }
    }
    /**
     * Returns a rank from 0 to 7, and the first matching branch fixes it. For example, a bought
     * section that is both history and playable scores 5, not 3. A score of 0 means the section is
     * never chosen.
     */
    private fun PlanPlayerChapterPresenter.findCurrentSectionPriority(section:Section,presenter:PlanPlayerChapterPresenter): Int {
        return when {
            /**
             * 被指定的
             */
            section.id.toString() == presenter.assignSectionId -> 7
            /**
             * 可播放的直播
             */
            section.liveStatus == 1 -> 6
            /**
             * 完成学习
             */
            section.isBuy && section.isHistory -> 5
            /**
             * 等待回放
             */
            section.isBuy && section.isLiveRecord -> 4
            /**
             * 购买后且可学习的章节
             */
            section.isBuy && section.canPlay() -> 3
            /**
             * 购买后的等待直播/转播
             */
            section.isBuy && section.isLiveWait -> 2
            /**
             * 可试看的
             */
            section.isTry -> 1
            else -> 0
        }
    }
    /**
     * Scans all sections of every CourseIndex in list order and keeps the highest rank. It returns
     * null when the cached chapter list is null or when every section scores 0.
     */
    private fun findCurrentSection():Section?{
        val result = getChapterList()?.let { list ->
            var target:Section?=null
            list.forEach { entity->
                if(entity is CourseIndex){
                    entity.sectionList.forEach { section->
                        if(target==null){
                            if(findCurrentSectionPriority(section,this)>0) {
                                target = section
                            }
                        }else{
                            // Because the comparison is strictly greater, ties keep the earlier
                            // section. With two sections that both score 6, the first one is
                            // returned.
                            if(findCurrentSectionPriority(section,this)>findCurrentSectionPriority(target!!,this)){
                                target = section
                            }
                        }
                    }
                }
            }
            target
        }
        return result
    }

    fun switchSection() {
        viewNotify {
            curSection?.let { section ->
                findPlaySectionPosition(section)
            }
        }
    }

    /**
     * Saves the current section's state before posting BusEvent(99).
     */
    fun exitPlayer() {
        curSection?.let { section ->
            updateSection(section)
        }
        postEvent(BusEvent(BusEvent.EVENT_REFRESH_CHAPTER))
    }

    /**
     * Does nothing when there is no current section or no next section. The checks run in order,
     * so a locked next section only shows a toast even if it is live or playable. If no branch
     * matches, nothing happens.
     */
    fun processNextSectionClick() {
        curSection?.let { curSection ->
            findNextSection()?.let { nextSection ->
                when {
                    nextSection.isStepLock -> viewNotify {
                        toastShort(R.string.next_unlock)
                    }
                    nextSection.isLiving -> viewNotify {
                        preparePlayer(nextSection)
                    }
                    nextSection.isQues || nextSection.isPaper -> viewNotify {
                        toastShort(R.string.next_is_questions)
                    }

                    nextSection.isTrainingCamp -> viewNotify {
                        toastShort(R.string.next_is_training_camp)
                    }
                    nextSection.isDatum -> viewNotify {
                        toastShort(R.string.next_is_datum)
                    }
                    nextSection.isDayOff -> viewNotify {
                        toastShort(R.string.next_not_update)
                    }
                    nextSection.isMockExam -> viewNotify {
                        toastShort(R.string.next_mock_exam)
                    }
                    nextSection.isLiveWait -> viewNotify {
                        toastShort(R.string.next_live_not_start)
                    }
                    nextSection.isLiveEnd -> viewNotify {
                        toastShort(R.string.next_live_yet_end)
                    }
                    nextSection.notUpdate() -> viewNotify {
                        toastShort(R.string.next_section_not_updated)
                    }
                    nextSection.canPlay() -> viewNotify {
                        preparePlayer(nextSection)
                    }
                }
            }
        }
    }
}
