/*
 * Writes a labels response to the HTTP cache under api.key. FetchHomeDataBySyncLabels queues it
 * only after a non-null network fetch.
 */
package com.elrelio.logic.module.course.homedata

import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CourseChildLabel
import kotlinx.coroutines.CoroutineScope

class LabelsSaveCache(private val viewModel: CourseHomeViewModel, private val api: RequestApi<*>,
                      private val cacheData: ComResp<List<CourseChildLabel>>?) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.saveHttpCache(api.key, cacheData)
    }
}
