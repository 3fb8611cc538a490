/*
 * Loads pages of correction records for the chosen subject and passes them to a CorrectListView,
 * along with whether more pages remain and whether the page is the first. It also fetches a
 * consult key, opens a mini program with it, and, when that flow submits a form, exchanges a built
 * CRM clue for a WeChat URL through the callback.
 */
package com.elrelio.logic.module.correct.constacts

import com.elneren.common.ext.indexToHuman
import com.elrelio.logic.sys.ClueUtils
import com.elrelio.logic.sys.CrmClue
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class CorrectListPresenter(view: CorrectListView): BaseRCPresenter<CorrectListView>(view) {

    var subject = 3

    fun fetchCorrectList(pgStatus: Int, offset: Int = 0, handRefresh: Boolean = false) {

        request({
            ApiClient.retrofit().correctList(pgStatus, offset, subject = subject)
        }, {
            // When total divides evenly by size, more pages exist while current is below
            // total/size; for example, total 20 and size 10 give more pages only while current is
            // 1. Otherwise the quotient first goes through indexToHuman.
            val hasMore = if (it.data.total % it.data.size == 0) it.data.current < it.data.total / it.data.size
            else it.data.current < (it.data.total / it.data.size).indexToHuman()

            val isRefresh = it.data.current == 1

            viewNotify {
                provideData(it.data.list, hasMore, isRefresh)
            }

        }, {

            viewNotify {
                provideDataError()
            }
        }, loading = if (handRefresh) false else true)

    }

    fun fetchWechatUrl() {

        request({
            ApiClient.retrofit().getCrmWechatKey(994)
        }, {
            // A null key ends the handler without a jump.
            val key = it.data ?: return@request
            ClueUtils.jumpConsultMiniProgram(key, null as String?, "correct_home", block = { form, callback ->
                val clueBean = CrmClue.WRITING_CORRECT.buildCrmClueBean(form, 994, 0)
                request({ ApiClient.retrofit().exchangeCrmWechatUrl(clueBean) }, {
                    callback(it.data)
                }, { callback(null) })
            })
        })

    }
}
