/*
 * Holds one MutableStateFlow per HomeUIState variant; each flow is created lazily on first use and
 * starts at INIT. Producers push results through postValue, which routes a state to its flow by
 * its runtime type. Consumers look a flow up with getStateFlow and pass it to subscribe, which
 * forwards each emission to the matching OnNotifyHomeDataResult handler. All callers share the
 * single instance returned by get().
 */
package com.elrelio.logic.module.course.homedata

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StateRepository private constructor() {
    companion object {
        private var _stateRepository: StateRepository? = null

        /**
         * Creates the instance on the first call and returns that same instance on every later
         * call.
         */
        fun get() = _stateRepository ?: StateRepository().also { _stateRepository = it }
    }

    var isLoaded = false

    private val bigLabelState: MutableStateFlow<HomeUIState> by lazy { MutableStateFlow(init()) }
    private val smallLabelState: MutableStateFlow<HomeUIState> by lazy { MutableStateFlow(init()) }
    private val newerZoneState: MutableStateFlow<HomeUIState> by lazy { MutableStateFlow(init()) }
    private val homeLiveState: MutableStateFlow<HomeUIState> by lazy { MutableStateFlow(init()) }
    private val homeTopWrap: MutableStateFlow<HomeUIState> by lazy { MutableStateFlow(init()) }

    private fun init(): HomeUIState = HomeUIState.INIT

    fun <T : HomeUIState> postValue(data: T, tag: String = "") {
        // StateFlow skips values equal to the current one, so posting a data class with unchanged
        // contents does not notify subscribers again; INIT matches no branch and changes nothing.
        when (data) {
            is HomeUIState.BigLabelState -> bigLabelState.value = data
            is HomeUIState.SmallLabelState -> smallLabelState.value = data
            is HomeUIState.NewerZoneState -> newerZoneState.value = data
            is HomeUIState.HomeLiveState -> homeLiveState.value = data
            is HomeUIState.HomeTopCollection -> homeTopWrap.value = data
            else -> {}
        }
    }

    // Collects forever; small-label pages are only delivered when they match the requested label id.
    suspend fun subscribe(
        state: StateFlow<HomeUIState>, complete: OnNotifyHomeDataResult, inLabelId: String? = null
    ) {
        state.collect { value ->
            if (complete.isOverdue()) return@collect
            // Every collector first receives the current value, so a flow still at INIT reaches
            // the else branch and is skipped; a null inLabelId likewise suppresses all small-label
            // pages.
            when (value) {
                is HomeUIState.BigLabelState -> complete.onCourseLabel(value.courseLabels)
                is HomeUIState.NewerZoneState -> complete.onNewerZoneLabel(value.newerZoneLabel)
                is HomeUIState.HomeLiveState -> complete.onLiveList(value.liveList)
                is HomeUIState.SmallLabelState ->
                    if (inLabelId != null && inLabelId == value.labelId)
                        complete.onPageList(value.childLabels)

                is HomeUIState.HomeTopCollection -> complete.onTopCollection(value.topCollection)
                else -> {}
            }
        }
    }

    /**
     * Matches the exact class only, so HomeUIState itself or INIT's class returns null; the type
     * parameter merely constrains the argument.
     */
    fun <T : HomeUIState> getStateFlow(clazz: Class<T>): MutableStateFlow<HomeUIState>? =
        when (clazz) {
            HomeUIState.BigLabelState::class.java -> bigLabelState
            HomeUIState.SmallLabelState::class.java -> smallLabelState
            HomeUIState.NewerZoneState::class.java -> newerZoneState
            HomeUIState.HomeLiveState::class.java -> homeLiveState
            HomeUIState.HomeTopCollection::class.java -> homeTopWrap
            else -> {
                null
            }
        }

}
