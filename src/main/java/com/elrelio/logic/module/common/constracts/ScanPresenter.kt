/*
 * Handles a scanned URL. A URL whose host fails MbaRouter.isSafeHost is reported to the view as
 * unsafe and is not opened. An accepted URL is routed, and if it carries a positive paperId query
 * parameter, the server's store-permission check runs first.
 */
package com.elrelio.logic.module.common.constracts

import android.net.Uri
import com.elneren.common.util.logD
import com.elneren.common.util.toast
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.logic.sys.getQueryParameterInt
import com.elrelio.logic.sys.router.MbaRouter
import com.elrelio.service_lib.client.ApiClient

class ScanPresenter(view: ScanView) : BaseRCPresenter<ScanView>(view) {

    /**
     * 扫码后的结果识别并处理
     */

    fun handleResultUrl(resultUrl: String) {
        logD("scan success: $resultUrl")
        if (MbaRouter.isSafeHost(resultUrl)) {
            val paperId = Uri.parse(resultUrl).getQueryParameterInt("paperId")
            // A paperId that is not positive skips the permission check, and the URL is routed
            // directly.
            if (paperId > 0) {
                // onScanSuccess(true) is sent from the finish handler, so the view receives true
                // even when the user lacks permission and only the toast appears.
                request({
                    ApiClient.retrofit().checkPaperStorePerm(paperId)
                }, {
                    if (it.data) {
                        MbaRouter.routerWithUrl(resultUrl)
                    } else {
                        toast("该题库购买后可解锁")
                    }
                }, error = {
                    //连接接口失败，也需要做兼容处理
                    MbaRouter.routerWithUrl(resultUrl)
                }, finish = {
                    viewNotify { onScanSuccess(true) }
                })
            } else {
                MbaRouter.routerWithUrl(resultUrl)
                viewNotify { onScanSuccess(true) }
            }
        } else {
            // false tells the view that the host check failed; no routing happens.
            viewNotify { onScanSuccess(false) }
        }
    }
}
