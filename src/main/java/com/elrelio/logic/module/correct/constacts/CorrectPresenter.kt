/*
 * Shows a red dot when corrections were updated after the user last viewed them.
 * fetchLastUpdateTime compares the server's update time with the stored viewing time. onPageChange
 * clears the dot and stores the current server time.
 */
package com.elrelio.logic.module.correct.constacts

import com.elneren.common.util.SPUtils
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.utils.serverTime
import com.elrelio.service_lib.client.ApiClient

class CorrectPresenter(view: CorrectView) : BaseRCPresenter<CorrectView>(view) {

    private var isShowRedDot: Boolean = false
    var subject = 3

    fun onPageChange(index: Int) {
        // The isShowRedDot check means a later visit to page 1 leaves the stored time alone until
        // another fetch sets the dot again.
        if (index == 1 && isShowRedDot) {
            isShowRedDot = false
            SPUtils.getInstance().put("last_correct_time", serverTime())
            viewNotify {
                showRedDot(false)
            }
        }
    }

    fun fetchLastUpdateTime(showLoading: Boolean = true) {
        request({
            ApiClient.retrofit().pgCheckLastTime(subject = subject)
        }, {
            val lastUpdateTime = SPUtils.getInstance().getLong("last_correct_time", 0L)
            // 批改更新时间大于查看时间，显示小红点
            if ((it.data ?: 0L) > lastUpdateTime) {
                isShowRedDot = true
                viewNotify {
                    showRedDot(true)
                }
            }
        }, loading = showLoading)
    }

}
