/*
 * Implements CourseHomeDataProcessor by forwarding each event directly to CourseHomeViewModel, so
 * loading, refresh and cancel logic all live there.
 */
package com.elrelio.logic.module.course.homedata

import kotlinx.coroutines.cancel

class DefaultCourseHomeDataProcessor(val viewModel: CourseHomeViewModel) :
    CourseHomeDataProcessor {
    override fun onStartPreload(isRefresh: Boolean) {
        viewModel.fetchAll(isRefresh)
    }

    override fun onToggleHomeData(callBack: OnLoadCallBack?) {
        // The two lambdas report the start and end of the sync fetch to callBack; a null callBack
        // is skipped.
        viewModel.fetchAllBySync({
            callBack?.onStartLoad()
        }, {
            callBack?.onEndLoad()
        })
    }

    override fun onRefresh(labelId: String, isFeatured: Boolean) {
        viewModel.fetchNow(labelId, isFeatured)
    }

    override fun onRefreshHomeLive() {
        viewModel.onRefreshHomeLive()
    }

    override fun onRefreshNewerZones(labelId: String) {
        viewModel.onRefreshNewerZone(labelId)
    }

    override fun onCancel() {
        viewModel.cancel()
    }
}
