/*
 * Receives home data delivered by StateRepository.subscribe; every handler does nothing by
 * default, so implementers override only the sections they show.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.api.bean.CourseChildLabel
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.HomeTopWrap

interface OnNotifyHomeDataResult {
    fun onCourseLabel(courseLabels: List<CourseLabel>?) {}
    fun onPageList(list: List<CourseChildLabel>?) {}
    fun onNewerZoneLabel(newerZoneLabel: List<CourseChildLabel>?) {}
    fun onLiveList(liveCard: List<Card>?) {}
    fun onTopCollection(topCollection: HomeTopWrap?) {}

    /**
     * When true, subscribe drops incoming values instead of calling any handler.
     */
    fun isOverdue(): Boolean
}
