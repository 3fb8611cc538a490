/*
 * Loads a course's sections for selection and summarises the chosen ones. fetchSectionList
 * converts each server record to LPSectionEntity and passes the list and a scroll position to the
 * view; computeChooseInfo totals the chosen entities' durations, collects their ids, and sends a
 * formatted total back through viewNotify.
 */
package com.elrelio.logic.module.study.constracts

import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class ChooseLPSectionPresenter(view: ChooseLPSectionView)
    : BaseRCPresenter<ChooseLPSectionView>(view) {


    fun fetchSectionList(courseId: Long) {
        request({ ApiClient.retrofit().customSectionList(courseId) }, {
            val list = mutableListOf<LPSectionEntity>()
            // If several records have startFlag true, the last one wins; with none, the scroll
            // index stays 0.
            var scrollIndex = 0
            it.data.forEachIndexed { index, lessonUserTaskResp ->
                if (lessonUserTaskResp.startFlag == true) {
                    scrollIndex = index
                }
                list.add(LPSectionEntity.convert(lessonUserTaskResp))
            }
            viewNotify {
                provideList(list, scrollIndex)
            }
        })
    }

    fun computeChooseInfo(list: List<LPSectionEntity>) {
        var seconds = 0L
        val ids = ArrayList<Int>()
        list.forEach {
            seconds += it.timeLong
            ids.add(it.sectionId)
        }
        val formatInfo = formatTimeSpan(seconds)
        viewNotify { provideCheckInfo(ids, formatInfo) }
    }

    /**
     * Treats the input as seconds: 3725 gives 1 hour 2 minutes, leftover seconds are dropped, and
     * under an hour only minutes appear.
     */
    private fun formatTimeSpan(seconds: Long): String {
        val hours = seconds / (60 * 60)
        val minutes = seconds % (60 * 60) / 60
        return if (hours == 0L) {
            "$minutes${getString(R.string.com_minute)}"
        } else {
            "$hours${getString(R.string.com_hour)}$minutes${getString(R.string.com_minute)}"
        }
    }


}
