/*
 * Fetches pages of mall goods, 8 at a time, for the current sort and type. Each success sends the
 * sort, the list and a has-more flag to the view, and failures become network or server errors.
 * Between calls it keeps offset, sort, type and whether the last load saw unexpired new-user
 * welfare. onResume uses that flag to reload once the welfare expires.
 */
package com.elrelio.logic.module.mine.constracts

import com.elneren.common.ext.indexToHuman
import com.elrelio.logic.sys.UserController
import com.elrelio.logic.sys.base.BaseRCPresenter
import com.elrelio.service_lib.client.ApiClient

class MallPresenter(view: MallViewModel) : BaseRCPresenter<MallViewModel>(view) {

    private var hasNewUserWelfare: Boolean = false

    var sort: Int = 0
    var type: Int? = null

    override fun onResume() {
        super.onResume()

        // The reload keeps the current sort and resets offset to 0.
        if (hasNewUserWelfare && UserController.isWelfareExpire()) {
            offset = 0
            fetchMallData(true, true)
        }
    }

    var offset = 0
    private val limit = 8

    // Cycles the sort mode 0 -> 1 -> 2 -> 0 and reloads from the first page
    fun getMallDataBySort() {
        offset = 0
        sort = when (sort) {
            0 -> {
                1
            }
            1 -> {
                2
            }
            else -> {
                0
            }
        }
        fetchMallData(true, true)
    }

    fun fetchMallData(refresh: Boolean, showLoading: Boolean = false) {
        // A null type is sent to the API as 1.
        request(call = {
            ApiClient.retrofit().mallSkuList(
                offset = offset,
                limit = limit,
                sort = sort,
                type = type ?: 1
            )
        },
            success = { resp ->
                viewNotify {
                    changeSortStatus(sort)
                    // Example: total 16 gives 16 % 8 == 0, so more pages exist while current < 2.
                    val more = if (resp.data.total % limit == 0) {
                        resp.data.current < (resp.data.total / limit)
                    } else {
                        resp.data.current < indexToHuman(resp.data.total / limit)
                    }
                    hasNewUserWelfare = !UserController.isWelfareExpire()
                    provideMallList(resp.data.list, refresh, more)
                }
            },
            error = { e ->
                viewNotify {
                    // Code -1 is shown as a network error, and every other failure code as a
                    // server error.
                    if (e.code == -1) {
                        netError()
                    } else {
                        //服务器错误
                        serverError()
                    }
                }
            },
            loading = showLoading)
    }
}
