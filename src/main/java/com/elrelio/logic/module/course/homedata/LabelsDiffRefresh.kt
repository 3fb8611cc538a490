/*
 * Re-fetches labels after cached ones were shown. Only when api.diff reports a change from the
 * cache does it post the new state and overwrite the cache.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel
import kotlinx.coroutines.CoroutineScope

class LabelsDiffRefresh(private val model: CourseHomeViewModel, private val api: RequestApi<List<CourseChildLabel>>,
                        private val cache: ComResp<List<CourseChildLabel>>?, private val viewModel: CourseHomeViewModel,
                        private val stateApi: RequestApi<List<CourseChildLabel>>) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val cur = model.request(DiffLabelsNetFetch(api))

        if (api.diff(cache, cur)) {
            /**
             * diff不同的时候，才postValue触发绘制
             */
            viewModel.repository.postValue(stateApi.state(cur?.data))
            // A changed but null response posts state with null data and leaves the old cache in
            // place.
            if (cur != null) {
                model.saveHttpCache(api.key, cur)
            }
        }
    }

}
