/*
 * Loads one RequestApi data set into the view model's repository. A normal load first posts the
 * cached response. A new IO job then fetches the network copy, and posts and saves it only if diff
 * reports a change. A refresh waits for the network and posts the result. It then hands the data
 * to the callback and caches the response in the background.
 */
package com.elrelio.logic.module.course.homedata

@Suppress("unchecked_cast")
suspend fun fetchAllLoad(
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
            api.state(
                cacheValue?.data
            )
        )
        model.newIOLaunch {
            model.request {
                api.getNet()
            }
                .apply {
                    // When diff returns false, the cached state stays posted and the stored cache
                    // is not changed.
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
