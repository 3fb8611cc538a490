/*
 * Takes the same two paths as fetchAllLoad: cache first with a background network check, or a
 * network-first refresh. On a normal load the cached state is posted before the network job
 * starts, so observers receive a value before the fetch finishes. With no cache, api.state
 * receives null.
 */
package com.elrelio.logic.module.course.homedata

@Suppress("unchecked_cast")
suspend fun fetchAllLoadSecond(
    api: RequestApi,
    isRefresh: Boolean,
    model: CourseHomeViewModel,
    callBack: ((Any) -> Any)?
) {
    if (!isRefresh) {
        val cacheValue = model.fetchHttpCache(
            key = api.key,
            type = api.type
        )
        model.repository.postValue(
            api.state(cacheValue?.data)
        )
        model.newIOLaunch {
            model.request {
                api.getNet()
            }
                .apply {
                    if (api.diff(cacheValue, this)) {
                        model.repository.postValue(
                            api.state(this?.data)
                        )
                        this?.let {
                            model.saveHttpCache(
                                api.key,
                                it
                            )
                        }
                    }
                }
        }
    } else {
        val value = model.request {
            api.getNet()
        }
        model.repository.postValue(api.state(value?.data))
        // The callback fires only when both the response and its data are non-null.
        value?.data?.let { data ->
            callBack?.let { callBack(data) }
        }
        value?.let {
            model.newIOLaunch {
                model.saveHttpCache(api.key, value)
            }
        }
    }
}
