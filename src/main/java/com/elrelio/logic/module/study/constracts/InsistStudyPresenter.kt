/*
 * Loads the study report and runs a one-time refresh hint popup. loadReport sends the isRefresh
 * flag and passes the report to the view, and a separate callback calls finishLoad.
 * noticeToRefresh shows the popup until UserController records it as seen.
 */
package com.elrelio.logic.module.study.constracts

import android.view.View
import com.elrelio.common.ui.popup.MBAPopup
import com.elrelio.logic.R
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class InsistStudyPresenter(view: InsistStudyView) : BaseRCPresenter<InsistStudyView>(view) {
    /**
     * It is reset when loadReport reads it, so only the load started by refresh() sends true.
     */
    private var isRefresh = false
    private var refreshNoticePop: MBAPopup? = null

    fun loadReport() {
        val refresh = isRefresh
        isRefresh = false
        request({
            ApiClient.retrofit().insistStudyReport(refresh)
        }, {
            viewNotify { provideReport(it.data) }
        }, null, null, {
            viewNotify {
                finishLoad()
            }
        }, false)
    }

    fun refresh() {
        isRefresh = true
        loadReport()
    }

    override fun onDestroy() {
        refreshNoticePop?.dismiss()
        refreshNoticePop = null
        super.onDestroy()
    }

    fun noticeToRefresh(anchor: View) {
        // A call while the popup is open stores the seen flag and then closes the popup.
        if (refreshNoticePop !== null) {
            //关闭
            UserController.setInsistReportRefreshNotice()
            refreshNoticePop!!.dismiss()
            refreshNoticePop = null
        } else if (!UserController.isInsistReportRefreshNotice()) {
            // This is posted to the anchor's UI-thread queue, so the popup is built only after the
            // current work finishes.
            anchor.post {
                //未关闭
                refreshNoticePop = MBAPopup(anchor).apply {
                    interceptKeyEvent(false)
                    outsideInterceptTouchEvent(false)
                    outsideTouchedToDismiss(false)
                    setBackgroundColor(R.color.colorTranslucentBlack)
                    setContentView(R.layout.layout_insist_refresh_notice_pop)
                    // Tapping notice_iv stores the flag but leaves refreshNoticePop set, so the
                    // next call takes the closing branch.
                    onClickToDismiss({ _, _ ->
                        UserController.setInsistReportRefreshNotice()
                    }, R.id.notice_iv)
                }
                refreshNoticePop!!.show()
            }
        }
    }
}
