/*
 * Holds the account's coin and dsb counts, builds the cancellation reminder text from them and
 * submits the cancellation request. fetchReasonList stores the counts from the server, checkSubmit
 * reads them to pick one of four messages for the view, and doSubmitCancelAccount posts the
 * request with the stored profile's mobile. checkSubmit only reflects the server counts if it runs
 * after the fetch has succeeded; before that both counts are zero.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.ext.internalStartActivity
import com.elneren.common.util.getString
import com.elrelio.logic.R
import com.elrelio.logic.module.mine.ui.VerificationAccountActivity
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.api.ComResp
import com.elrelio.service_lib.api.bean.CancelAccountMsg
import com.elrelio.service_lib.client.ApiClient

class CancelAccountPresenter(view: CancelAccountView) : BaseRCPresenter<CancelAccountView>(view) {
    /**
     * Stays 0 until fetchReasonList succeeds; checkSubmit branches on it together with dsbNum.
     */
    private var coinNum: Int = 0

    private var dsbNum: Int = 0

    /**
     * 检测是否能够提交
     */
    fun checkSubmit() {
        // Both zero gives the plain reminder; otherwise the reminder template gets the count text
        // twice, once filled and once blank, e.g. coinNum 3 and dsbNum 0 formats the coin string
        // with "3" and with "".
        val msg = if (coinNum == 0 && dsbNum == 0) {
            getString(R.string.cancel_account_reminder_txt_1)
        } else if (coinNum > 0 && dsbNum > 0) {
            String.format(
                getString(R.string.cancel_account_reminder_txt),
                String.format(
                    getString(R.string.cancel_account_coin_and_mab_coin),
                    coinNum.toString(),
                    dsbNum.toString()
                ),
                String.format(
                    getString(R.string.cancel_account_coin_and_mab_coin),
                    "",
                    ""
                )
            )
        } else if (coinNum > 0) {
            String.format(
                getString(R.string.cancel_account_reminder_txt),
                String.format(
                    getString(R.string.cancel_account_coin),
                    coinNum.toString()
                ),
                String.format(
                    getString(R.string.cancel_account_coin),
                    ""
                )
            )
        } else {
            String.format(
                getString(R.string.cancel_account_reminder_txt),
                String.format(
                    getString(R.string.cancel_account_mab_coin),
                    dsbNum.toString()
                ),
                String.format(
                    getString(R.string.cancel_account_mab_coin),
                    ""
                )
            )
        }

        viewNotify {
            this.provideConfigMsg(msg)
        }
    }

    /**
     * 请求注销账户信息
     */
    fun fetchReasonList() {
        request<CancelAccountMsg>({
            ApiClient.retrofit().getCancelAccountMsg()
        }, {
            // Only stores the counts; the view is not updated until checkSubmit is called.
            it.data.let { data ->
                coinNum = data.coinNum
                dsbNum = data.dsbNum
            }
        })
    }

    /**
     * 提交注销账户申请
     */
    fun doSubmitCancelAccount(reasonId: Int?, reasonCustom: String?) {
        request<Boolean>({
            ApiClient.retrofit().applyCancelAccount(reasonId, reasonCustom ?: "", UserController.loadUserProfile().mobile)
        }, {
            // Opens verification only when the server returns true and the activity is still
            // attached.
            if (it.data) mvpActivity?.run {
                internalStartActivity(VerificationAccountActivity::class.java)
            }
        }, {
            it.toast()
        })
    }
}
