/*
 * Builds the default processor and wires result callbacks to the per-state flows of its view
 * model. default() pairs a CourseHomeViewModel with the shared StateRepository instance and runs
 * on the main dispatcher unless another context is passed. Both subscribe helpers do nothing when
 * the processor is not the default implementation. They also skip any state type whose flow lookup
 * returns null.
 */
package com.elrelio.logic.module.course.homedata

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * 主页数据统一处理
 */

fun CourseHomeDataProcessor.Companion.default(
    coroutineContext: CoroutineContext = CoroutineScope(Dispatchers.Main).coroutineContext,
): CourseHomeDataProcessor {
    return DefaultCourseHomeDataProcessor(CourseHomeViewModel(coroutineContext, StateRepository.get()))
}

inline fun <reified T : HomeUIState> CourseHomeDataProcessor.subscribe(
    result: OnNotifyHomeDataResult,
    labelId: String? = null,
) {
    if (this is DefaultCourseHomeDataProcessor) {
        viewModel.run {
            // The reified T lets the state class be looked up at runtime, so
            // subscribe<HomeUIState.BigLabelState>(result) selects that flow.
            getStateFlow(T::class.java)?.let { subscribe(it, result, labelId) }
        }
    }
}

fun CourseHomeDataProcessor.subscribe(
    isFeatured: Boolean,
    result: OnNotifyHomeDataResult,
    labelId: String? = null,
) {

    // Checked once; the casts to the default processor below then always succeed.
    val isDefault = this is DefaultCourseHomeDataProcessor
    if (isDefault) {
        (this as DefaultCourseHomeDataProcessor).viewModel.run {
            getStateFlow(HomeUIState.SmallLabelState::class.java)?.let { subscribe(it, result, labelId) }
        }
    }
    // Featured pages also subscribe to the top collection, newer zone and live flows, all without
    // a labelId. Non-featured pages get only the small label flow above.
    if (isFeatured) {
        if (isDefault) {
            (this as DefaultCourseHomeDataProcessor).viewModel.run {
                getStateFlow(HomeUIState.HomeTopCollection::class.java)?.let { subscribe(it, result, null) }
            }
        }
        if (isDefault) {
            (this as DefaultCourseHomeDataProcessor).viewModel.run {
                getStateFlow(HomeUIState.NewerZoneState::class.java)?.let { subscribe(it, result, null) }
            }
        }
        if (isDefault) {
            (this as DefaultCourseHomeDataProcessor).viewModel.run {
                getStateFlow(HomeUIState.HomeLiveState::class.java)?.let { subscribe(it, result, null) }
            }
        }

    }
}
