/*
 * Defines the closed set of home-screen states: INIT marks a stream that has received no data yet,
 * and each data variant carries one nullable payload.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.bean.Card
import com.elrelio.service_lib.api.bean.CourseChildLabel
import com.elrelio.service_lib.api.bean.CourseLabel
import com.elrelio.service_lib.api.bean.HomeTopWrap

sealed interface HomeUIState {
    object INIT : HomeUIState
    data class BigLabelState(var courseLabels: List<CourseLabel>? = null) : HomeUIState
    /**
     * labelId is required because subscribers only deliver child labels whose id equals the label
     * they asked for.
     */
    data class SmallLabelState(var childLabels: List<CourseChildLabel>? = null, val labelId: String) : HomeUIState
    data class NewerZoneState(var newerZoneLabel: List<CourseChildLabel>? = null) : HomeUIState
    data class HomeLiveState(var liveList: List<Card>? = null) : HomeUIState
    data class HomeTopCollection(var topCollection: HomeTopWrap? = null) : HomeUIState
}
