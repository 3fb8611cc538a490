/*
 * Publishes course home data to repository: a normal load shows the cached copy first and then the
 * network copy, while a refresh skips the cache and fetches directly.
 */
package com.elrelio.logic.module.course.homedata

suspend fun <T> CourseHomeViewModel.fetchHomeData(
    api: RequestApi,
    isRefresh: Boolean = false,
    callBack: ((T) -> Unit)? = null
) {
    if (!isRefresh) {
        val resp = fetchHttpCache(api.key, api.type)
        // With nothing cached, api.state still receives null data and that result is published.
        repository.postValue(api.state(resp?.data))

        // Refresh from the network in the background; only publish and cache if it differs from the cached copy
        newIOLaunch {
            val new = request {
                api.getNet()
            }
            if (api.diff(resp, new)) {
                repository.postValue(api.state(new?.data))

                new?.apply {
                    saveHttpCache(api.key, this@apply)
                }
            }
        }
    } else {
        val resp = request {
            api.getNet()
        }
        repository.postValue(api.state(resp?.data))
        // callBack runs only on refresh and only when the response has non-null data.
        resp?.data?.apply {
            callBack?.invoke(this)
        }

        resp?.apply {
            newIOLaunch {
                saveHttpCache(api.key, this@apply)
            }
        }
    }

}
